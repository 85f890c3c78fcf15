package com.im.chat.call.views.floatwindow;

import android.content.Context;
import android.text.TextUtils;

import com.im.R;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.ui.CallWaitingActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.zenlenix.utils.EventBus;

/**
 * The floating card shown while the user waits to be admitted to a meeting. Tapping it brings the
 * waiting screen back; being removed from the meeting closes it.
 */
public class AVCallWaitingMiniView extends BaseCallMiniView {
    private final String meetingId;

    public AVCallWaitingMiniView(Context context, String meetingId) {
        super(context, 0);
        this.meetingId = meetingId;
        showMeetingCard(R.string.av_call_waiting_admission);
        kickedListener = new AVCallWaitingEventListener(this);
        setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(android.view.View v) {
                CallWaitingActivity.start(getContext(), AVCallWaitingMiniView.this.meetingId);
                CallFloatController.getInstance().closeWaitingMiniFloatWindow(AVCallWaitingMiniView.this.meetingId);
            }
        });
    }

    public String getMeetingId() {
        return meetingId;
    }

    /** A removal from this meeting (payload: the meeting id) closes the card. */
    public static void dispatchEvent(AVCallWaitingMiniView view, EventBus.Event event) {
        if (event != null && TextUtils.equals((CharSequence) event.payload, view.meetingId))
            view.post(() -> CallFloatController.getInstance().closeWaitingMiniFloatWindow(view.meetingId));
    }
}
