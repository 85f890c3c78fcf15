/*
 * Text view whose clickable spans can be tapped without also firing the view's own click or long
 * click. A shared ActionLinkMovementMethod handles the touches: on down over a span it selects it,
 * on an up within 200 ms it calls the span's onClick, and either way it sets the view's linkHit
 * flag. onTouchEvent clears linkHit before the superclass runs the movement method, so
 * performClick and performLongClick can tell whether the current gesture landed on a link and
 * swallow the click if it did.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.im.common.view.EmojiAppCompatTextView;

public class ActionTextView extends EmojiAppCompatTextView {

    private boolean linkHit;

    public ActionTextView(Context context) {
        super(context);

        setMovementMethod(ActionLinkMovementMethod.getInstance());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is reset on every event so a link hit from an earlier gesture cannot block
        // later clicks; the movement method sets it again during super.onTouchEvent.
        linkHit = false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (!linkHit) {
            // Exceptions from the superclass click are swallowed, and the method then returns true
            // as though the click was handled.
            try {
                return super.performClick();
            } catch (Exception ignore) { }
        }

        return true;
    }

    @Override
    public boolean performLongClick() {
        if (!linkHit) {
            try {
                return super.performLongClick();
            } catch (Exception ignore) { }
        }

        return true;
    }

    /**
     * Unlike the direct field write in the movement method, this also turns clickable and
     * long-clickable off while a link is hit.
     */
    public void setLinkHit(boolean linkHit) {
        this.linkHit = linkHit;
        setLongClickable(!linkHit);
        setClickable(!linkHit);
    }

    public static class ActionLinkMovementMethod extends LinkMovementMethod {
        /**
         * These fields live on the single shared instance, so press state is tracked for one
         * gesture at a time across all views using it.
         */
        private ClickableSpan[] pressedSpans;
        private boolean touchCanceled;
        private long downTime;

        private static ActionLinkMovementMethod instance;

        /**
         * Created lazily on first use and then reused by every ActionTextView.
         */
        public static ActionLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new ActionLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // After a link tap or an over-long press, the rest of the gesture goes straight to the
            // default LinkMovementMethod until the next down event.
            if (touchCanceled && action != MotionEvent.ACTION_DOWN) {
                return super.onTouchEvent(widget, buffer, event);
            }

            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_DOWN: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        touchCanceled = false;
                    }
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Touch coordinates are moved into layout space by removing the total padding
                    // and adding the scroll, and then mapped to a line and a character offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Spans covering the touched offset are collected, and only the first one is
                    // selected or clicked.
                    pressedSpans = buffer.getSpans(off, off, ClickableSpan.class);
                    if (pressedSpans.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            // A span counts as tapped only if the up comes within 200 ms of the
                            // down; in both cases the selection is cleared and the rest of the
                            // gesture is ignored.
                            if (System.currentTimeMillis() - downTime < 200) {
                                pressedSpans[0].onClick(widget);
                            }
                            Selection.removeSelection(buffer);
                            touchCanceled = true;
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer, buffer.getSpanStart(pressedSpans[0]), buffer.getSpanEnd(pressedSpans[0]));
                            downTime = System.currentTimeMillis();
                        }
                        if (widget instanceof ActionTextView) {
                            ((ActionTextView) widget).linkHit = true;
                        }
                        return true;
                    }
                    // Off any span, the selection is cleared and the default link handling runs.
                    Selection.removeSelection(buffer);
                    return super.onTouchEvent(widget, buffer, event);
                }
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL: {
                    // a press held longer than a tap no longer counts as a link click
                    if (pressedSpans != null && pressedSpans.length > 0 && !touchCanceled) {
                        if (System.currentTimeMillis() - downTime > 200) {
                            pressedSpans = null;
                            touchCanceled = true;
                            Selection.removeSelection(buffer);
                        }
                    }
                    // Move and cancel events are always consumed here and never reach the default
                    // handling.
                    return true;
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        }

    }
}
