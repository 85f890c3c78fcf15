/*
 * Shows a self-destruct countdown that keeps itself up to date. bindModel stores a TtlInfo and
 * clears the expired flag, then calls refresh. refresh picks one of three displays: hidden text, a
 * static full ttl, or a live countdown. The live countdown reposts the single ticker Runnable
 * until the time runs out. Attaching to a window resumes the countdown and detaching stops it.
 * Call setDelegate before the time runs out, or that model's single onExpired call is lost.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;
import com.zenlenix.utils.ApplicationUtil;

/**
 * Self-destruct badge: the ttl clock and the time left. A model whose trigger time is set counts
 * down against server time, spins the clock and tells the delegate once the time is up. A model
 * without a trigger time shows the whole ttl; a ttl of -1 or less shows the clock alone.
 */
public class ChatTtlView extends LinearLayout {

    public interface ExpireListener {
        void onExpired();
    }

    /**
     * ttl is in seconds, triggerTime in server milliseconds (0 = countdown not started).
     */
    public static class TtlInfo {
        private final String dialogId;
        private final long msgServerId;
        private final int ttl;
        private final long triggerTime;
        private final int msgType;

        public TtlInfo(int ttl) {
            // triggerTime stays 0, so this model never counts down: it shows the full ttl, or
            // nothing when ttl is negative.
            this(null, 0L, ttl, 0L, 0);
        }

        public TtlInfo(String dialogId, long msgServerId, int ttl, long triggerTime, int msgType) {
            this.dialogId = dialogId;
            this.msgServerId = msgServerId;
            this.ttl = ttl;
            this.triggerTime = triggerTime;
            this.msgType = msgType;
        }

        public String getDialogId() {
            return dialogId;
        }

        public long getMsgServerId() {
            return msgServerId;
        }

        public int getTtl() {
            return ttl;
        }

        public long getTriggerTime() {
            return triggerTime;
        }

        public int getMsgType() {
            return msgType;
        }
    }

    private final ChatTtlClockView clockView;
    private final TextView timeText;
    private TtlInfo mAttachModel;
    private ExpireListener delegate;
    /**
     * Makes onExpired fire at most once per bound model. Only bindModel clears it, so later ticks
     * or a reattach after expiry do not call the delegate again, even if no delegate was set when
     * the time ran out.
     */
    private boolean expired;

    /**
     * The same instance is posted and removed, which is what lets removeCallbacks cancel a pending
     * tick.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public ChatTtlView(Context context) {
        this(context, false);
    }

    public ChatTtlView(Context context, boolean simple) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        clockView = new ChatTtlClockView(context, simple);
        addView(clockView, new LayoutParams(BaseLayout.getDp16(), BaseLayout.getDp16()));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeText.setSingleLine(true);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = BaseLayout.getDp4();
        addView(timeText, textParams);
    }

    public void setDelegate(ExpireListener delegate) {
        this.delegate = delegate;
    }

    public TtlInfo getmAttachModel() {
        return mAttachModel;
    }

    /**
     * Clearing expired here lets a newly bound model report its own expiry.
     */
    public void bindModel(TtlInfo model) {
        mAttachModel = model;
        expired = false;
        refresh();
    }

    private void refresh() {
        // Every path (bind, attach, the tick itself) comes through here, so removing first leaves
        // at most one tick pending.
        removeCallbacks(ticker);
        TtlInfo model = mAttachModel;
        if (model == null || model.getTtl() < 0) {
            clockView.stopSpin();
            timeText.setText("");
            timeText.setVisibility(View.GONE);
            return;
        }
        timeText.setVisibility(View.VISIBLE);
        if (model.getTriggerTime() <= 0L) {
            clockView.stopSpin();
            timeText.setText(formatSeconds(model.getTtl()));
            return;
        }
        // Server time is used because triggerTime is a server timestamp; the device clock could
        // differ.
        long now = TcpClient.getInstance(CurrentUser.getUserId()).getServerTime();
        // Example: ttl 10 s, triggerTime 100 000, now 103 400 gives 10 000 − 3 400 = 6 600 ms
        // left.
        long leftMs = model.getTtl() * 1000L - (now - model.getTriggerTime());
        if (leftMs <= 0L) {
            clockView.stopSpin();
            timeText.setText(formatSeconds(0));
            if (!expired) {
                expired = true;
                if (delegate != null) {
                    delegate.onExpired();
                }
            }
            return;
        }
        // The guard keeps each tick from calling startSpin again while the clock already spins.
        if (!clockView.isSpinning()) {
            clockView.startSpin();
        }
        // Rounds up: 6 600 ms shows 7 s and 1 ms shows 1 s, so "0" appears only in the expired
        // branch.
        timeText.setText(formatSeconds((int) ((leftMs + 999L) / 1000L)));
        // The next tick lands on the next whole second of the remaining time.
        long delay = leftMs % 1000L;
        // With 6 600 ms left the next tick comes after 600 ms. An exact multiple such as 6 000
        // gives remainder 0 and waits a full second instead of posting with no delay.
        postDelayed(ticker, delay > 0L ? delay : 1000L);
    }

    /**
     * One unit, the largest that fits: 90 000 s gives "1d", 5 400 s "1h", 90 s "1min", 30 s "30s".
     */
    private static String formatSeconds(int seconds) {
        // Integer division truncates: 7 199 s shows as 1 hour.
        if (seconds >= 86400) {
            return seconds / 86400 + ApplicationUtil.getResString(R.string.base_time_day);
        } else if (seconds >= 3600) {
            return seconds / 3600 + ApplicationUtil.getResString(R.string.base_time_hour);
        } else if (seconds >= 60) {
            return seconds / 60 + ApplicationUtil.getResString(R.string.base_time_min);
        }
        return seconds + ApplicationUtil.getResString(R.string.base_time_s);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts ticks cancelled on detach; if the time ran out meanwhile, onExpired fires now
        // unless it already did.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the ticking and spin stop; model and expired flag are kept for a later attach.
        removeCallbacks(ticker);
        clockView.stopSpin();
        super.onDetachedFromWindow();
    }
}
