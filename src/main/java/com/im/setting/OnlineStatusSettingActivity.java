/*
 * Lets the user choose between always-online and always-offline visibility for one contact
 * exception passed in through the intent, then saves that choice and moves on. onCreate binds the
 * views and sets up the toolbar and a Next button, and loadSetting reads the item and marks its
 * current choice. Row clicks change only lastSeenSetting and the two check icons. Next sends that
 * value through SettingManager. On success the item is updated, the exceptions screen is opened
 * with it, a named event is posted and this screen finishes.
 */
package com.im.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.main.CurrentUser;
import com.im.setting.item.OnlineStatusExceptionItem;
import com.im.setting.manager.SettingManager;

import im.user.LastSeenSetting;

/**
 * * * 隐私设置 *
 */
public class OnlineStatusSettingActivity extends BaseUI {

  @BindView(R.id.iv_online_select)
  ImageView ivOnlineSelect;
  @BindView(R.id.ll_always_online)
  LinearLayout llAlwaysOnline;
  @BindView(R.id.iv_offline_select)
  ImageView ivOfflineSelect;
  @BindView(R.id.ll_always_offline)
  LinearLayout llAlwaysOffline;
  private OnlineStatusExceptionItem exceptionItem;
  private LastSeenSetting lastSeenSetting = LastSeenSetting.ONLINE;

  private void setupNextButton() {
    TextView skipTv = findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
    skipTv.setText(getString(R.string.next));
    skipTv.setOnClickListener(this::onNextClicked);
  }

  private void loadSetting() {
    Intent intent = getIntent();
    // start puts the item under "data"; if the item is missing, the screen finishes before any
    // choice is shown.
    exceptionItem = (OnlineStatusExceptionItem) intent.getSerializableExtra("data");
    if (exceptionItem == null) {
      finish();
      return;
    }
    LastSeenSetting setting = exceptionItem.getSetting();
    if (setting == null) {
      setting = LastSeenSetting.ONLINE;
    }
    // A number of 1 maps to the offline choice; any other value, including the ONLINE default used
    // for a null setting, shows online.
    if (setting.getNumber() == 1) {
      ivOnlineSelect.setVisibility(View.INVISIBLE);
      ivOfflineSelect.setVisibility(View.VISIBLE);
      lastSeenSetting = LastSeenSetting.OFFLINE;
    } else {
      ivOnlineSelect.setVisibility(View.VISIBLE);
      ivOfflineSelect.setVisibility(View.INVISIBLE);
      lastSeenSetting = LastSeenSetting.ONLINE;
    }
  }

  private void onSettingSaved(Boolean success, String msg) {
    if (success) {
      // The chosen value is copied into the item only after updateLastSeenSetting reports success,
      // so the exceptions screen receives the saved state.
      exceptionItem.setLastSeenSetting(lastSeenSetting);
      OnlineStatusExceptionsActivity.start(this, exceptionItem);
      AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "SET-CLOSE-ACT", null);
      finish();
    } else {
      // On failure nothing changes locally and the current choice stays selected, so the user can
      // press Next again.
      PopTipUtils.showCurrentOptionDialog(false);
    }
  }

  private void onNextClicked(View view) {
    // The contact id scopes the change to this one exception, and the result arrives
    // asynchronously in onSettingSaved.
    SettingManager.getInstance(CurrentUser.getUserId())
        .updateLastSeenSetting(true, exceptionItem.getContactId(), lastSeenSetting,
            this::onSettingSaved);
  }

  public static void start(Context context, OnlineStatusExceptionItem settingItem) {
    Intent intent = new Intent();
    intent.setClass(context, OnlineStatusSettingActivity.class);
    intent.putExtra("data", settingItem);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.online_status_act);
    ButterKnife.bind(this);
    TitleBarBuilder builder = new DefaultTitleBarBuilder();
    builder.titleRes = R.string.setting_online_status;
    setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
    setupNextButton();
    loadSetting();
  }

  @OnClick({
      R.id.ll_always_offline,
      R.id.tv_offline,
      R.id.ll_always_online,
      R.id.tv_online,
  })
  public void onViewClicked(View view) {
    // A row and its text label map to the same choice, so tapping either one works; the icons are
    // swapped so that exactly one check is visible.
    switch (view.getId()) {
      case R.id.ll_always_offline:
      case R.id.tv_offline:
        ivOnlineSelect.setVisibility(View.INVISIBLE);
        ivOfflineSelect.setVisibility(View.VISIBLE);
        lastSeenSetting = LastSeenSetting.OFFLINE;
        break;
      case R.id.ll_always_online:
      case R.id.tv_online:
        ivOnlineSelect.setVisibility(View.VISIBLE);
        ivOfflineSelect.setVisibility(View.INVISIBLE);
        lastSeenSetting = LastSeenSetting.ONLINE;
        break;
    }
  }
}
