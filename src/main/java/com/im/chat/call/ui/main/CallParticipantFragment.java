/*
 * Shows the participant list of a call or meeting and lets the current user manage it. Room info
 * from the call's view model reaches onRoomInfoChanged, which posts work to the meeting service
 * runner; onRoomInfoUpdated then merges that info into the shared Participants object on the UI
 * thread, and refreshParticipants pushes it to one of two adapters, picked once by
 * callOptions.isPrivate(). Row and popup actions call CallController or the meeting service, and
 * results come back as toasts or dialogs. Invites arrive two ways, a local broadcast and
 * onActivityResult, and both end in inviteMembers. Views must be bound and adapters built before
 * room-info observation starts, because refreshes use both.
 */
package com.im.chat.call.ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallController;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.adapter.PartPrivateAdapter;
import com.im.chat.call.adapter.ParticipantAdapter;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.Badge;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.Participants;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.DeviceState;
import com.im.chat.call.ui.CallBaseFragment;
import com.im.chat.call.ui.CallSelectContactActivity;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.call.views.ParticipantPopup;
import com.im.chat.call.views.dialog.AttendeeDialog;
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.activity.GroupSelectMemberActivity;
import com.im.common.dialog.CommonDialog;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.user.uinfo.BaseUser;
import com.lorrotor.ui.VActivity;

import im.meeting.MeetingInviteResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.group.GroupMemberSelectCallback;
import app.user.callback.CallJoinCallback;

/**
 * Suppresses the lint warning about resource ids used as switch case labels, which onClick and the
 * popup listener rely on.
 */
@SuppressLint("NonConstantResourceId")
public class CallParticipantFragment extends CallBaseFragment implements View.OnClickListener {

    /**
     * Read once when the fragment is constructed; used to recognise the current user's rows and as
     * the caller id for every meeting service request.
     */
    private final long selfId = CurrentUser.getUserId();
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(com.dorlalor.im.R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.view_mask)
    View mViewMask;
    @BindView(com.dorlalor.im.R.id.iv_back)
    ImageView mBtnBack;
    @BindView(R.id.iv_invite)
    ImageView mBtnInvite;
    @BindView(R.id.iv_more)
    ImageView mBtnMore;
    /**
     * These three call fields are looked up together in the sub-room constructor and stay null
     * when the no-argument constructor is used.
     */
    private CallController callController;
    private CallOptions callOptions;
    private CallViewModel callViewModel;
    /**
     * Stays null until the first room-info update creates it; refreshParticipants only runs from
     * that update, so it never sees a null value here.
     */
    private Participants participants;
    /**
     * Zero when the room has no host; passed on to the adapters and to AttendeeDialog.
     */
    private long hostId;
    /**
     * Only one of the two adapters is ever built, matching callOptions.isPrivate(); the other
     * stays null for the fragment's life.
     */
    private PartPrivateAdapter privateAdapter;
    private ParticipantAdapter participantAdapter;
    /**
     * Kept in a field so onDestroyView can dismiss a popup that is still showing.
     */
    private ParticipantPopup menuPopup;

    /**
     * Registered in onCreate and unregistered in onDestroy; on the group-member selection action
     * it invites the chosen contacts.
     */
    private final BroadcastReceiver selectMemberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.select.group_member".equals(action)) {
                // The extra is read as a serializable list through an unchecked cast, so each
                // element must really be an IContact.
                List<IContact> selectList = (List<IContact>) intent.getSerializableExtra("extra_select_group_member");
                inviteContacts(selectList);
            }
        }
    };

    /**
     * Shared by the speaker, request and member operations below; it only reports the outcome as a
     * toast.
     */
    private final CallJoinCallback operateCallback = new CallJoinCallback() {
        @Override
        public void onFailure() {
            PopTipUtils.showShortToastRes(R.string.fail);
        }

        @Override
        public void onSuccess() {
            PopTipUtils.showShortToastRes(R.string.group_operate_success);
        }
    };

    /**
     * Looks up the controller, view model and options from the CallManager singleton, each keyed
     * by the current user id and this sub-room id.
     */
    public CallParticipantFragment(String subRoomId) {
        this.callController = CallManager.getInstance().getRoomClientFor(selfId, subRoomId);
        this.callViewModel = CallManager.getInstance().getViewModelFor(selfId, subRoomId);
        this.callOptions = CallManager.getInstance().getCallOptions(selfId, subRoomId);
    }

    /**
     * Android needs a public no-argument constructor to recreate fragments; with it the call
     * fields stay null, so initViews stops after the header and observeRoomInfo does nothing.
     */
    public CallParticipantFragment() {
    }

    /**
     * Invite and More are shown only when the call is not private, the current user is known and
     * is host, and the view model reports admin rights. For example, a host in a non-private call
     * whose isAdmin() is false still has both hidden by the second check. Private calls hand the
     * adapter the raw attendee list from info; other calls hand it the merged Participants object.
     */
    private void refreshParticipants(RoomInfo info) {
        Attendee self = participants.getMe();
        hostId = participants.getHost() == null ? 0 : participants.getHost().getId();
        mBtnInvite.setVisibility(callOptions.isPrivate() || self == null || !self.isHost() ? View.GONE : View.VISIBLE);
        mBtnMore.setVisibility(callOptions.isPrivate() || self == null || !self.isHost() ? View.GONE : View.VISIBLE);
        if (!callViewModel.isAdmin()) {
            mBtnInvite.setVisibility(View.GONE);
            mBtnMore.setVisibility(View.GONE);
        }
        if (callOptions.isPrivate()) {
            List<Attendee> attendeeList = info.getAttendees();
            privateAdapter.updateAttendees(attendeeList, hostId);
        } else {
            participantAdapter.setParticipants(participants, hostId);
        }
    }

    /**
     * Called on the background runner. participants is created lazily on the first update and then
     * mutated in place on the UI thread, just before the refresh.
     */
    private void onRoomInfoUpdated(RoomInfo info) {
        // Created on the calling thread but only touched inside the UI runnable, so trimming and
        // refreshing never overlap.
        if (participants == null) {
            participants = new Participants();
        }
        runOnUi(() -> {
            // Trimming and refreshing run in one runnable, so the adapter always gets the list
            // right after it has been merged.
            participants.trimParticipant(info);
            refreshParticipants(info);
        });
    }

    /**
     * Contacts whose id does not parse as an int are logged and left out of the request, and
     * nothing is sent if none parse. The full contact list is still passed on, so a skipped
     * contact shows up as rejected: its id can never be in the success list.
     */
    private void inviteContacts(List<IContact> contactList) {
        List<Integer> userIdList = new ArrayList<>();
        for (IContact contact : contactList) {
            try {
                int userId = Integer.parseInt(contact.getContactId());
                userIdList.add(userId);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
        if (!userIdList.isEmpty()) {
            inviteMembers(userIdList, contactList, null);
        }
    }

    /**
     * Removes one pending attendee from this meeting through the meeting service; used when a
     * participant row reports a video mute toggle with isMute true.
     */
    private void operateSingleMember(int userId) {
        CallManager.getInstance().getMeetingService().deletePendingAttendees(selfId, callController.getOptions().getMeetingId(), Collections.singletonList(userId), true, new CallListeners.ResultCallback<Object>() {
            @Override
            public void onError(int code, Packet packet, Throwable throwable, boolean isTimeout) {
                PopTipUtils.showShortToastRes(R.string.fail);
            }

            @Override
            public void onSuccess(Object response) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
            }
        });
    }

    /**
     * Shown instead of a speaker request when nine or more speakers are already counted; only the
     * OK button remains because the left and negative texts are cleared.
     */
    private void showSpeakFullTip() {
        new CommonDialog.Builder(requireContext())
                .setMessageRes(R.string.meeting_join_speak_full_tip)
                .setRightText(R.string.ok)
                .setLeftText((String) null)
                .setNegativeText(null)
                .setCancelable(true)
                .show();
    }

    /**
     * Builds the config before the dialog opens, nesting muteType under "muteAll"; for example
     * "audio" with mute true gives {"muteAll":{"audio":true}}. Nothing is sent until the right
     * button runs muteAllConfirmed; the left button only dismisses. If the JSON put fails, the
     * error is logged and the dialog still opens.
     */
    private void showMuteAllConfirm(int titleRes, int messageRes, boolean mute, String muteType) {
        Map<String, Object> confMap = new HashMap<>();
        JSONObject muteAllJson = new JSONObject();
        try {
            muteAllJson.put(muteType, mute);
            confMap.put("muteAll", muteAllJson);
        } catch (JSONException ex) {
            LogUtils.logError(ex);
        }
        // Shown through VActivity.showDialog, so the host activity must be a VActivity or the cast
        // below throws.
        CommonDialog muteAllDialog = new CommonDialog.Builder(getContext())
                .setTitleRes(titleRes)
                .setMessageRes(messageRes)
                .setRightText(R.string.ok)
                .setCancelable(true)
                .setLeftListener(CallParticipantFragment::dismissDialog)
                .setRightListener((dialog, which) -> muteAllConfirmed(confMap, dialog, which))
                .setCancelable(true)
                .create();
        ((VActivity) requireActivity()).showDialog(muteAllDialog);
    }

    /**
     * rejectInfo is the comma-joined list of names built by the invite result checks, inserted
     * into the reject_call message.
     */
    private void showUnableToCall(String rejectInfo) {
        new CommonDialog.Builder(requireContext())
                .setTitleRes(R.string.unable_to_call)
                .setMessage(getResources().getString(R.string.reject_call, rejectInfo))
                .setRightText(R.string.ok)
                .setLeftText((String) null)
                .setNegativeText(null)
                .setCancelable(true)
                .show();
    }

    /**
     * Null info is ignored, as is info with neither an attendee list nor a pending list; other
     * updates are handed to the meeting service runner.
     */
    private void onRoomInfoChanged(RoomInfo info) {
        if (info == null) {
            return;
        }
        List<Attendee> attendees = info.getAttendees();
        List<Attendee> pendingAttendees = info.getPendingAttendees();
        if (attendees != null || pendingAttendees != null) {
            CallManager.getInstance().postToMeetingService(() -> onRoomInfoUpdated(info));
        }
    }

    /**
     * Invites a single user, passing true as the fifth argument where inviteMembers passes false;
     * used when a row asks to invite a participant to speak.
     */
    private void inviteAttendee(int userId) {
        CallManager.getInstance().getMeetingService().inviteToMeeting(selfId, callController.getOptions().getMeetingId(), Collections.singletonList(userId), null, true, new CallListeners.ResultCallback<MeetingInviteResp>() {
            @Override
            public void onError(int code, Packet packet, Throwable throwable, boolean isTimeout) {
                PopTipUtils.showShortToastRes(R.string.fail);
            }

            @Override
            public void onSuccess(MeetingInviteResp response) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
            }
        });
    }

    /**
     * Returns true at once when the success list has as many ids as users were invited. Otherwise
     * it collects the names of users whose id is not in the list, shows them in a dialog and
     * returns false; a null list counts every user as rejected. Example: users 1, 2 and 3 with
     * success list [1] show "B,C" for users 2 and 3 and return false.
     */
    private boolean checkUserInviteResult(List<BaseUser> userList, List<Integer> resultList) {
        if (resultList != null && resultList.size() == userList.size()) {
            return true;
        }
        StringBuilder rejectInfo = new StringBuilder();
        for (BaseUser user : userList) {
            boolean reject = true;
            if (resultList != null) {
                for (int userId : resultList) {
                    if (userId == user.getUserId()) {
                        reject = false;
                        break;
                    }
                }
                if (reject) {
                    rejectInfo.append(user.getUserName()).append(",");
                }
            } else {
                rejectInfo.append(user.getUserName()).append(",");
            }
        }
        String resultInfo = null;
        if (!TextUtils.isEmpty(rejectInfo)) {
            // Drops the trailing comma left by the last appended name.
            resultInfo = rejectInfo.substring(0, rejectInfo.length() - 1);
        }
        // Still returns true when sizes differ but every user was found, for example if the
        // success list holds a duplicate id.
        if (!TextUtils.isEmpty(resultInfo)) {
            showUnableToCall(resultInfo);
            return false;
        }
        return true;
    }

    /**
     * Same check as for users, but matches parsed contact ids and reports display names.
     */
    private boolean checkContactInviteResult(List<IContact> contactList, List<Integer> resultList) {
        if (resultList != null && resultList.size() == contactList.size()) {
            return true;
        }
        StringBuilder rejectInfo = new StringBuilder();
        for (IContact contact : contactList) {
            boolean reject = true;
            if (resultList != null) {
                try {
                    for (int userId : resultList) {
                        if (userId == Integer.parseInt(contact.getContactId())) {
                            reject = false;
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    LogUtils.logError(e);
                }
                if (reject) {
                    rejectInfo.append(contact.getDisplayName()).append(",");
                }
            } else {
                rejectInfo.append(contact.getDisplayName()).append(",");
            }
        }
        String resultInfo = null;
        if (!TextUtils.isEmpty(rejectInfo)) {
            resultInfo = rejectInfo.substring(0, rejectInfo.length() - 1);
        }
        if (!TextUtils.isEmpty(resultInfo)) {
            showUnableToCall(resultInfo);
            return false;
        }
        return true;
    }

    /**
     * Builds the adapter for the current call type. In both adapters, a tap on the user's own row
     * switches the local camera or mic using the current state from the view model's LiveData. A
     * tap on another row calls muteConsumer, which flips the consumer-side mute of that user's
     * stream; the id is sent as a string.
     */
    private void initAdapter() {
        if (callOptions.isPrivate()) {
            privateAdapter = new PartPrivateAdapter(callOptions, new PartPrivateAdapter.PartPrivateActionListener() {
                @Override
                public void onCameraClick(Attendee attendee) {
                    if (attendee.isMe(selfId)) {
                        DeviceState state = callViewModel.getCameraStateLiveData().getValue();
                        callController.switchVideo(state);
                    } else {
                        // The negation sends the opposite of the current state, so a stream
                        // already muted by the consumer is sent false.
                        callController.muteConsumer(attendee.getId() + "", "video", !attendee.isVideoMuteByConsumer());
                    }
                }

                @Override
                public void onItemClick(Attendee attendee) {
                    // Nothing opens for the user's own row; other rows open the attendee sheet
                    // with item type 2 and the current host id.
                    if (attendee == null || attendee.getId() == selfId) {
                        return;
                    }
                    AttendeeDialog bottomSheetDialog = new AttendeeDialog(callOptions.isPrivate());
                    bottomSheetDialog.setCallArguments(attendee.getId(), 2, callOptions.getMeetingId(), hostId);
                    bottomSheetDialog.show(getParentFragmentManager(), AttendeeDialog.class.getSimpleName());
                }

                @Override
                public void onMicClick(Attendee attendee) {
                    if (attendee.isMe(selfId)) {
                        DeviceState deviceState = callViewModel.getMicStateLiveData().getValue();
                        callController.switchAudio(deviceState);
                    } else {
                        callController.muteConsumer(attendee.getId() + "", "audio", !attendee.isAudioMuteByConsumer());
                    }
                }
            });
            privateAdapter.setHasStableIds(true);
        } else {
            participantAdapter = new ParticipantAdapter(callOptions, new ParticipantAdapter.ParticipantActionListener() {
                @Override
                public void onAudioMuteToggled(Participants.Participant participant, boolean isInvite, int speakerCount) {
                    // From nine counted speakers on, only the tip is shown and nothing is sent;
                    // below that, isInvite chooses between inviting the user to speak and removing
                    // their speaker role.
                    if (speakerCount >= 9) {
                        showSpeakFullTip();
                    } else {
                        if (isInvite) {
                            inviteAttendee((int) participant.getAttendee().getId());
                        } else {
                            callController.setSpeaker(participant.getAttendee().getId(), false, false, operateCallback);
                        }
                    }
                }

                @Override
                public void onItemClicked(Participants.Participant participant) {
                    // No sheet for rows without an attendee, the user's own row or the anonymous
                    // user's row.
                    if (participant.getAttendee() == null || participant.getAttendee().getId() == selfId || participant.getAttendee().getId() == callOptions.getAnonymousUserId()) {
                        return;
                    }
                    AttendeeDialog bottomSheetDialog = new AttendeeDialog(callOptions.isPrivate());
                    bottomSheetDialog.setCallArguments(participant.getAttendee().getId(), participant.getItemType(), callOptions.getMeetingId(), hostId);
                    bottomSheetDialog.show(getParentFragmentManager(), AttendeeDialog.class.getSimpleName());
                }

                @Override
                public void onRejectClicked(Participants.Participant participant) {
                    // Toggles audio, like onMicClick in the private adapter: the own mic for self,
                    // the consumer-side audio mute for others.
                    if (participant.getAttendee().isMe(selfId)) {
                        DeviceState deviceState = callViewModel.getMicStateLiveData().getValue();
                        callController.switchAudio(deviceState);
                    } else {
                        callController.muteConsumer(participant.getAttendee().getId() + "", "audio", !participant.getAttendee().isAudioMuteByConsumer());
                    }
                }

                @Override
                public void onAllowClicked(Participants.Participant participant) {
                    // Toggles video in the same way: the own camera for self, the consumer-side
                    // video mute for others.
                    if (participant.getAttendee().isMe(selfId)) {
                        DeviceState deviceState = callViewModel.getCameraStateLiveData().getValue();
                        callController.switchVideo(deviceState);
                    } else {
                        callController.muteConsumer(participant.getAttendee().getId() + "", "video", !participant.getAttendee().isVideoMuteByConsumer());
                    }
                }

                @Override
                public void onSpeakToggled(Participants.Participant participant, boolean isConsumer, boolean isRequest) {
                    // A request row is withdrawn with removeRequest; otherwise handleRequest
                    // answers it, passing isConsumer through.
                    if (isRequest) {
                        callController.removeRequest(participant.getAttendee().getId(), operateCallback);
                    } else {
                        callController.handleRequest(participant.getAttendee().getId(), isConsumer, operateCallback);
                    }
                }

                @Override
                public void onRemoveClicked(Participants.Participant participant) {
                    // Only failure is reported; success gives no toast.
                    callController.removeRequest(participant.getAttendee().getId(), new CallJoinCallback() {
                        @Override
                        public void onFailure() {
                            PopTipUtils.showShortToastRes(R.string.fail);
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                }

                @Override
                public void onVideoMuteToggled(Participants.Participant participant, boolean isMute) {
                    // isMute true removes the pending attendee through the meeting service; false
                    // calls updateMember with false through the controller.
                    if (isMute) {
                        operateSingleMember((int) participant.getAttendee().getId());
                    } else {
                        callController.updateMember(participant.getAttendee().getId(), false, operateCallback);
                    }
                }
            });
            participantAdapter.setHasStableIds(true);
        }
    }

    /**
     * Tied to the view lifecycle, so delivery stops when the view is destroyed; LiveData also
     * delivers its latest value when the view starts, which fills the list at once.
     */
    private void observeRoomInfo() {
        if (callViewModel == null) {
            return;
        }
        callViewModel.getRoomInfoLiveData().observe(getViewLifecycleOwner(), this::onRoomInfoChanged);
    }

    /**
     * The header listeners and title are set even without call options; everything after the null
     * check needs them.
     */
    private void initViews() {
        mBtnBack.setOnClickListener(this);
        mBtnInvite.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        mTvTitle.setText(R.string.av_call_participants);
        if (callOptions == null) {
            return;
        }
        initAdapter();
        // Turns off touch splitting, so a multi-touch gesture cannot reach two rows at once.
        mRecyclerView.setMotionEventSplittingEnabled(false);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));
        // Zero durations and no change animations make frequent roster updates redraw rows
        // straight away instead of animating them.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.setMoveDuration(0);
            animator.setAddDuration(0);
            animator.setRemoveDuration(0);
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        if (callOptions.isPrivate()) {
            privateAdapter.setHasStableIds(true);
            mRecyclerView.setAdapter(privateAdapter);
        } else {
            participantAdapter.setHasStableIds(true);
            mRecyclerView.setAdapter(participantAdapter);
        }
    }

    /**
     * Exactly one of contactList and userList is expected to be non-null; it selects which result
     * check runs. If both are null, no success toast appears. The success toast shows only when
     * the check passes, and a failed check has already shown the rejection dialog.
     */
    private void inviteMembers(List<Integer> userIdList, List<IContact> contactList, List<BaseUser> userList) {
        if (callOptions == null) {
            return;
        }
        CallManager.getInstance().getMeetingService().inviteToMeeting(selfId, callOptions.getMeetingId(), userIdList, null, false, new CallListeners.ResultCallback<MeetingInviteResp>() {
            @Override
            public void onError(int code, Packet packet, Throwable throwable, boolean isTimeout) {
                PopTipUtils.showShortToastRes(R.string.av_call_invite_error);
            }

            @Override
            public void onSuccess(MeetingInviteResp response) {
                boolean isSuccess = false;
                if (contactList != null) {
                    isSuccess = checkContactInviteResult(contactList, response.getSuccMembersList());
                } else if (userList != null) {
                    isSuccess = checkUserInviteResult(userList, response.getSuccMembersList());
                }
                if (isSuccess) {
                    PopTipUtils.showShortToastRes(R.string.av_call_invite_success);
                }
            }
        });
    }

    /**
     * Set as the popup's dismiss listener, so the mask shown with the More popup goes away with
     * it.
     */
    private void hideMask() {
        mViewMask.setVisibility(View.GONE);
    }

    /**
     * Static so it can be passed as a method reference for the dialog's left button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Sends the prepared mute-all config with the other two arguments null and the flag true, the
     * same call the popup checkboxes make directly.
     */
    private void muteAllConfirmed(Map<String, Object> confMap, DialogInterface confirmDialog, int which) {
        callController.updateRoomConfig(null, null, confMap, true);
        confirmDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; request code 1000 is the contact picker started by the invite
        // button in a meeting-link call.
        if (resultCode == -1 && requestCode == 1000) {
            List<BaseUser> userList = (List<BaseUser>) data.getSerializableExtra("data");
            if (userList == null || userList.isEmpty()) {
                return;
            }
            List<Integer> userIdList = new ArrayList<>();
            for (BaseUser user : userList) {
                // The cast keeps only the low 32 bits of each user id.
                int userId = (int) user.getUserId();
                userIdList.add(userId);
            }
            inviteMembers(userIdList, null, userList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlalor.im.R.id.iv_back:
                // Back pops the activity's fragment back stack, which leaves this screen.
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_invite: {
                // Invite needs a connected call; otherwise a network toast is shown and nothing
                // opens.
                if (callViewModel == null || !callViewModel.isConnected()) {
                    PopTipUtils.showShortToastRes(R.string.common_network_unavailable);
                    return;
                }
                List<CallEntity> callEntityList = callViewModel.getCallEntities();
                // In a meeting-link call, the ids of entities that have a device, other than the
                // user's own, are passed to the contact picker, and the result comes back in
                // onActivityResult. Uids that do not parse as longs are logged and skipped.
                if (callOptions.isMeetingLink()) {
                    ArrayList<Long> userIdList = new ArrayList<>();
                    for (CallEntity entity : callEntityList) {
                        try {
                            long userId = Long.parseLong(entity.getUid());
                            if (entity.getDevice() != null && userId != selfId) {
                                userIdList.add(userId);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e);
                        }
                    }
                    Intent intent = CallSelectContactActivity.createIntent(requireContext(), userIdList, true);
                    startActivityForResult(intent, 1000);
                } else {
                    // Otherwise the group picker gets the uids of entities that have a device. It
                    // is started without a result, so group selections reach this fragment only
                    // through selectMemberReceiver.
                    ArrayList<String> callIdList = new ArrayList<>();
                    for (CallEntity entity : callEntityList) {
                        if (entity.getDevice() != null) {
                            callIdList.add(entity.getUid());
                        }
                    }
                    // The group id must parse as an int, or this throws NumberFormatException.
                    Intent intent = GroupSelectMemberActivity
                            .createIntent(requireContext(), Integer.parseInt(callOptions.getGroupId()), 1, getString(R.string.group_invite),
                                    new GroupMemberSelectCallback(), callIdList, false, false, true);
                    startActivity(intent);
                }
            }
            break;
            case R.id.iv_more: {
                if (callViewModel == null || !callViewModel.isConnected()) {
                    PopTipUtils.showShortToastRes(R.string.common_network_unavailable);
                    return;
                }
                // The popup's checkbox states come from the room's mute-all settings, so no popup
                // opens without room info.
                RoomInfo roomInfo = callViewModel.getRoomInfo();
                if (roomInfo == null) {
                    return;
                }
                // A new popup is built on each tap, and its checkboxes are preset before the
                // listener is attached.
                menuPopup = new ParticipantPopup(requireContext());
                CheckBox voiceMuteCb = menuPopup.getContentView().findViewById(R.id.voice_allow_self);
                voiceMuteCb.setChecked(roomInfo.getMuteAll().isThemselvesOperationAudio());
                CheckBox videoMuteCb = menuPopup.getContentView().findViewById(R.id.video_allow_self);
                videoMuteCb.setChecked(roomInfo.getMuteAll().isThemselvesOperationVideo());
                menuPopup.setListener(new ParticipantPopup.ParticipantActionListener() {
                    @Override
                    public void onItemChecked(View view, boolean isChecked) {
                        Map<String, Object> confMap = new HashMap<>();
                        JSONObject muteAllJson = new JSONObject();
                        try {
                            boolean isAudio = view.getId() == R.id.voice_allow_self;
                            if (isAudio) {
                                muteAllJson.put("themselves_operation", isChecked);
                                muteAllJson.put("themselves_operation_audio", isChecked);
                            } else {
                                muteAllJson.put("themselves_operation_video", isChecked);
                            }
                            confMap.put("muteAll", muteAllJson);
                            callController.updateRoomConfig(null, null, confMap, true);
                        } catch (JSONException ex) {
                            LogUtils.logError(ex);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        // Mute-all and unmute-all actions go through a confirmation dialog; the
                        // two request-enable actions are sent directly.
                        switch (view.getId()) {
                            case R.id.voice_unmute_all:
                                showMuteAllConfirm(R.string.av_call_unmute_all, R.string.av_call_ummute_all_tip, false, "audio");
                                break;
                            case R.id.voice_mute_all:
                                showMuteAllConfirm(R.string.av_call_mute_all, R.string.av_call_mute_all_tip, true, "audio");
                                break;
                            case R.id.voice_request_enable:
                                callController.requestEnable("audio");
                                break;
                            case R.id.video_stop_all:
                                showMuteAllConfirm(R.string.av_call_participant_stop_video, R.string.av_call_video_mute_all_tip, true, "video");
                                break;
                            case R.id.video_start_all:
                                showMuteAllConfirm(R.string.av_call_participant_start_video, R.string.av_call_video_unmute_all_tip, false, "video");
                                break;
                            case R.id.video_request_enable:
                                callController.requestEnable("video");
                                break;
                        }
                    }
                });
                menuPopup.setOnDismissListener(this::hideMask);
                View btn = requireView().findViewById(R.id.iv_more);
                // Anchored top-end in the window, offset by the layout's end padding and placed at
                // the top edge of the list.
                menuPopup.showAtLocation(btn, Gravity.TOP | Gravity.END, BaseLayout.getEndPadding(), mRecyclerView.getTop());
                // The mask stays visible until the popup is dismissed, when hideMask runs.
                mViewMask.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just the view's, so a selection that
        // arrives while the view is gone is still invited.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(selectMemberReceiver, new IntentFilter("action.select.group_member"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avcall_participant, container, false);
        // Fills the @BindView fields; it has to happen before onViewCreated runs initViews.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Marks the view model's badge as clicked and republishes it so its observers refresh, then
     * restores the status bar and unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callViewModel != null) {
            Badge badge = callViewModel.getBadge();
            badge.setClick(true);
            callViewModel.getBadgeLiveData().setValue(badge);
        }
        ((CallActivity) requireActivity()).initStatusBar(true, R.color.navigationBarColor);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(selectMemberReceiver);
    }

    /**
     * Dismisses an open More popup so it does not outlive the views it was anchored to.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuPopup = null;
        }
    }

    /**
     * initViews runs before observeRoomInfo so the adapter already exists when LiveData delivers
     * its first room info.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((CallActivity) requireActivity()).initStatusBar(true, R.color.navigationBarColor);
        initViews();
        observeRoomInfo();
    }
}
