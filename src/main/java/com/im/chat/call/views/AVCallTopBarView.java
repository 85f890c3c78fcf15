/*
 * A white call bar for one conversation that shows how many people are in calls and opens the
 * group call screen when tapped. It starts hidden; refreshes are debounced on the title view, then
 * the meeting service is asked for the dialog's meetings and `applyRoomInfos` counts attendees and
 * shows or hides the bar. While attached it listens on the `EventBus` for meeting updates, leaving
 * the group and group info changes. Separately, a group lookup on the meeting service closes the
 * bar when the group's type is not 0, and `markClosed` keeps it hidden through later refreshes.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.CallGroupActivity;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.common.view.tintview.TintImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.LayoutHelper;

import java.util.List;

public class AVCallTopBarView extends FrameLayout {

    private static final String debugTag = "CALL_DEBUG_TAG_" + AVCallTopBarView.class.getSimpleName();
    private final long userId = CurrentUser.getUserId();
    private final TextView titleView;
    private final String dialogId;
    private String groupId;
    private boolean closed = false;
    /**
     * Built lazily by `getFingerPrint`, then reused as the key for every subscribe and
     * unsubscribe, so both sides must use this same string.
     */
    private String fingerPrint;
    /**
     * One shared `Runnable` instance so `removeCallbacks` in `scheduleRefresh` can cancel a
     * refresh that is still pending.
     */
    private final Runnable refreshRunnable = this::queryRoomInfo;
    private List<RoomInfo> roomInfoList;
    //true 表示可以点击进入群视图，false 表示不可以点击进入群视图, 默认点击可以进入群视图.
    private boolean direction = true;
    private final EventBus.EventCallback eventListener = new TopBarEventObserver(this);

    public AVCallTopBarView(Context context, Conversation conversation) {
        super(context);
        this.dialogId = conversation.getNormalizedDialogId();
        // The group id is the string form of the conversation's `getReadTime()` value; it is
        // compared with incoming group ids and passed to the group call screen.
        this.groupId = "" + conversation.getReadTime();
        setBackgroundColor(getResources().getColor(R.color.white));
        AppCompatImageView iconView = new TintImageView(getContext());
        iconView.setImageResource(R.drawable.av_call_phone);
        addView(iconView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getInstance().getResources().getDimension(R.dimen.sp_14));
        titleView.setTextColor(getResources().getColor(R.color.color_ff333333_ffffffff));
        // Start margin 52 puts the title after the phone icon, whose start margin is 16.
        addView(titleView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 52, 0, 0, 0));
        ImageView arrowIconView = new ImageView(getContext());
        arrowIconView.setImageResource(R.drawable.common_right_arrow);
        addView(arrowIconView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        setOnClickListener(this::onTopBarClick);
        // The bar is hidden right away; it becomes visible only when a refresh returns a non-empty
        // meeting list.
        scheduleRefresh();
        setVisibility(GONE);
        checkGroupType();//检查这个群是否被提升成了高级群
    }

    private void checkGroupType() {
        // `checkGroupStatus` runs through the meeting service's post, and any resulting UI change
        // is posted back through the main handler.
        CallManager.getInstance().postToMeetingService(this::checkGroupStatus);
    }

    private String getFingerPrint() {
        if (TextUtils.isEmpty(fingerPrint)) {
            // User id, class name and `hashCode()` give each view instance its own subscription
            // key.
            fingerPrint = userId + AVCallTopBarView.class.getSimpleName() + hashCode();
        }
        return fingerPrint;
    }

    /**
     * `closed` makes `applyRoomInfos` hide the bar even when meetings exist, until attach or
     * detach resets it.
     */
    private void markClosed() {
        this.closed = true;
        setVisibility(GONE);
    }

    private void checkGroupStatus() {
        IMTeam group = GroupManager.getInstance().getGroup(userId, TeamUtils.parseGroupId(dialogId));
        // A null group keeps the bar; a group type of 0 is the only type that keeps it open.
        if (group != null && group.getGroupType() != 0) {
            CallFloatController.getInstance().postToMainHandler(this::markClosed);
        }
    }

    void dispatchEvent(EventBus.Event event) {
        // `String.valueOf` turns a null target into "null", which matches no case, so a null
        // target cannot make the `switch` throw.
        switch (String.valueOf(event.target)) {
            case "EVENT_ACTIVE_MEETING_UPDATED":
                scheduleRefresh();
                break;
            case "GROUP-PUSH-LEAVED":
                markClosed();
                break;
            case "GROUP-UPDATE-GROUP-INFO":
                // The payload is cast without a check, so this event must carry an `IMTeam` or
                // null.
                IMTeam group = (IMTeam) event.payload;
                if (group != null && TextUtils.equals(group.getId(), groupId) &&
                        group.getGroupType() != 0) {//如果当前群已经升级为增强群，则移除topbar。
                    markClosed();
                }
                break;
        }
    }

    private void onTopBarClick(View view) {
        //如果不允许进入群视图，则单击事件不做任何响应.
        if (direction) {
            // The extras hand the dialog id and group id to `CallGroupActivity`.
            getContext().startActivity(new Intent(getContext(), CallGroupActivity.class).putExtra("extra_dialog_id", dialogId).putExtra("extra_group_id", groupId));
        }
    }

    private void applyRoomInfos(List<RoomInfo> roomInfoList) {
        this.roomInfoList = roomInfoList;
        LogUtils.debug(debugTag, " updateActual mClosed = " + closed + " mRoomInfoList = " + this.roomInfoList);
        // A closed bar, a null list or an empty list all clear the title and hide the bar, then
        // stop before counting.
        if (closed || this.roomInfoList == null || this.roomInfoList.isEmpty()) {
            titleView.setText("");
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Counts attendees, not meetings. Example: two meetings with 3 and 1 attendees at least
        // `CALLING`, plus one below it, give `onGoingCalls` 4 and `totalCalls` 2.
        int onGoingCalls = 0;
        int totalCalls = this.roomInfoList.size();
        for (RoomInfo meeting : this.roomInfoList) {
            List<Attendee> attendees = meeting.getAttendees();
            // Null attendee lists and null entries are skipped rather than counted.
            if (attendees != null) {
                for (Attendee attendee : attendees) {
                    if (attendee != null) {
                        if (attendee.isAtLeast(Attendee.Status.CALLING)) {
                            onGoingCalls++;
                        }
                    }
                }
            }
        }

        titleView.setText(getResources().getString(R.string.av_call_topbar_title, onGoingCalls, totalCalls));

    }

    private void scheduleRefresh() {
        // Removing before posting collapses a burst of calls within 100 ms into a single query.
        titleView.removeCallbacks(refreshRunnable);
        titleView.postDelayed(refreshRunnable, 100L);
    }

    private void queryRoomInfo() {
        // The result is delivered to `applyRoomInfos`, which stores the list and updates the
        // title.
        CallManager.getInstance().getMeetingService().getMeetingsByDialogId(userId, dialogId, false, this::applyRoomInfos);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching clears a previous close, so a bar closed earlier can show again on the next
        // refresh.
        closed = false;
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", getFingerPrint(), false, eventListener);
        EventBus.getInstance().subscribe("GROUP-UPDATE-GROUP-INFO", getFingerPrint(), false, eventListener);
        EventBus.getInstance().subscribe("EVENT_ACTIVE_MEETING_UPDATED", getFingerPrint(), false, eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.closed = false;
        // Unsubscribing with the same fingerprint used in `onAttachedToWindow` stops events for a
        // detached view.
        EventBus.getInstance().unsubscribe("GROUP-PUSH-LEAVED", getFingerPrint());
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-GROUP-INFO", getFingerPrint());
        EventBus.getInstance().unsubscribe("EVENT_ACTIVE_MEETING_UPDATED", getFingerPrint());
    }

    /**
     * When set to false, taps on the bar do nothing.
     */
    public void setDirection(boolean direction) {
        this.direction = direction;
    }
}
