package com.im.chat.call.views.floatwindow;

import android.content.Context;
import android.text.TextUtils;

import com.im.R;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.ui.CallAnswerActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.zenlenix.utils.EventBus;

/**
 * The small floating card of an incoming call. Tapping it opens the answer screen; being removed
 * from the meeting closes it.
 */
public class CallAnswerMiniView extends BaseCallMiniView {
    private final String meetingId;
    private final long senderId;

    public CallAnswerMiniView(Context context, String meetingId, long senderId) {
        super(context, 0);
        this.meetingId = meetingId;
        this.senderId = senderId;
        showMeetingCard(R.string.av_call_incoming_call);
        kickedListener = new CallAnswerEventListener(this);
        setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(android.view.View v) {
                CallAnswerActivity.start(getContext(), CallAnswerMiniView.this.meetingId);
                CallFloatController.getInstance().closeAnswerMiniFloatWindow(CallAnswerMiniView.this.meetingId);
            }
        });
    }

    public String getMeetingId() {
        return meetingId;
    }

    public long getSenderId() {
        return senderId;
    }

    /** A removal from this meeting (payload: the meeting id) closes the card. */
    public static void dispatchEvent(CallAnswerMiniView view, EventBus.Event event) {
        if (event != null && TextUtils.equals((CharSequence) event.payload, view.meetingId))
            view.post(() -> CallFloatController.getInstance().closeAnswerMiniFloatWindow(view.meetingId));
    }
}
