/*
 * Shows a group's profile on a left-hand screen: avatar, name, remark, media count and
 * pinned-message count, plus actions to browse the avatar, edit the remark, open media history,
 * search records and clear records. onCreate reads the group and dialog ids from the intent. It
 * takes the team from the local cache or, failing that, from an async fetch, and only with a
 * non-null team does it run setUp. setUp subscribes to EventBus, binds views, then attaches click
 * handlers. The media and pin counts arrive asynchronously, through EventBus events filtered by
 * user id and, for media, by this instance's hashCode. The screen also saves its ids through
 * StackSaveable so it can be restored.
 */
package com.im.chat.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.ChatHistoryContentActivity;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.manager.FilePickerManager;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.ui.GroupDeleteChatDialog;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.lorrotor.ui.fits.FitsMode;

import app.history.StackSaveable;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A group info activity.
 */
public class GroupInfoLeftActivity extends GroupBaseActivity
    implements StackSaveable {
  private static final String TAG = "GroupInfoLeftActivity";
  /**
   * Matched in onActivityResult to take the edited remark back from GroupEditTextActivity.
   */
  private static final int REQUEST_CODE_EDIT_REMARK = 101;
  /**
   * Extra keys written by newIntent and read back by readIntentData and getSaveStackData.
   */
  private static final String EXTRA_PARAM_GROUP_ID = "extra_param_group_id";
  private static final String EXTRA_PARAM_DIALOG_ID = "extra_param_dialog_id";
  /**
   * Appending hashCode gives each instance its own subscriber key, so unregisterEvents removes
   * only this screen's listeners.
   */
  private final String eventRegisterKey =
      EventBus.makeKey(GroupInfoLeftActivity.class, "registerEvent") + this.hashCode();
  /**
   * Captured once at construction and used as the account for every lookup, fetch and event filter
   * on this screen.
   */
  private final long currentUserId = CurrentUser.getUserId();
  private HeadImageView headImageView;
  private TextView groupNameText;
  private TextView remarkText;
  private TextView mediaCountText;
  private TextView pinnedMessageLabel;
  private TextView pinnedMessageCountText;
  private String dialogId;
  private String pinMsgEventKey;
  private int groupId;
  /**
   * Last pin count received. It is kept because the first fetch can finish before bindViews has
   * created the count views.
   */
  private int pinnedMsgCount;
  private IMTeam team;
  /**
   * Limits countMedia to one request until onResume resets it.
   */
  private boolean dialogFetched;
  /**
   * Set when media history is opened, so the next onResume asks for a fresh media count.
   */
  private boolean pendingRefresh;

  private final EventBus.EventCallback eventListener = new EventBus.EventCallback() {
    @Override
    public void onEvent(EventBus.Event event) throws InterruptedException {
      // Events carry a user id in their delay field. Events for any other account are dropped.
      if (event.delay != GroupInfoLeftActivity.this.currentUserId) {
        return;
      }

      try {
        final String eventType = String.valueOf(event.target);
        if (TextUtils.isEmpty(eventType)) {
          LogUtils.error(TAG, "onEvent error TextUtils.isEmpty(eventType)");
          return;
        }

        // Late events after finish or destroy are dropped so they do not touch a dead screen's
        // views.
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupInfoLeftActivity.this)) {
          LogUtils.warn(TAG, "onEvent act already finished");
          return;
        }

        // A pin event only signals a change; the count is fetched again, not read from the
        // payload.
        if (eventType.equals(pinMsgEventKey)) {
          updatePinnedMsgCount();
          return;
        }


        switch (eventType) {
          case "K_MEDIA_COUNT": {
            // only handle counts requested by this activity
            final String refStringHashcode = (String) event.ref;
            // The ref must equal the string passed as the third argument to countMedia in
            // ensureDialogCached.
            if (TextUtils.isEmpty(refStringHashcode)
                || !refStringHashcode.equals(GroupInfoLeftActivity.this.hashCode() + "")) {
              return;
            }
            // The payload is shown as its string form, so a count of 12 appears as "12".
            mediaCountText.setText(event.payload + "");
          }
          break;
          default:
            break;
        }
      } catch (Exception e) {
        LogUtils.error(TAG, "onEvent: exception: " + e.getMessage());
      }
    }

    @Override
    public void onObserverException(String e) {
      // Observer failures are passed on to EventUtils instead of being handled here.
      EventUtils.onEvent(this, e);
    }
  };

  /**
   * Needs dialogId from readIntentData, since the pin topic is built from it. For dialogId "d1"
   * the topic is "d1-UI-MSG-PIN". It also starts the first pin count fetch.
   */
  private void registerEvents() {
    EventBus.getInstance().subscribe("K_MEDIA_COUNT", this.eventRegisterKey, false, this.eventListener);
    this.pinMsgEventKey = this.dialogId + "-UI-MSG-PIN";
    EventBus.getInstance().subscribe(this.pinMsgEventKey, this.eventRegisterKey, false, this.eventListener);
    updatePinnedMsgCount();
  }

  private void unregisterEvents() {
    EventBus.getInstance().unsubscribe("K_MEDIA_COUNT", this.eventRegisterKey);
    EventBus.getInstance().unsubscribe(this.pinMsgEventKey, this.eventRegisterKey);
  }

  /**
   * Requests the media count for the team's dialog at most once per dialogFetched cycle. It skips
   * when the team or its dialog id is missing. The result comes back as a K_MEDIA_COUNT event
   * tagged with this instance's hashCode.
   */
  private void ensureDialogCached() {
    if (this.dialogFetched) {
      return;
    }
    if (this.team == null || TextUtils.isEmpty(this.team.getDialogId())) {
      return;
    }
    this.dialogFetched = true;
    FilePickerManager.getInstance().countMedia(this.currentUserId, this.team.getDialogId(), hashCode() + "");
  }

  /**
   * Fetches the pin count for the intent's dialogId. On success it stores the count and shows it;
   * failures are only logged.
   */
  private void updatePinnedMsgCount() {
    PinMsgManager.getInstance(this.currentUserId).fetchPinCount(this.dialogId, new PinMsgManager.PinCountListener() {
      @Override
      public void onError() {
        LogUtils.error(TAG, "updatePinnedMsgCount onFailed, groupId: " + GroupInfoLeftActivity.this.groupId);
      }

      @Override
      public void onCount(String dialogId, int count) {
        GroupInfoLeftActivity.this.pinnedMsgCount = count;
        showPinnedMsgCount(count);
      }
    });
  }

  /**
   * Returns quietly before bindViews has run; bindViews then shows the stored count.
   */
  private void showPinnedMsgCount(int count) {
    if (this.pinnedMessageCountText == null || this.pinnedMessageLabel == null) {
      return;
    }
    this.pinnedMessageCountText.setText(count + "");
    // The label uses the main title colour when any message is pinned, and the prompt colour at
    // zero.
    this.pinnedMessageLabel.setTextColor(count > 0
        ? this.getResources().getColor(R.color.title_font_main)
        : this.getResources().getColor(R.color.prompt_text));
  }

  /**
   * The order matters. Events need dialogId. bindViews must run before bindClickListeners, which
   * calls setOnClickListener on headImageView.
   */
  private void setUp() {
    registerEvents();
    bindViews();
    bindClickListeners();
  }

  /**
   * The dialog handles confirming and deleting. On success the media count is zeroed and the
   * screen closes.
   */
  private void clearRecords() {
    GroupDeleteChatDialog dialog = new GroupDeleteChatDialog(this, this.team,
        new GroupPermissionManager.SimpleGroupCallback() {
          @Override
          public void onError(String message) {
            LogUtils.error(TAG, "clearRecord onError: " + message);
            PopTipUtils.showShortToast(message);
          }

          @Override
          public void onSuccess() {
            PopTipUtils.showShortToastRes(R.string.group_delete_sucess);
            // Zeroed on success, just before the screen closes.
            GroupInfoLeftActivity.this.mediaCountText.setText("0");
            GroupInfoLeftActivity.this.finish();
          }
        });
    dialog.show();
  }

  /**
   * Creates a new intent.
   */
  public static Intent newIntent(@NonNull Context context, int groupId, @NonNull String dialogId) {
    Intent intent = new Intent(context, GroupInfoLeftActivity.class);
    intent.putExtra(EXTRA_PARAM_GROUP_ID, groupId);
    intent.putExtra(EXTRA_PARAM_DIALOG_ID, dialogId);
    return intent;
  }

  /**
   * Reads the group through GroupManager's local lookup. An error is passed on as a null team, so
   * the caller handles both failure kinds with one null check.
   */
  private void fetchGroupInfo(CallbackUtils.Callback2<IMTeam> callback) {
    GroupManager.getInstance().getGroupLocal(
        this.currentUserId, this.groupId, false, new GroupManager.GroupInfoCallback() {
          @Override
          public void onGroupInfoGetError(String error) {
            LogUtils.error(TAG, "getNeedData error " + error);
            callback.onCallBack((IMTeam) null);
          }

          @Override
          public void onGroupInfoGetSuccess(IMTeam team, Object extra) {
            callback.onCallBack(team);
          }
        });
  }

  /**
   * Returns false when the intent is missing, or when either extra is missing or invalid. A
   * missing group id reads as -1 and fails the greater-than-zero test.
   */
  private boolean readIntentData() {
    if (this.getIntent() != null) {
      this.groupId = this.getIntent().getIntExtra(EXTRA_PARAM_GROUP_ID, -1);
      this.dialogId = this.getIntent().getStringExtra(EXTRA_PARAM_DIALOG_ID);

      if (this.groupId <= 0 || TextUtils.isEmpty(this.dialogId)) {
        LogUtils.error(TAG,
            "initData: groupId <= 0 || TextUtils.isEmpty(dialogId), groupId: " + this.groupId + ", dialogId: " + this.dialogId);
        return false;
      }
    } else {
      LogUtils.error(TAG, "initData: getIntent() == null");
      return false;
    }
    return true;
  }

  private void bindClickListeners() {
    this.headImageView.setOnClickListener(new DebouncedClickListener() {
      // Supplies the avatar view to the image browser as the shared transition view; the argument
      // is ignored.
      private View headView(Object o) {
        return GroupInfoLeftActivity.this.headImageView;
      }

      @Override
      protected void onSafeClick(View view) {
        // No stored avatar path means there is nothing to browse, so the click does nothing.
        String filePath = GroupInfoLeftActivity.this.headImageView.getCurrentHeadResourcePath();
        if (!TextUtils.isEmpty(filePath)) {
          VideoImageBean data = new VideoImageBean();
          data.setFileType(VideoImageBean.TYPE_IMAGE);
          data.setFilePath(filePath);
          data.setSourceType(2);
          data.setPhotoUserName(GroupInfoLeftActivity.this.team.getName());
          // Photo info is attached only when a high-resolution photo exists. The team id must
          // parse as a long, or parseLong throws.
          if (GroupInfoLeftActivity.this.team.getHighPhoto() != null) {
            VideoImageBean.PhotoUserInfo photoBean =
                new VideoImageBean.PhotoUserInfo(
                    Long.parseLong(GroupInfoLeftActivity.this.team.getId()),
                    GroupInfoLeftActivity.this.team.getHighPhoto().getPhotoFileId(),
                    GroupInfoLeftActivity.this.team.getHighPhoto().getPhotoFileDecryptKey());
            data.setUserPhotoBean(photoBean);
          }
          // Opens the browser on a one-item list at index 0, animating from the avatar view.
          ImageBrowseActivity.startBrowse(GroupInfoLeftActivity.this, Arrays.asList(data), 0,
              GroupInfoLeftActivity.this.headImageView, null, this::headView);
        }
      }
    });


    this.findViewById(R.id.vg_group_remark).setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onSafeClick(View view) {
        GroupInfoLeftActivity.this.startActivityForResult(GroupEditTextActivity.createRemarkIntent(GroupInfoLeftActivity.this, GroupInfoLeftActivity.this.groupId), REQUEST_CODE_EDIT_REMARK);
      }
    });

    this.findViewById(R.id.vg_media_count).setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onSafeClick(View view) {
        ChatHistoryContentActivity.launch(GroupInfoLeftActivity.this, GroupInfoLeftActivity.this.groupId + "", SessionTypeEnum.Team);
        // Makes onResume re-request the media count, since media may change while the history
        // screen is open.
        GroupInfoLeftActivity.this.pendingRefresh = true;
      }
    });

    this.findViewById(R.id.vg_pinned_messages).setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onSafeClick(View view) {
      }
    });

    this.findViewById(R.id.vg_search_record).setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onSafeClick(View view) {
        // Looks up this group's conversation and opens it in MainActivity.
        Conversation recentContactInfo = ConversationRouter.getInstance(GroupInfoLeftActivity.this.currentUserId).findByIdOrNull(GroupInfoLeftActivity.this.groupId, true);
        GroupInfoLeftActivity.this.startChatInActivity(MainActivity.class, recentContactInfo, FitsMode.NORMAL, 0, 0, "");
      }
    });


    this.findViewById(R.id.tv_clear_records).setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onSafeClick(View view) {
        GroupInfoLeftActivity.this.clearRecords();
      }
    });

  }

  /**
   * Relies on team being non-null, which onCreate guarantees by calling setUp only with a loaded
   * team.
   */
  private void bindViews() {
    this.headImageView = (HeadImageView) this.findViewById(R.id.hiv);
    this.groupNameText = (TextView) this.findViewById(R.id.tv_group_name);
    this.remarkText = (TextView) this.findViewById(R.id.tv_group_remark);
    this.mediaCountText = (TextView) this.findViewById(R.id.tv_media_count);
    this.pinnedMessageLabel = (TextView) this.findViewById(R.id.tv_pinned_message_label);
    this.pinnedMessageCountText = (TextView) this.findViewById(R.id.tv_pinned_message_count);

    // 字体加粗
    ViewUtils.setFakeBold(this.groupNameText);
    //设置群头像
    this.headImageView.loadGroupHeadByGroupID(this.groupId + "", this.team.getGroupName(), true);

    this.groupNameText.setText(this.team.getGroupName());

    // 查看群信息的时候有必要获取下群备注
    String groupRemark = GroupPermissionManager.getInstance().getGroupRemark(this.currentUserId, this.groupId);
    // A stored remark replaces the team's own remark whenever it is non-null, even when it is
    // empty.
    if (groupRemark != null) {
      this.team.setRemark(groupRemark);
    }
    this.remarkText.setText(this.team.getRemark());
    // Shows any pin count that arrived before these views existed.
    this.showPinnedMsgCount(this.pinnedMsgCount);

    // Runs after mediaCountText is assigned, so the K_MEDIA_COUNT event has a view to update.
    ensureDialogCached();

    // For groups with topics, hide the clear records option.
    if (this.team.isSupportTopic())
      this.findViewById(R.id.tv_clear_records).setVisibility(View.GONE);
  }

  @Override // app.history.StackSaveable
  public HashMap<String, Object> getSaveStackData() {
    // Saves the group id as a string, the dialog id, and a flag marking the left screen. With no
    // intent the map is empty.
    Intent intent = this.getIntent();
    HashMap<String, Object> leftDataHashMap = new HashMap<>();
    if (intent != null) {
      leftDataHashMap.put("EXTRA_ID", intent.getIntExtra(EXTRA_PARAM_GROUP_ID, -1) + "");
      leftDataHashMap.put("EXTRA_DIALOG_ID", intent.getStringExtra(EXTRA_PARAM_DIALOG_ID));
      leftDataHashMap.put("EXTRA_DIALOG_LEFT", true);
    }

    return leftDataHashMap;
  }

  @Override // app.history.StackSaveable
  public int getStackId() {
    return 3;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only OK results are handled. A missing remark becomes an empty string, and any other request
    // code is only logged.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_CODE_EDIT_REMARK) {
        String stringExtra = intent.getStringExtra("result_param");
        if (stringExtra == null) {
          stringExtra = "";
        }
        // Only the text view changes, with emoji rendering; the team's remark field is not
        // updated.
        EmojiTextHelper.setEmojiText(this.remarkText, stringExtra);
        return;
      }
      LogUtils.error(TAG, "onActivityResult not support request code " + requestCode);
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    this.setContentView(R.layout.activity_group_info_left);

    this.setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());

    TextView titleView = (TextView) this.getToolbar().findViewById(R.id.tv_toolbar_title);
    titleView.setText(R.string.group_profile);

    //从intent 中获取数据
    if (!this.readIntentData()) {
      // The error dialog closes the screen on dismiss. The return stops any team lookup with
      // invalid ids.
      GroupUtils.buildMessageDialog(this, this.getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          GroupInfoLeftActivity.this.finish();
        }
      }).show();
      return;
    }

    // Tries the cached team first; the async fetch below is used only when this returns null.
    this.team = GroupManager.getInstance()
        .getGroupWithOption(this.currentUserId, this.groupId, true);

    if (this.team != null) {
      // 如果群组是存在的，显示界面
      this.setUp();
    } else {
      this.dismissLoadingDialog();

      // The result can arrive after the screen has closed, so the callback checks for that before
      // touching any state.
      this.fetchGroupInfo(new CallbackUtils.Callback2<IMTeam>() {
        @Override
        public void onCallBack(IMTeam loadedTeam) {
          if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(GroupInfoLeftActivity.this)) {
            return;
          }
          GroupInfoLeftActivity.this.team = loadedTeam;
          GroupInfoLeftActivity.this.dismissWaitDialogAsync();
          // A failed fetch shows the same data-error dialog, which closes the screen.
          if (GroupInfoLeftActivity.this.team == null) {
            GroupUtils.buildMessageDialog(GroupInfoLeftActivity.this, GroupInfoLeftActivity.this.getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GroupInfoLeftActivity.this.finish();
              }
            }).show();
            return;
          }
          GroupInfoLeftActivity.this.setUp();
        }
      });
    }
  }

  @Override protected void onDestroy() {
    // Removes only this instance's subscriptions, keyed by eventRegisterKey, before the base
    // teardown.
    this.unregisterEvents();
    super.onDestroy();
  }

  @Override protected void onResume() {
    super.onResume();
    // A non-null mediaCountText means setUp has run. dialogFetched is reset on every resume, but a
    // new count is requested only after media history was opened.
    if (this.mediaCountText != null) {
      this.dialogFetched = false;
      if (this.pendingRefresh) {
        this.ensureDialogCached();
        this.pendingRefresh = false;
      }
    }
  }
}
