/*
 * Shows the status text of a group invite token and keeps it current with the server clock.
 * setInviteToken stores the token and renders it; a message looped on a main-thread handler
 * re-renders it about once a second while the view is attached and the self timer is on, and
 * updateDynamicText lets callers push a server time instead. In time-only mode the text is the
 * remaining time or an expired notice and the view hides when empty; otherwise GroupUtils builds a
 * tip from expiry, capacity and use count, without the time once revoked.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.util.GroupUtils;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;

import im.GroupInviteToken;

public class MGroupLinkSubText extends AppCompatTextView {

    private final String tag = MGroupLinkSubText.class.getSimpleName();

    private final long refreshIntervalMs = 1000L;
    private long userId;
    private GroupInviteToken inviteToken;

    /**
     * When false, no refresh loop runs and the text changes only through setInviteToken or
     * updateDynamicText.
     */
    private boolean useSelfTimer = true; // 使用自身定时器每秒刷新

    private boolean onlyShowTime = false;

    private void initUserId() {
        if (isInEditMode()) {
            return;
        }
        // The user id selects the TcpClient whose server time drives the refresh; in the layout
        // editor it stays 0.
        this.userId = CurrentUser.getUserId();
    }

    public MGroupLinkSubText( @NonNull Context context) {
        this(context, null);
    }

    public MGroupLinkSubText( @NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MGroupLinkSubText( @NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    initUserId();
    }

    private void refresh(long currentTimeInServer) {
        updateText(currentTimeInServer);
    }

    private void updateText(long time) {
        if (this.inviteToken == null){
            return;
        }
        String text = "";
        if (onlyShowTime){
            // A non-positive expiry leaves the text empty, which hides the view in this mode.
            if (this.inviteToken.getExpire() > 0){
                if (this.inviteToken.getExpire() <= time){
                    // 到期显示
                    setTextColor(getResources().getColor(R.color.negative));
                    text = getResources().getString(R.string.contact_friend_expired);
                }else {
                    // 在有效期内
                    setTextColor(getResources().getColor(R.color.prompt_text));
                    // The remaining span is expiry minus the given time divided by 1000: expiry
                    // 90000 and time 30000 pass 60 to the formatter.
                    String str =
                            GroupUtils.formatTimeSpanDetailed((this.inviteToken.getExpire() - time) / 1000, true);

                    text = String.format(getResources().getString(R.string.link_time_tip), str);
                }
            }
        }else {
            Pair<Drawable, String> pair = null;
            // A revoked token gets a tip without the time part; only the pair's string is shown
            // and its drawable is ignored.
            if (this.inviteToken.getRevokedTime() == 0){
                pair = GroupUtils.buildJoinLinkTipWithTime(this.inviteToken.getExpire(), time, this.inviteToken.getCapacity(), this.inviteToken.getCount());

            }else {
                pair = GroupUtils.buildJoinLinkTip(this.inviteToken.getCapacity(), this.inviteToken.getCount());
            }
            if (pair != null){
                text = pair.second;
            }
        }
        setText(text);
        // Visibility is managed only in time-only mode; in the other mode an empty text leaves the
        // view visible.
        if (onlyShowTime){
            setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private final int TCREFRESH_TIME_MSG_ID = 1;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == TCREFRESH_TIME_MSG_ID) {
                if (useSelfTimer) {
                    // The next tick is queued before the text update, forming a chain that runs
                    // until useSelfTimer is off or the message is removed on detach.
                    handler.sendEmptyMessageDelayed(TCREFRESH_TIME_MSG_ID, 1000L);
                }
                long currentTimeInServer =
                        TcpClient.getInstance(MGroupLinkSubText.this.userId).getServerTime();
                updateText(currentTimeInServer);
            }
        }
    };

    public GroupInviteToken getInviteToken() {
        return inviteToken;
    }

    public void updateDynamicText(long currentTimeInServer) {
        if (inviteToken == null) {
            LogUtils.error(tag, "updateDynamicText: error inviteToken == null");
            return;
        }
        // Calls from other threads are handed to the main thread, where the text view must be
        // updated.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ApplicationUtil.runOnMain(() -> {
                refresh(currentTimeInServer);
            });
            return;
        }
        updateText(currentTimeInServer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the refresh chain on reattach, since onDetachedFromWindow removed it;
        // hasMessages keeps a second chain from starting.
        if (useSelfTimer) {
            if (!handler.hasMessages(TCREFRESH_TIME_MSG_ID)) {
                handler.sendEmptyMessage(TCREFRESH_TIME_MSG_ID);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(TCREFRESH_TIME_MSG_ID);
    }

    public void setInviteToken(GroupInviteToken inviteToken) {
        this.inviteToken = inviteToken;
        if (inviteToken != null) {
            // The timer starts only for tokens that are not revoked; its first tick comes after
            // refreshIntervalMs, while the text is rendered at once below.
            if (inviteToken.getRevokedTime() == 0) {
                if (useSelfTimer) {
                    if (!handler.hasMessages(TCREFRESH_TIME_MSG_ID)) {
                        handler.sendEmptyMessageDelayed(TCREFRESH_TIME_MSG_ID,
                                refreshIntervalMs);
                    }
                }
            }
            updateDynamicText(TcpClient.getInstance(this.userId).getServerTime());
        }
    }

    public void setOnlyShowTime(boolean onlyShowTime){
        this.onlyShowTime = onlyShowTime;
    }

    public void setUseSelfTimer(boolean useSelfTimer) {
        this.useSelfTimer = useSelfTimer;
        // Removing queued ticks stops the current chain; turning the timer on starts a fresh one
        // after refreshIntervalMs.
        handler.removeMessages(TCREFRESH_TIME_MSG_ID);
        if (useSelfTimer) {
            if (!handler.hasMessages(TCREFRESH_TIME_MSG_ID)) {
                handler.sendEmptyMessageDelayed(TCREFRESH_TIME_MSG_ID,
                        refreshIntervalMs);
            }
        }
    }
}
