/*
 * Manages conversation shortcuts for one user, prefixing each id with "userId::" so listing,
 * removal and restore touch only that user's shortcuts. pushShortcut publishes a long-lived
 * dynamic shortcut tied to a person and a message intent. removeShortcuts deletes the user's
 * dynamic shortcuts and disables the pinned ones, and restorePinnedShortcuts enables them again.
 * Removal and restore check for API 30 at run time, while pushShortcut is only annotated as
 * needing it, and all three log exceptions instead of throwing.
 */
package com.im.common.notice;

import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.common.notice.bean.DialogNoticeBean;
import com.im.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {
  private static final String TAG = "ShortCutManager";
  private static final String MESSAGE_ACTION = "message_action";

  /**
   * Selects which list listShortcuts reads: dynamic or pinned.
   */
  private static final int TYPE_DYNAMIC = 0;
  private static final int TYPE_PINNED = 1;

  private final long userId;

  public ShortcutHelper(long userId) {
    this.userId = userId;
  }

  @RequiresApi(api = Build.VERSION_CODES.N_MR1)
  private List<String> listShortcuts(ShortcutManager shortcutManager, int type) {
    List<String> idList = new ArrayList<>();
    List<ShortcutInfo> shortcutInfos =
        type == TYPE_DYNAMIC
            ? shortcutManager.getDynamicShortcuts()
            : shortcutManager.getPinnedShortcuts();
    for (ShortcutInfo info : shortcutInfos) {
      // The "::" keeps users apart: for user 4 the prefix is "4::", which does not match
      // "42::Bob".
      if (info.getId().startsWith(userId + "::")) {
        idList.add(info.getId());
      }
    }
    return idList;
  }

  /**
   * 推送一个包含消息的动态快捷方式
   *
   * @return 快捷方式 id
   */
  @RequiresApi(api = Build.VERSION_CODES.R)
  public String pushShortcut(Context context, DialogNoticeBean noticeBuilder) {
    // Example: userId 42 and display name "Alice" give "42::Alice"; a later push for the same name
    // reuses this id and so updates that shortcut.
    String id = userId + "::" + noticeBuilder.getDisplayName();
    try {
      Person person = new Person.Builder().setName(noticeBuilder.getDisplayName()).build();

      // The action is needed because a shortcut intent must have one set.
      Intent intent =
          MainActivity.createMessageIntent(
                  context, userId, noticeBuilder.getDisplayName(), noticeBuilder.getMessageId())
              .setAction(MESSAGE_ACTION);

      ShortcutInfo shortcutInfo =
          new ShortcutInfo.Builder(context, id)
              .setIcon(Icon.createWithBitmap(noticeBuilder.getLargeIcon()))
              .setLongLived(true)
              .setPerson(person)
              .setShortLabel(noticeBuilder.getDisplayName())
              .setIntent(intent)
              .build();
      ShortcutManager shortcutManager =
          (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
      shortcutManager.pushDynamicShortcut(shortcutInfo);
    } catch (Exception e) {
      LogUtils.logException(e);
    }
    // The id is returned even when building or pushing the shortcut failed.
    return id;
  }

  /** 清理当前用户的 shortcuts：移除动态的，禁用固定的 */
  public void removeShortcuts() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      try {
        ShortcutManager shortcutManager =
            (ShortcutManager) ApplicationUtil.getContext().getSystemService(Context.SHORTCUT_SERVICE);

        List<String> dynamicShortcuts = listShortcuts(shortcutManager, TYPE_DYNAMIC);
        if (dynamicShortcuts != null && dynamicShortcuts.size() > 0) {
          LogUtils.debug(TAG, "removeShortcuts dynamicShortcuts:" + dynamicShortcuts);
          shortcutManager.removeDynamicShortcuts(dynamicShortcuts);
        }

        List<String> pinnedShortcuts = listShortcuts(shortcutManager, TYPE_PINNED);
        if (pinnedShortcuts != null && pinnedShortcuts.size() > 0) {
          LogUtils.debug(TAG, "removeShortcuts pinnedShortcuts:" + pinnedShortcuts);
          // Pinned shortcuts can only be disabled, not removed; the launcher keeps showing them
          // but they can no longer be launched.
          shortcutManager.disableShortcuts(pinnedShortcuts);
        }
      } catch (Exception e) {
        LogUtils.logException(e);
      }
    }
  }

  /** 重新开启已关闭的Shortcut */
  public void restorePinnedShortcuts() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      try {
        ShortcutManager shortcutManager =
            (ShortcutManager) ApplicationUtil.getContext().getSystemService(Context.SHORTCUT_SERVICE);
        List<String> pinnedShortcuts = listShortcuts(shortcutManager, TYPE_PINNED);
        if (pinnedShortcuts != null && pinnedShortcuts.size() > 0) {
          LogUtils.debug(TAG, "restorePinnedShortcuts:" + pinnedShortcuts);
          // Enables only this user's pinned shortcuts; dynamic ones removed earlier are not
          // recreated here.
          shortcutManager.enableShortcuts(pinnedShortcuts);
        }
      } catch (Exception e) {
        LogUtils.logException(e);
      }
    }
  }
}
