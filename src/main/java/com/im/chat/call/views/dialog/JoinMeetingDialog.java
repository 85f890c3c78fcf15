/*
 * Bottom dialog that shows a meeting link's name, its active attendees and an avatar, and joins
 * the meeting when the user confirms. onCreate sets the layout and calls setupViews. setupViews
 * wires the views, then scans the attendee list on a TaskRunner thread and posts the result back
 * to the main handler for the adapter. isCurrentUserAttending is first set on the UI thread by an
 * inline scan, can be set again by the background scan, and is passed to joinMeetingLink. If
 * setUserInfo supplied another account, joining first switches the app to that account. Both join
 * results and cancel close this dialog and the float controller's join dialog.
 */
package com.im.chat.call.views.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.dorlalor.im.R;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallManager;
import com.im.chat.call.adapter.AVCallGroupAdapter;
import com.im.chat.call.model.Attendee;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.dialog.BottomDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;

import com.im.chat.call.CallCallbacks.CallJoinCallback;
import app.user.callback.UserCallbacks;

import im.Meeting;
import im.MeetingLink;

import java.util.ArrayList;
import java.util.List;

public class JoinMeetingDialog extends BottomDialog {

    private final MeetingLink meetingLink;
    private RecyclerView attendeeList;
    private HeadImageView avatarView;
    private AVCallGroupAdapter.AttendeeAdapter attendeeAdapter;
    private UserInfo userInfo;
    /**
     * Volatile because both the UI thread and the TaskRunner thread write this field.
     */
    private volatile boolean isCurrentUserAttending;
    /**
     * Read only once, in setupViews, so it must be set before the dialog is created.
     */
    private View.OnClickListener avatarClickListener;

    public JoinMeetingDialog(@NonNull Context context, MeetingLink meetingLink) {
        super(context);
        this.meetingLink = meetingLink;
    }

    private void setupViews() {
        View cancelView = findViewById(R.id.tv_cancel);
        attendeeList = findViewById(com.im.R.id.recycle_view);
        TextView nameView = findViewById(com.zenlenix.R.id.tv_name);
        View joinView = findViewById(com.im.R.id.tv_join);
        avatarView = findViewById(com.im.R.id.iv_head);
        View placeholder = findViewById(com.im.R.id.empty);
        avatarView.reloadOwnerAvatar(false);
        avatarView.setOnClickListener(avatarClickListener);
        // The name view's width is known only after layout, so the check waits for the first
        // global layout and then removes itself to run once. If the full name measures wider than
        // the view, the placeholder is hidden.
        nameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                nameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (nameView.getPaint().measureText(meetingLink.getName()) > nameView.getWidth()) {
                    placeholder.setVisibility(View.GONE);
                }
                nameView.setText(meetingLink.getName());
            }
        });
        // The adapter is keyed by the group id, as a string, and the dialog id of the link.
        attendeeAdapter = new AVCallGroupAdapter.AttendeeAdapter(String.valueOf(meetingLink.getGroupId()), meetingLink.getDialogId());
        attendeeList.setAdapter(attendeeAdapter);
        cancelView.setOnClickListener(this::onCancelClick);
        joinView.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View view) {
                joinWithUserCheck();
            }
        });
        isCurrentUserAttending = isCurrentUserActiveAttendee();
        // The attendee list is turned into Attendee models off the main thread. Only the finished
        // list is handed to the UI.
        TaskRunner.execute(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // When there are no attendees, nothing is posted and the adapter keeps whatever it
                // started with.
                if (meetingLink.getCurrentMeeting().getAttendeesCount() > 0) {
                    final List<Attendee> data = new ArrayList<>();
                    for (Meeting.Attendee attendee : meetingLink.getCurrentMeeting().getAttendeesList()) {
                        // Attendees whose status is not ACTIVE are left out of both the displayed
                        // list and the attending check.
                        if (attendee.getStatus() != Meeting.Attendee.Status.ACTIVE) {
                            continue;
                        }
                        Attendee attendeeModel = new Attendee();
                        attendeeModel.initWithAttendee(attendee);
                        data.add(attendeeModel);
                        if (attendee.getUserId() == CurrentUser.getUserId()) {
                            // Also set in setupViews before this scan, and read later by joinCall.
                            isCurrentUserAttending = true;
                        }
                    }
                    // Posted to the main handler because the adapter and its RecyclerView must be
                    // changed on the UI thread.
                    ApplicationUtil.getMainHandler().post(() -> applyAttendees(data));
                }
            }

            private void applyAttendees(List<Attendee> data) {
                attendeeAdapter.setAttendees(data);
            }
        });
    }

    /**
     * Returns true as soon as an ACTIVE attendee with the current user's id is found, and false
     * for an empty list.
     */
    private boolean isCurrentUserActiveAttendee() {
        for (Meeting.Attendee attendee : meetingLink.getCurrentMeeting().getAttendeesList()) {
            if (attendee.getStatus() == Meeting.Attendee.Status.ACTIVE
                    && attendee.getUserId() == CurrentUser.getUserId()) {
                return true;
            }
        }
        return false;
    }

    private void dismissAndEnterCall() {
        // Used for success, failure and cancel alike, so the float controller's join dialog is
        // always closed along with this one.
        dismiss();
        CallFloatController.getInstance().dismissJoinDialog();
    }

    private void joinCall() {
        // The id of the account given in setUserInfo takes precedence over the logged-in user.
        long userId = CurrentUser.getUserId();
        if (this.userInfo != null) {
            userId = this.userInfo.getUserId();
        }
        // The link is handed to CallManager before the join request.
        CallManager.getInstance().updateMeetingLink(userId, meetingLink);
        // Both outcomes close the dialogs; this callback shows no failure message.
        CallManager.getInstance().joinMeetingLink(userId, meetingLink, isCurrentUserAttending, true, new CallJoinCallback() {
            @Override
            public void onSuccess() {
                dismissAndEnterCall();
            }

            @Override
            public void onFailed() {
                dismissAndEnterCall();
            }
        });
    }

    private void joinWithUserCheck() {
        // Joining as a different account first switches the current user. The join runs only after
        // that switch reports success, and a failed switch only shows its message.
        if (userInfo != null && !userInfo.isCurrentAccount()) {
            UserAccountManager.getInstance().changeCurrentUser(userInfo, new UserCallbacks.UserFetchCallback() {
                @Override
                public void onFetched(UserInfo info) {
                    // MainActivity is started with a change-user intent for the now-current user,
                    // and the join follows.
                    getContext().startActivity(MainActivity.createChangeUserIntent(getContext(), CurrentUser.getUserId()));
                    joinCall();
                }

                @Override
                public void onError(UserException ex) {
                    PopTipUtils.showShortToast(ex.getMessage());
                }
            });
        } else {
            joinCall();
        }
    }

    private void onCancelClick(View view) {
        dismissAndEnterCall();
    }

    /**
     * avatarView is assigned in setupViews, so a non-null userInfo must be passed after onCreate
     * has run. Passing null only clears the field and leaves the avatar as it is.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo == null) {
            return;
        }
        boolean isCurrentUser = userInfo.isCurrentAccount();
        if (isCurrentUser) {
            // The current account gets the login avatar; any other account gets a buddy avatar
            // from its id, cast to int, and its nickname.
            avatarView.loadLoginAvatar(false, this.userInfo);
        } else {
            avatarView.loadBuddyAvatar((int) this.userInfo.getUserId(), this.userInfo.getNick(), false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(com.im.R.color.transparent);
        setContentView(com.im.R.layout.dialog_av_call_join_meeting);
        // Touching outside does not close the dialog; leaving goes through cancel, which also
        // closes the float controller's join dialog.
        setCanceledOnTouchOutside(false);
        //设置窗口摆放的位置
        getWindow().setGravity(Gravity.BOTTOM);
        setupViews();
    }

    public void setAvatarClickListener(View.OnClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public interface JoinSuccessListener {

        void onSuccess();
    }
}
