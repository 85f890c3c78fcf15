/*
 * Lets a user view and edit one group's photo, name, bio and remark, and its conversation settings
 * for pin, mute and notification sound. onCreate first runs initData, which loads the team and
 * conversation from the intent extras. If that fails, it shows an error dialog that finishes the
 * screen and skips view setup. Otherwise initViews fills the rows from the loaded team and
 * conversation, and bindListeners wires each row to a picker, dialog or editor screen. Editor
 * results come back through onActivityResult, which routes by request code to refresh the matching
 * view. A mute observer registered in bindListeners is removed in onDestroy, and a saved bio is
 * handed back to the caller through setResult.
 */
package com.im.chat.group.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowNotificationSetting;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.GroupEventSender;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.mute.MuteSelectDialog;
import com.im.chat.recent.mute.MuteTimeText;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.media.picker.PickImageDialog;
import com.im.common.view.IntroTextView;
import com.im.common.widget.MNewUISwitchButton;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.model.AppRingtone;
import com.im.setting.notification.ui.SettingRingtoneActivity;
import com.im.setting.notification.widget.SettingRingtoneOption;

import java.util.Arrays;

public class GroupInfoSettingActivity extends GroupBaseActivity {
    private static final String TAG = GroupInfoSettingActivity.class.getSimpleName();
    private static final String EXTRA_GROUP_ID = "extra_group_id";
    private static final String EXTRA_DIALOG_ID = "extra_dialog_id";
    /**
     * Keys shared by createIntent and initData; both must use the same names for the extras to be
     * found.
     */
    private static final String EXTRA_CAN_EDIT_INFO = "extra_can_editinfo";

    /**
     * Each request code is unique, so onActivityResult can tell which launched screen a result
     * belongs to.
     */
    private static final int REQUEST_PHOTO = 101;
    private static final int REQUEST_NAME = 102;
    private static final int REQUEST_BIO = 103;
    private static final int REQUEST_RINGTONE = 104;
    private static final int REQUEST_REMARK = 105;

    /**
     * Put in this screen's result intent only after a bio edit succeeds, together with the new bio
     * text.
     */
    public static final String RESULT_UPDATE_SUCCESSED = "result_update_successed";
    public static final String RESULT_BIO_DATA = "result_bio_data";

    private HeadImageView headView;
    private TextView nameView;
    private IntroTextView bioView;
    private MNewUISwitchButton pinSwitch;
    private TextView muteView;
    private TextView remarkView;
    private SettingRingtoneOption ringtoneOption;
    private ViewGroup photoLayout;
    private ViewGroup nameLayout;
    private ViewGroup bioLayout;

    /**
     * Read once when the activity is constructed; every manager, router and notification lookup
     * here is keyed by this user id.
     */
    private final long currentUserId = CurrentUser.getUserId();
    private String dialogId;
    private int groupId;
    private boolean canEditInfo;
    private IMTeam team;
    private Conversation conversation;
    /**
     * Stays null until bindListeners runs, so it is still null when initData fails; onDestroy
     * checks for that.
     */
    private DialogChangeListeners.TopicUnreadMutedListener conversationObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info_setting);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());

        TextView title = getToolbar().findViewById(R.id.tv_toolbar_title);
        title.setText(R.string.group_info_edit);

        // initViews and bindListeners dereference team and conversation, so they must not run when
        // either lookup failed.
        if (!initData()) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
            return;
        }

        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Closes a wait dialog still open from a photo upload, so no dialog outlives the activity
        // window.
        dismissWaitDialog();
        // Skips unregistering when setup stopped early and no observer was ever registered.
        if (!TextUtils.isEmpty(dialogId) && conversationObserver != null) {
            ConversationRouter.getInstance(currentUserId).removeObserver(dialogId, true, conversationObserver);
        }
        super.onDestroy();
    }

    private Dialog waitDialog;

    /**
     * Creates the dialog once and reuses it. It cannot be cancelled, so it blocks the screen until
     * an upload callback dismisses it, and the isShowing check avoids showing it twice.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new Dialog(this, R.style.theme_dialog_wait);
            waitDialog.setCancelable(false);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setContentView(R.layout.dialog_wait);
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Asks for one image cropped to 720 by 720. The chosen file comes back to onActivityResult
     * under REQUEST_PHOTO as the "file_path" extra.
     */
    private void openPhotoPicker() {
        PickImageDialog.PickOptions options = new PickImageDialog.PickOptions();
        options.titleRes = R.string.set_head_image;
        options.multiSelect = false;
        options.needCrop = true;
        options.outputX = 720;
        options.outputY = 720;
        options.saveAlbum = false;
        options.useRoundRectShadow = team.isSupportTopic();
        PickImageDialog.show(this, REQUEST_PHOTO, options);
    }

    /**
     * An empty or null path does nothing, so no wait dialog is left open. Both callbacks return
     * early once the activity is destroyed; in that case onDestroy has already dismissed the
     * dialog.
     */
    private void updateGroupPhoto(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            showWaitDialog();
            GroupManager.getInstance().updateGroupPhoto(currentUserId, groupId, filePath, new GroupManager.PhotoUpdateCallback() {
                @Override
                public void onError(String errorMsg) {
                    GroupLogUtil.error(TAG, "doUpdatePhoto onSetGroupPhotoError error " + errorMsg);
                    if (TeamUtils.isActivityDestroyed(GroupInfoSettingActivity.this)) {
                        return;
                    }
                    dismissWaitDialog();
                    PopTipUtils.showShortToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.common_data_error) : errorMsg);
                }

                @Override
                public void onSuccess(IMTeam imTeam) {
                    if (TeamUtils.isActivityDestroyed(GroupInfoSettingActivity.this)) {
                        return;
                    }

                    // Reloads the head image for this group id so the new photo replaces the old
                    // one.
                    headView.loadTeamHeadSimple("" + groupId, true);
                    PopTipUtils.showShortToastRes(R.string.update_success);
                    GroupEventSender.sendUpdatePhoto(currentUserId, team);
                    dismissWaitDialog();
                }
            });
        }
    }

    /**
     * Builds the launch intent. initData rejects it if groupId is -1 or dialogId is empty.
     */
    public static Intent createIntent(Context context, int groupId, String dialogId, boolean canEditInfo) {
        Intent intent = new Intent(context, GroupInfoSettingActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_DIALOG_ID, dialogId);
        intent.putExtra(EXTRA_CAN_EDIT_INFO, canEditInfo);
        return intent;
    }

    /**
     * Returns true only when the extras hold a group id other than the -1 default, a non-empty
     * dialog id, and both the team and the conversation are found. For example, a missing group id
     * reads as -1 and returns false.
     */
    private boolean initData() {
        if (getIntent() != null) {
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                groupId = arguments.getInt(EXTRA_GROUP_ID, -1);
                dialogId = arguments.getString(EXTRA_DIALOG_ID);
                canEditInfo = arguments.getBoolean(EXTRA_CAN_EDIT_INFO, false);

                if (groupId != -1 && !TextUtils.isEmpty(dialogId)) {
                    team = GroupManager.getInstance().getGroupWithOption(currentUserId, groupId, true);
                    conversation = ConversationRouter.getInstance(currentUserId).findConversationById(groupId, true);

                    // Failed lookups with valid ids return false here, without reaching the log
                    // below.
                    return team != null && conversation != null;
                }
            }
        }

        // Logged only when the intent, its extras or the ids are missing or invalid.
        LogUtils.error(TAG, "initDatas error imTeam != null " + (team != null) + " conversation != null " + (conversation != null) + " groupId " + groupId + " dialogId " + dialogId);
        return false;
    }

    private void bindListeners() {
        photoLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openPhotoPicker();
            }
        });

        nameLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Meeting groups cannot be renamed; the click only writes a warning to the log.
                if (team.isForMeeting()) {
                    LogUtils.warn(TAG, "vg group name click, can't edit because of imTeam.isForMeeting()");
                } else {
                    startActivityForResult(GroupEditTextActivity.createGroupNameIntent(GroupInfoSettingActivity.this, groupId), REQUEST_NAME);
                }
            }
        });

        headView.setOnClickListener(new DebouncedClickListener() {
            // Ignores its argument and always returns the head view, which the image browser uses
            // as its view to return to.
            private View resolveHeadView(Object context) {
                return headView;
            }

            @Override
            protected void onSafeClick(View v) {
                // No preview opens when no head image path is set or the path is the default group
                // photo.
                if (TextUtils.isEmpty(headView.getCurrentHeadResourcePath())
                        || headView.getCurrentHeadResourcePath().equals(GroupManager.getInstance().getDefaultPhotoPath(currentUserId))) {
                    return;
                }

                VideoImageBean model = new VideoImageBean();
                model.setFileType(VideoImageBean.TYPE_IMAGE);
                model.setFilePath(headView.getCurrentHeadResourcePath());
                model.setSourceType(2);
                model.setPhotoUserName(team.getName());
                if (team.getHighPhoto() != null) {
                    // Long.parseLong throws NumberFormatException if the team id is not a decimal
                    // number.
                    VideoImageBean.PhotoUserInfo photoUserInfo = new VideoImageBean.PhotoUserInfo(Long.parseLong(team.getId()),
                            team.getHighPhoto().getPhotoFileId(), team.getHighPhoto().getPhotoFileDecryptKey());
                    model.setUserPhotoBean(photoUserInfo);
                }

                // Opens a browser over a one-item list, starting at index 0.
                ImageBrowseActivity.startBrowse(GroupInfoSettingActivity.this, Arrays.asList(model), 0, headView, null, this::resolveHeadView);
            }
        });

        pinSwitch.setChangedListener(this::onPinChanged);

        // Receives changes for any dialog, so it filters on this conversation's normalized id and
        // then re-reads the mute state from the conversation object.
        conversationObserver = new DialogChangeListeners.TopicUnreadMutedListener() {
            @Override
            public void onTopicUnreadMutedChanged(String dialogId, boolean mute) {
                if (!TextUtils.isEmpty(dialogId) && dialogId.equals(conversation.getNormalizedDialogId())) {
                    muteView.setText(MuteTimeText.describeMute(currentUserId, conversation.isMuted(), conversation.getMuteUntil()));
                }
            }
        };
        ConversationRouter.getInstance(currentUserId).observeConversation(dialogId, true, conversationObserver);

        // The view's width is 0 until layout. The listener keeps waiting until the width is
        // positive, then removes itself and passes that width to the bio view once.
        bioView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (bioView.getWidth() > 0) {
                    bioView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bioView.setLayoutWidth(bioView.getWidth());
                }
            }
        });
        bioLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivityForResult(GroupBriefEditActivity.newIntent(GroupInfoSettingActivity.this, groupId, team.getBio(), canEditInfo), REQUEST_BIO);
            }
        });

        findViewById(R.id.vg_mute).setOnClickListener(new DebouncedClickListener() {

            private void updateMuteText(Boolean muted, Long muteUntil) {
                muteView.setText(MuteTimeText.describeMute(currentUserId, muted, muteUntil));
            }

            @Override
            protected void onSafeClick(View v) {
                // The callback writes the mute values chosen in the dialog straight into the
                // label, without waiting for the observer.
                new MuteSelectDialog(GroupInfoSettingActivity.this, conversation).setMode(1).setCallback((muted, muteUntil) -> {
                    updateMuteText(muted, muteUntil);
                }).show();
            }
        });
        findViewById(R.id.vg_notify_sound).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The chosen tone is not returned in the result; REQUEST_RINGTONE triggers a
                // reload through loadRingtone instead.
                SettingRingtoneActivity.start(GroupInfoSettingActivity.this, RowNotificationSetting.Type.GroupException, false, REQUEST_RINGTONE, groupId);
            }
        });

        findViewById(R.id.vg_group_remark).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivityForResult(GroupEditTextActivity.createRemarkIntent(GroupInfoSettingActivity.this, groupId), REQUEST_REMARK);
            }
        });
    }


    private void initViews() {
        headView = findViewById(R.id.hiv);
        nameView = findViewById(R.id.tv_group_name);
        pinSwitch = findViewById(R.id.st_pin);
        muteView = findViewById(R.id.tv_mute);
        bioView = findViewById(R.id.tv_bio);
        photoLayout = findViewById(R.id.vg_photo);
        nameLayout = findViewById(R.id.vg_group_name);
        bioLayout = findViewById(R.id.vg_bio);
        remarkView = findViewById(R.id.tv_group_remark);
        ringtoneOption = findViewById(R.id.vg_notify_sound);

        // A null remark is shown as empty text.
        EmojiTextHelper.setEmojiText(nameView, team.getGroupName());
        EmojiTextHelper.setEmojiText(remarkView, team.getRemark() != null ? team.getRemark() : "");
        pinSwitch.setCheckedAnimated(ConversationManager.isStickyTop(conversation), false);
        muteView.setText(MuteTimeText.describeMute(currentUserId, conversation.isMuted(), conversation.getMuteUntil()));

        bioView.setCanExpandAble(false);
        // An empty bio shows a prompt string instead of blank text.
        bioView.setText(!TextUtils.isEmpty(team.getBio()) ? team.getBio() : getString(R.string.group_please_input_bio));
        // Without edit rights, the photo, name and bio rows are hidden and the head image is not
        // loaded here.
        if (canEditInfo) {
            photoLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            bioLayout.setVisibility(View.VISIBLE);

            headView.loadTeamHeadSimple(groupId + "", true);
        } else {
            photoLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            bioLayout.setVisibility(View.GONE);
        }
        ringtoneOption.setRingtone(loadRingtone());
    }

    /**
     * Sends the new pin state to the router, with checked as the callback's context value. When
     * the callback's second value is true nothing changes; otherwise the switch is set to the
     * opposite of the first value, without animation.
     */
    private void onPinChanged(View v, boolean checked) {
        ConversationRouter.getInstance(currentUserId).setPinned(dialogId, checked, new CallbackUtils.ContextCallback<Boolean, Boolean>(checked) {
            @Override
            public void onValue(Boolean pinned, Boolean ex) {
                if (ex) {
                    return;
                }

                pinSwitch.setCheckedAnimated(!pinned, false);
            }
        });
    }


    /**
     * Reads this group's exception notification setting and returns its tone. initViews and the
     * ringtone result both call it.
     */
    private AppRingtone loadRingtone() {
        AppNotificationManager settingManager = AppNotificationManager.getInstance(currentUserId);
        return settingManager.obtainNotificationSetting(RowNotificationSetting.Type.GroupException, groupId, null).getTone(false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so every case below expects data to be present.
        if (resultCode != RESULT_OK) {
            return;
        }

        Intent result;
        switch (requestCode) {
            case REQUEST_REMARK:
                String remark = data.getStringExtra("result_param");
                EmojiTextHelper.setEmojiText(remarkView, (remark != null) ? remark : "");
                break;
            case REQUEST_BIO:
                // The bio is applied only when the editor reports success. It updates the cached
                // team bio and the label, then sets this screen's result so the caller gets the
                // new text.
                boolean successed = data.getBooleanExtra("result_successed", false);
                if (successed) {
                    String brief = data.getStringExtra("result_param");
                    team.setBio(brief);
                    bioView.setText(!TextUtils.isEmpty(brief) ? brief : getString(R.string.group_please_input_bio));
                    result = new Intent();
                    result.putExtra(RESULT_UPDATE_SUCCESSED, true);
                    result.putExtra(RESULT_BIO_DATA, brief);
                    setResult(RESULT_OK, result);
                }
                break;
            case REQUEST_PHOTO:
                String filePath = data.getStringExtra("file_path");
                updateGroupPhoto(filePath);
                break;
            case REQUEST_NAME:
                String groupName = data.getStringExtra("result_param");
                // When the returned name matches the displayed one, nothing is refreshed.
                if (!nameView.getText().toString().equals(groupName)) {
                    if (TextUtils.isEmpty(headView.getCurrentHeadResourcePath())) { // 更新缓存中群默认头像名称
                        headView.loadTeamHeadSimple(groupId + "", true);
                    }
                    EmojiTextHelper.setEmojiText(nameView, groupName);
                }
                break;
            case REQUEST_RINGTONE:
                ringtoneOption.setRingtone(loadRingtone());
                break;
            default:
                // Logs request codes this screen never issued.
                GroupLogUtil.error(TAG, "onActivityResult unsupport request code " + requestCode);
                break;
        }
    }
}
