/*
 * Runs a permission step in an invisible activity, then continues along a path chosen by a numeric
 * flag from the intent. Flag 16 asks the helper for audio, camera, internet and storage
 * permissions and opens the join-meeting dialog for a link. Flag 1 posts a permission-result
 * event. Flag 17 checks the contact and group privacy, then opens the chat and shows the call as a
 * mini float. A non-positive flag closes the screen at once, and a denial on either permission
 * path closes it too.
 */
package com.im.chat.call.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.model.CallOptions;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactDialogUtils;
import com.im.main.MainActivity;
import com.im.model.ServerData.ErrorUtils;
import com.im.permission.AndroidMPermissionHelper;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.ui.fits.FitsMode;

import im.MeetingLink;

public class TransparentActivity extends AbsCallActivity {

    /**
     * Selects the path taken after permission; it is -1 when the intent has no flag, which
     * onCreate treats as an error.
     */
    private int requestPermissionFlag;
    private String tag2;
    private String meetingId;
    private MeetingLink meetingLink;
    private long userId2;
    private long miniUserId;
    private CallOptions callOptions2;


    /**
     * The caller picks the flag; under flag 1 the tag and meeting id are copied into the posted
     * event.
     */
    public static void startForTag(Activity activity, int flag, String tag, String meetingId) {
        Intent intent = new Intent(activity, TransparentActivity.class);
        intent.putExtra("EXTRA_REQUEST_PERMISSION_FLAG", flag);
        intent.putExtra("EXTRA_TAG", tag);
        intent.putExtra("extra_meeting_id", meetingId);
        activity.startActivity(intent);
    }

    /**
     * Does nothing for a null activity; the link travels as a serializable extra.
     */
    public static void startForMeetingLink(Activity activity, int flag, MeetingLink meetingLink) {
        if (activity == null) return;
        Intent intent = new Intent(activity, TransparentActivity.class);
        intent.putExtra("EXTRA_REQUEST_PERMISSION_FLAG", flag);
        intent.putExtra("EXTRA_MEETING_LINK", meetingLink);
        activity.startActivity(intent);
    }

    /**
     * Fixes the flag at 17, the chat path handled in onPermissionGranted.
     */
    public static void startForUser(Activity activity, long userId, long miniUserId, CallOptions options) {
        Intent intent = new Intent(activity, TransparentActivity.class);
        intent.putExtra("EXTRA_REQUEST_PERMISSION_FLAG", 17);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_MINI_USER_ID", miniUserId);
        intent.putExtra("extra_call_options", options);
        activity.startActivity(intent);
    }

    /**
     * Closes the screen only on true; it serves as the callback for the async privacy check.
     */
    private void finishOnResult(Boolean aBoolean) {
        if (aBoolean) {
            finish();
        }
    }

    /**
     * handleErrorCode is consulted first. If it leaves the code unhandled and there is no
     * conversation, the error tip is shown. The chat opens in MainActivity only if the mini float
     * window appears, which uses miniUserId when positive and otherwise userId2; for example, the
     * default -1 falls back to userId2. The screen closes in every case.
     */
    private void openConversation(ContactBean user2, Conversation conversation, Integer errorCode) {
        if (ContactDialogUtils.handleErrorCode(this, errorCode, user2.getDisplayName())) {
            finish();
            return;
        }
        if (conversation == null) {
            PopTipUtils.showShortToast(ErrorUtils.getErrorTipStrRes(errorCode), true);
            finish();
            return;
        }
        if (CallFloatController.getInstance().showMiniFloatWindow(callOptions2, miniUserId > 0 ? miniUserId : userId2)) {
            startChatInActivity(MainActivity.class, conversation, FitsMode.NORMAL, 0, 0, null);
        }
        finish();
    }

    private void checkContactAndOpenChat() {
        // The contact must exist and must not be on the blacklist, or the screen closes.
        final ContactBean user2 = ContactManager.getInstance(userId).getContactByUserId(userId2);
        if (user2 == null) {
            finish();
            return;
        }
        if (user2.isInBlackList()) {
            PopTipUtils.showShortToast(getString(R.string.new_inputpanel_black));
            finish();
            return;
        }
        // For a group call, a privately set member or group closes the screen at once. Otherwise
        // an async recheck may still close it later while the conversation lookup goes on.
        if (callOptions2 != null && callOptions2.getGroupIdL() > 0) {
            // The group id, and userId2 below, are narrowed to int for the privacy checks.
            int groupId = (int) callOptions2.getGroupIdL();
            if (GroupPermissionManager.getInstance().isMemberPrivateModeIgnoreRole(userId, groupId, (int) userId2)
                    || GroupPermissionManager.getInstance().isGroupPrivateMode(userId, groupId)) {
                finish();
                return;
            }
            GroupPermissionManager.getInstance().isMemberPrivateModeIgnoreRoleAsync(userId, groupId, (int) userId2, false, aBoolean -> this.finishOnResult(aBoolean));
        }
        long groupId = 0;
        int type = 0;
        // Type 2 with the parsed group id addresses a group conversation; otherwise type 0 and
        // group 0 address the direct chat. Long.parseLong throws on a non-numeric group id.
        if (callOptions2 != null && !TextUtils.isEmpty(callOptions2.getGroupId())) {
            type = 2;
            groupId = Long.parseLong(callOptions2.getGroupId());
        }
        MessageTarget target = new MessageTarget(userId2, groupId, type);
        ConversationRouter.getInstance(userId).findOrCreateConversation(target,
                false, (conversation, errorCode) -> this.openConversation(user2, conversation, errorCode));
    }

    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        // Flag 1 posts the event and closes. Flag 17 needs a positive user id (the default -1
        // fails) and call options before opening the chat. Other flags do nothing more here.
        if (requestPermissionFlag == 1) {
            sendPermissionEvent();
            finish();
        } else if (requestPermissionFlag == 17) {
            if (userId2 > 0 && callOptions2 != null) {
                checkContactAndOpenChat();
            } else {
                LogUtils.error(debugTag, "to chat error,toChatUserId = " + userId2 + " callOptions = " + callOptions2);
                finish();
            }
        }
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissionFlag = getIntent().getIntExtra("EXTRA_REQUEST_PERMISSION_FLAG", -1);
        tag2 = getIntent().getStringExtra("EXTRA_TAG");
        meetingId = getIntent().getStringExtra("extra_meeting_id");
        meetingLink = (MeetingLink) getIntent().getSerializableExtra("EXTRA_MEETING_LINK");
        userId2 = getIntent().getLongExtra("EXTRA_USER_ID", -1);
        miniUserId = getIntent().getLongExtra("EXTRA_MINI_USER_ID", -1);
        callOptions2 = (CallOptions) getIntent().getSerializableExtra("extra_call_options");
        // Flag 16 skips the inherited check and calls the permission helper directly; every other
        // positive flag goes through the inherited checkPermissionAndProceed.
        if (requestPermissionFlag <= 0) {
            LogUtils.error(debugTag, "flag is error");
            finish();
        } else if (requestPermissionFlag == 16) {
            requestPermissions();
        } else {
            checkPermissionAndProceed();
        }
    }

    private void requestPermissions() {
        // Requests through the application context. On grant, a missing link shows a data error
        // and closes, while a present link opens the join dialog on BaseActivity.instance without
        // calling finish here.
        AndroidMPermissionHelper.requestPermissions(ApplicationLoader.applicationContext,
                new AndroidMPermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(boolean all) {
                        if (meetingLink == null) {
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                            finish();
                        } else {
                            CallFloatController.getInstance().showJoinMeetingDialogWithFinish(BaseActivity.instance, meetingLink, true);
                        }
                    }

                    @Override
                    public void onDenied() {
                        LogUtils.error(debugTag, "permission onDenied");
                        PopTipUtils.showShortToastRes(R.string.macall_permission_error);
                        finish();
                    }
                },
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    public void sendPermissionEvent() {
        // Posts nothing when the event has no subscribers.
        if (!EventBus.getInstance().hasSubscribers("EVENT_REQUEST_PERMISSION_AFTER"))
            return;
        EventBus.Event event = new EventBus.Event(userId);
        event.target = "EVENT_REQUEST_PERMISSION_AFTER";
        event.payload = requestPermissionFlag;
        event.meta = tag2;
        event.ref = meetingId;
        // The topic joins the current time in milliseconds and the user id as text; for example,
        // time 1000 and user 42 give 100042.
        event.topic = "" + System.currentTimeMillis() + userId;
        EventBus.getInstance().post(event);
    }
}
