/*
 * Shows a fixed unknown-message-type prompt, inset 15dp from the left. setObject attaches the text
 * view only when the message carries an inner message, and reset removes it again. The cell
 * ignores long-click listeners, never matches data, never reports ready, and offers neither reply
 * nor selection.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.common.utils.DisplayUtils;

/**
 * 不支持的消息类型的Cell显示。
 */
public class ChatInvalidCell extends BaseLayout implements ChatCell<UIPreHandledMessage> {

    private TextView messageView;

    public ChatInvalidCell(@NonNull Context context) {
        super(context);
        messageView = new TextView(context);
        messageView.setTextAppearance(context, R.style.title_font_prompt_12);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (messageView != null && messageView.getVisibility() != GONE) {
            int l = DisplayUtils.dpToPx(15.0F);
            messageView.layout(l, 0,
                    l + messageView.getMeasuredWidth(),
                    messageView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (messageView != null && messageView.getVisibility() != GONE) {
            // The text view is measured with the parent's specs directly, and the cell takes its
            // own size from those same specs.
            measureChild(messageView, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredSizeFromSpecs(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void reset() {
        // Removing the child lets setObject add it again on the next bind, since addView throws
        // while the child still has a parent.
        removeAllViews();
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener listener) {

    }

    @Override
    public void setObject(@NonNull UIPreHandledMessage message) {
        // Without an inner message nothing is attached, so the cell stays empty.
        if (message.message == null) return;
        String tip = getResources().getString(R.string.unknown_msg_type);
        messageView.setText(tip);
        addView(messageView);
    }

    @Override
    public boolean matches(UIPreHandledMessage data) {
        // Always false for any data, as is isReady below.
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isAvatarShown() {
        return true;
    }

    @Override
    public int getType() {
        return 20;
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public boolean isReplyable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
