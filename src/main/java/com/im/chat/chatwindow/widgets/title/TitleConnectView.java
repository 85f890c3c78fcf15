/*
 * A one-line, initially invisible caption for the current user's TCP connection state. Every
 * attach and every TCP-UI_ST_CHANGE event calls refreshState, which reads the client's UI state
 * and maps it to text; detach drops the subscription by the per-instance key.
 */
package com.im.chat.chatwindow.widgets.title;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;

@SuppressLint("AppCompatCustomView")
public class TitleConnectView extends TextView {

    private PriorityViewProvider listener;

    private final String observerKey = TitleConnectView.class.getSimpleName() + hashCode();

    public TitleConnectView(Context context, PriorityViewProvider listener) {
        super(context);
        this.listener = listener;
        initView();
    }

    private void initView() {

        Context context = getContext();

        setGravity(Gravity.CENTER);
        setTextAppearance(context, R.style.title_font_prompt_12);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setVisibility(INVISIBLE);

    }

    /**
     * Starts from the waiting text, which any state other than connecting or connected keeps;
     * connected empties the caption.
     */
    private void updateState() {
        String text = ApplicationUtil.getResources2().getString(R.string.str_net_wait_connect);
        TcpClient.UIDisplayState state = TcpClient.getInstance(CurrentUser.getUserId()).getUiState();
        switch (state) {
            case connecting:
                text = ApplicationUtil.getResources2().getString(R.string.str_net_connecting);
                break;
            case connected:
                text = "";
                break;
            default:
                break;
        }
        setText(text);
    }

    private void refreshState() {
        if (listener != null) {
            listener.getPriorityView();
        }
        updateState();
    }


    /**
     * Connecting also counts as disconnected, since only the connected state returns false.
     */
    public boolean isDisconnected() {
        return TcpClient.getInstance(CurrentUser.getUserId()).getUiState() != TcpClient.UIDisplayState.connected;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshState();
        // The payload is ignored: any change, and any observer error, triggers a fresh read of the
        // state.
        EventBus.getInstance().subscribe("TCP-UI_ST_CHANGE", observerKey, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                refreshState();
            }

            @Override
            public void onObserverException(String msg) {
                refreshState();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same topic and key as the subscription, so the callback stops after detach.
        EventBus.getInstance().unsubscribe("TCP-UI_ST_CHANGE", observerKey);

    }
}
