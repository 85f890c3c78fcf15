/*
 * Tracks a press on a text Layout, finds the clickable span under the finger, highlights it, and
 * fires its click or long-click. The owner sets the layout, offset and view before handleDown.
 * handleDown stores the text and the spans it hit. handleUp or handleLongPress then dispatch to
 * the first span and call reset, which removes the highlight and drops the view.
 */
package com.im.chat.chatwindow.helper;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.widgets.span.SpanClickListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.main.CurrentUser;

public class SpanTouchHelper {
    /**
     * Horizontal and vertical position of the layout inside the touched view; handleDown subtracts
     * them from the touch coordinates before hit-testing.
     */
    private int offsetX;

    private int offsetY;

    protected Layout layout;
    private ClickableSpan[] spans;

    private BackgroundColorSpan highlight;
    private View view;
    private Spannable text;
    private final int highlightColor;

    public SpanTouchHelper(Layout l, boolean forEdit) {
        this.layout = l;
        // In night mode for editing, a fixed translucent white is used. Otherwise the conversation
        // color keeps its RGB while its alpha is masked with 0x33, so an opaque color gets alpha
        // 0x33 and a transparent one stays transparent.
        if (ChatThemeUtils.isNightMode((int) CurrentUser.getUserId()) && forEdit) {
            highlightColor = 0x33ffffff;
        } else {
            highlightColor = ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()) & 0x33ffffff;
        }
    }

    private void highlightSpan() {
        if (text == null || spans == null || spans.length == 0) {
            return;
        }
        try {
            // Only the first clickable span at the touch offset is highlighted. Emoji render spans
            // inside its range are marked pressed so they draw in the pressed state too.
            ClickableSpan span = spans[0];
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            EmojiUtils2.EmojiRenderSpan[] subSpans = text.getSpans(start, end, EmojiUtils2.EmojiRenderSpan.class);
            setSpansPressed(subSpans, true);
            highlight = new BackgroundColorSpan(highlightColor);
            text.setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.invalidate();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void setSpansPressed(EmojiUtils2.EmojiRenderSpan[] spans, boolean pressed) {
        if (spans == null) {
            return;
        }
        for (EmojiUtils2.EmojiRenderSpan span : spans) {
            span.setPressed(pressed);
        }
    }

    private void clearHighlight() {
        if (text == null || highlight == null) {
            return;
        }
        // The range is read from the highlight span itself, so the matching emoji spans are
        // released even after reset has already cleared spans.
        int start = text.getSpanStart(highlight);
        int end = text.getSpanEnd(highlight);
        EmojiUtils2.EmojiRenderSpan[] subSpans = text.getSpans(start, end, EmojiUtils2.EmojiRenderSpan.class);
        setSpansPressed(subSpans, false);
        text.removeSpan(highlight);
        view.invalidate();
        highlight = null;
    }

    public void reset() {
        // clearHighlight must run before view is nulled, because it invalidates the view.
        spans = null;
        clearHighlight();
        view = null;
    }

    /**
     * 手指落下时的动作
     */
    public boolean handleDown(float x, float y, int action) {
        if (layout == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN && x < (offsetX + layout.getWidth())) {
            y -= offsetY;
            if (y < 0) {
                return false;
            }
            int line = layout.getLineForVertical((int) y);
            float lineWidth = layout.getLineWidth(line);
            x -= offsetX;
            if (lineWidth < x) {
                return false;
            }
            int off = layout.getOffsetForHorizontal(line, x);
            if (layout.getText() instanceof Spannable) {
                text = (Spannable) layout.getText();
                // A zero-width query at off returns the spans covering that character position;
                // they stay stored for handleUp and handleLongPress.
                spans = text.getSpans(off, off, ClickableSpan.class);
                if (spans != null && spans.length > 0) {
                    highlightSpan();
                    return true;
                }
            }
        }
        return false;
    }

    public void setLayout(@NonNull Layout layout) {
        this.layout = layout;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setView(@NonNull View view) {
        this.view = view;
    }

    public boolean handleUp(MotionEvent event) {
        // A missing highlight means the preceding down did not hit a span, so the up event is not
        // consumed.
        if (highlight == null || spans == null || spans.length == 0) {
            return false;
        }
        ClickableSpan span = spans[0];
        span.onClick(this.view);
        reset();
        return true;
    }


    public boolean handleLongPress() {
        if (highlight == null || spans == null || spans.length == 0) {
            return false;
        }
        ClickableSpan span = spans[0];
        boolean res = false;
        // Spans that are not SpanClickListener get no long-click and yield false, but the press
        // state is still reset.
        if (span instanceof SpanClickListener) {
            res = ((SpanClickListener) span).onLongClick(this.view);
        }
        reset();
        return res;
    }
}
