/*
 * Text view that, when its autoRefresh attribute is set, shows a connection status message while
 * the current user's TCP client is waiting or connecting, and the connected text otherwise.
 * Attaching captures the connected text, shows the current state and subscribes to TCP UI state
 * change events under a tag unique to this instance; detaching unsubscribes and restores the
 * connected text.
 */
package com.im.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.CallSuper;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;

/**
 * 可监听Connect状态的TextView
 */
public class ConnectStatusTextView extends EmojiAppCompatTextView {
    private boolean autoRefresh;
    protected String statusTag;
    protected CharSequence connectedText;

    public ConnectStatusTextView(Context context) {
        this(context, null);
    }

    public ConnectStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ConnectStatusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        // Class name plus identity hash keeps each instance's subscription separate, so
        // unsubscribing one view leaves others on the same event.
        statusTag = getClass().getSimpleName() + hashCode();
        TypedArray typedArray = null;
        try {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ConnectStatusTextView);
            // Index 0 of the ConnectStatusTextView styleable, defaulting to false; when false,
            // attaching and detaching do nothing extra.
            autoRefresh = typedArray.getBoolean(0, false);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (typedArray != null) typedArray.recycle();
        }
    }

    /**
     * @return 正常状态的textView的值
     */
    public CharSequence getNormalTip() {
        return connectedText;
    }

    /**
     * Returns true with a status string for waitConnect and connecting, and false with the
     * connected text for every other state, so callers can tell a status message from the normal
     * text.
     */
    public Pair<Boolean, CharSequence> getStateTip() {
        CharSequence tips;
        boolean isStateTip = true;
        final TcpClient.UIDisplayState uiState = TcpClient.getInstance(CurrentUser.getUserId()).getUiState();
        switch (uiState) {
            case waitConnect:
                tips = ApplicationUtil.getResources2().getString(R.string.str_net_wait_connect);
                break;
            case connecting:
                tips = ApplicationUtil.getResources2().getString(R.string.msg_updating);
                break;
            default:
                tips = getNormalTip();
                isStateTip = false;
                break;
        }
        return Pair.create(isStateTip, tips);
    }

    @CallSuper
    protected void registerStateListener() {
        if (!autoRefresh) return;
        // The current text is taken as the connected text only when none was set, and this must
        // run before refreshStateTip overwrites the text with a status message.
        connectedText = TextUtils.isEmpty(connectedText) ? getText() : connectedText;
        refreshStateTip();
        EventBus.getInstance()
                .subscribe("TCP-UI_ST_CHANGE", statusTag, false, new EventBus.EventCallback() {
                    @Override
                    public void onEvent(EventBus.Event event) throws InterruptedException {
                        // Events carry a user id in the delay field; changes for other users are
                        // ignored.
                        if (event.delay != CurrentUser.getUserId()) return;
                        refreshStateTip();
                    }

                    @Override
                    public void onObserverException(String s) {
                        refreshStateTip();
                    }
                });
    }

    @CallSuper
    public void unregisterStateListener() {
        if (!autoRefresh) return;
        EventBus.getInstance()
                .unsubscribe("TCP-UI_ST_CHANGE", statusTag);
        // Puts back the connected text so a detached view does not keep showing a status message.
        setText(connectedText);
    }

    public void refreshStateTip() {
        setText(getStateTip().second);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerStateListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterStateListener();
    }

    /**
     * Resolves the string and passes it to the CharSequence overload, which also refreshes the
     * shown text.
     */
    public void setConnectedText(int textId) {
        this.connectedText = getResources().getString(textId);
        setConnectedText(connectedText);
    }

    public void setConnectedText(CharSequence connectedText) {
        this.connectedText = connectedText;
        refreshStateTip();
    }
}
