package com.im.chat.call.views.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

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
    private final CallAnswerEventListener eventListener = new CallAnswerEventListener(this);

    public CallAnswerMiniView(Context context, String meetingId, long senderId) {
        super(context, 0);
        this.meetingId = meetingId;
        this.senderId = senderId;
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setText(R.string.av_call_incoming_call);
        addView(label);
        setCardBackgroundColor(Color.BLACK);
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getInstance().subscribe("meeting_call_kicked", logTag, false, eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unsubscribe("meeting_call_kicked", logTag);
    }
}
