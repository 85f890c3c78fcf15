/*
 * Span for a numbered index that reports its position to the host view when tapped, and takes its
 * color from the conversation theme for the given colorType.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.helper.ChatThemeUtils;

public class IndexSpan extends ClickableSpan implements SpanClickListener {

    public interface PositionListener {

        /**
         * 设置序号所选
         */
        void onPositionSelected(int position);

    }

    private final int colorType;
    private final int position;

    public IndexSpan(int colorType, int position) {
        this.colorType = colorType;
        this.position = position;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Only host views that implement PositionListener receive the position; for any other view
        // the tap does nothing.
        if (!(widget instanceof PositionListener)) {
            return;
        }
        ((PositionListener) widget).onPositionSelected(position);
    }

    @Override
    public boolean onLongClick(@NonNull View widget) {
        // The long press is not consumed.
        return false;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ChatThemeUtils.getConversationColor(colorType));
    }
}
