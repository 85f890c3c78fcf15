/*
 * Draws a text message that has already been laid out, and turns touches on interactive spans into
 * click and long-press actions. setObject tags a SpanTouchView child with the bound message and
 * adds it. Once needsMeasure finds that the tag matches and thumbState is at least 1, onMeasure
 * sizes the child exactly from the message's layoutWidth and loadProgress; otherwise it passes
 * fixed exact specs to the base measure. SpanTouchView draws message.textLayout itself. It maps
 * touch points to character offsets with getOffsetAt, highlights the touched span's StyleRange
 * through buildSelectionPath and schedules a delayed long press on the main looper. Releasing on
 * the same offset fires the span's onClick, while moving past touchSlop, moving off the offset or
 * a cancel clears the highlight and the pending long press.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.chatwindow.widgets.span.InteractiveSpan;
import com.dorlalor.im.chat.emoji.refresh.Refreshable;
import com.dorlalor.im.chat.emoji.refresh.ViewEventRegistry;
import com.im.chat.message.constant.MsgTypeEnum;
import com.dorlalor.im.common.sys.DensityUtil;
import com.dorlalor.im.common.utils.DisplayUtils;

public class ChatTextCell extends BaseLayout implements ChatCell<UIPreHandledMessage> {

    private UIPreHandledMessage message;
    private SpanTouchView textView;
    private boolean ready = false;
    /**
     * Cached child size. setObject sets it to 0 so that the next onLayout reads the measured size
     * again.
     */
    private int textWidth;
    private int textHeight;
    /**
     * Reused for every touch; buildSelectionPath fills selectionPath and writes line bounds into
     * selectionBounds.
     */
    private Path selectionPath = new Path();
    private Rect selectionBounds = new Rect();

    @Override
    public boolean isSameContent(UIPreHandledMessage newMessage) {
        return false;
    }

    @Override
    public boolean isCopyable() {
        return true;
    }

    @Override
    public boolean isReplyable() {
        return false;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    public ChatTextCell(Context context) {
        super(context);
        textView = new SpanTouchView(context);
    }

    private boolean needsMeasure() {
        // True when the child is missing or hidden, when its tag is not the same object as the
        // bound message (reference comparison), or when thumbState is below 1.
        return textView == null
                || textView.getVisibility() == GONE
                || textView.getTag() == null
                || !(textView.getTag() instanceof UIPreHandledMessage)
                || message == null
                || textView.getTag() != message
                || message.thumbState < 1;
    }

    @Override
    public int getType() {
        return MsgTypeEnum.text.getValue();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child is placed 15dp from the left at top 0. Its size is cached on the first layout
        // after a bind, so later measures do not change it until setObject runs again. For
        // example, a 200x60 measurement gives bounds (offset, 0, offset+200, 60).
        int offsetWidth = DisplayUtils.dpToPx(15.0F);
        int textViewLeft = offsetWidth;
        int textViewTop = 0;
        if (textWidth <= 0 || textHeight <= 0) {
            textWidth = textView.getMeasuredWidth();
            textHeight = textView.getMeasuredHeight();
        }
        int textViewRight = textViewLeft + textWidth;
        int textViewBottom = textViewTop + textHeight;
        textView.layout(textViewLeft, textViewTop, textViewRight, textViewBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (needsMeasure()) {
            // Fallback: exact specs of a third of the screen width and 42dp go to the base
            // measure.
            int maxWidth = DisplayUtils.getScreenWidth() / 3;
            int specWidth = MeasureSpec.makeMeasureSpec(maxWidth,
                    MeasureSpec.EXACTLY);
            int specHeight = MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(42.0F),
                    MeasureSpec.EXACTLY);
            super.onMeasure(specWidth, specHeight);
        } else {
            if (textView != null && textView.getVisibility() != GONE) {
                // Precomputed size: layoutWidth gives the exact width and loadProgress the exact
                // height of the child.
                int maxWidth = message.layoutWidth;
                int specWidth = MeasureSpec.makeMeasureSpec(maxWidth,
                        MeasureSpec.EXACTLY);
                int specHeight = MeasureSpec.makeMeasureSpec(message.loadProgress,
                        MeasureSpec.EXACTLY);
                measureChild(textView, specWidth, specHeight);

            }
            // The cell takes the parent's spec sizes as they are, whatever the mode.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

    }

    @Override
    public void reset() {
        removeAllViews();
        ready = false;
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener that) {
        OnLongClickListener longClickListenerTemp = v -> that.onLongClick(v);
        setOnLongClickListener(longClickListenerTemp);
        OnClickListener clickListenerTemp = v -> that.onLongClick(v);
        if (textView != null) {
            textView.setOnLongClickListener(longClickListenerTemp);
            textView.setOnClickListener(clickListenerTemp);
            setOnClickListener(clickListenerTemp);
        }
    }

    @Override
    public void setObject(@NonNull UIPreHandledMessage uiPreHandledMessage) {
        // Cleared first, so the cell stays not ready if there is no child view.
        ready = false;
        message = uiPreHandledMessage;
        if (textView == null) {
            return;
        }
        textWidth = 0;
        textHeight = 0;
        // onTouchEvent and needsMeasure both read the bound message from this tag.
        textView.setTag(uiPreHandledMessage);
        addView(textView);
        ready = true;
    }

    /**
     * Maps a touch point to a char index into spannedText, or returns -1 when the point is
     * on no line or past the end of the line's text.
     */
    private int getOffsetAt(UIPreHandledMessage message, int x, int y) {
        if (message == null || message.textLayout == null) {
            return -1;
        }
        Layout layout = message.textLayout;
        CharSequence text = message.spannedText;
        if (text == null) {
            return -1;
        }

        try {
            int currentLine = -1;
            for (int line = 0; line < layout.getLineCount(); line++) {
                int top = layout.getLineTop(line);
                int bottom = layout.getLineBottom(line);
                // The test is strict, so a y value exactly on a line's top or bottom edge matches
                // no line and the method returns -1.
                if (y > top && y < bottom) {
                    currentLine = line;
                    break;
                }
            }
            if (currentLine < 0) {
                return -1;
            }
            int lineStart = layout.getLineStart(currentLine);
            int lineEnd = layout.getLineEnd(currentLine);
            String textString = text.toString();
            String startString = textString.substring(0, lineStart);
            int startStringUnicodeCount = startString.codePointCount(0, startString.length());
            int left = 0;
            textString = textString.substring(lineStart, lineEnd);
            int countTextUnicodeCount = textString.codePointCount(0, textString.length());

            // Walks the line's code points from x = 0, measuring each one alone and adding up the
            // widths. It returns the UTF-16 index where the first code point whose span contains x
            // begins. For example, a line starting at 10 with "ab" of widths 8 and 9 and x = 12
            // misses 0..8, matches 8..17 and returns 10+1 = 11. The right edge is inclusive, so x
            // = 8 still matches the first character.
            for (int offset = 0; offset < countTextUnicodeCount; offset++) {
                int pos = textString.offsetByCodePoints(0, Math.min(countTextUnicodeCount, offset));
                int nextPos = textString.offsetByCodePoints(0, Math.min(countTextUnicodeCount, offset + 1));
                String subString = textString.substring(pos, nextPos);
                int width = (int) layout.getPaint().measureText(subString);
                // 判断字符串的选择区域
                if (x >= left && x <= left + width) {
                    return lineStart + pos;
                }
                left += width;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private boolean buildSelectionPath(UIPreHandledMessage message, int startOffset, int endOffset, Path path) {
        if (message == null || message.textLayout == null || startOffset < 0 || endOffset < 0
                || startOffset > endOffset || path == null) {
            return false;
        }

        Layout layout = message.textLayout;
        CharSequence text = message.spannedText;
        if (text == null) {
            return false;
        }

        try {
            path.reset();
            for (int line = 0; line < layout.getLineCount(); line++) {
                int begin = layout.getLineStart(line);
                int end = layout.getLineEnd(line);
                if (startOffset >= begin && startOffset < end) {
                    layout.getLineBounds(line, selectionBounds);
                    // 测量行首到选区起点的宽度
                    CharSequence subText = text.subSequence(begin, startOffset);
                    int startSize = (int) layout.getPaint().measureText(subText, 0, subText.length());
                    // The start and end are on the same line, so the rectangle spans only the
                    // measured width of the selected text.
                    if (endOffset < end) {
                        subText = text.subSequence(startOffset, endOffset);
                        int size = (int) layout.getPaint().measureText(subText, 0, subText.length());
                        path.addRect(startSize, selectionBounds.top, startSize + size, selectionBounds.bottom, Path.Direction.CW);
                    } else {
                        path.addRect(startSize, selectionBounds.top, selectionBounds.right, selectionBounds.bottom, Path.Direction.CW);
                    }
                } else if (startOffset < begin && endOffset >= end) {
                    layout.getLineBounds(line, selectionBounds);
                    float width = layout.getLineWidth(line);
                    // Fully covered lines are cut back to the width of their text, so the space
                    // after a short line is not highlighted.
                    if (selectionBounds.width() > width) {
                        selectionBounds.right = selectionBounds.left + (int) width;
                    }
                    path.addRect(selectionBounds.left, selectionBounds.top, selectionBounds.right, selectionBounds.bottom, Path.Direction.CW);
                } else if (endOffset >= begin && endOffset < end) {
                    layout.getLineBounds(line, selectionBounds);
                    CharSequence subText = text.subSequence(begin, endOffset);
                    int size = (int) layout.getPaint().measureText(subText, 0, subText.length());
                    path.addRect(selectionBounds.left, selectionBounds.top, size, selectionBounds.bottom, Path.Direction.CW);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private class SpanTouchView extends View implements Refreshable {

        /**
         * Character offset found under ACTION_DOWN, or -1 when the press hit no text; MOVE and UP
         * compare their own offset with it.
         */
        private int pressedOffset = -1;
        /**
         * Screen coordinates at ACTION_DOWN, compared with later raw positions against touchSlop.
         */
        private float downRawX;
        private float downRawY;
        private final int touchSlop = DensityUtil.dpToPx(15.0F);
        /**
         * Set once movement passes touchSlop; after that, MOVE and UP hand the event to the base
         * View handling.
         */
        private boolean moveCancelled;

        private class LongPressRunnable implements Runnable {
            private InteractiveSpan span;
            @Override
            public void run() {
                // Skips when no span is waiting or the view has no window token. Setting
                // longPressed stops the following UP from also firing a click, and clearing span
                // makes each scheduled press fire at most once.
                if (span == null || textView == null || textView.getWindowToken() == null) {
                    return;
                }
                textView.longPressed = true;
                span.onLongClick(ChatTextCell.this);
                span = null;
                // 清除高亮
                if (!highlightPath.isEmpty()) {
                    highlightPath.reset();
                    SpanTouchView.this.postInvalidate();
                }
            }
        }
        private boolean longPressed;
        /**
         * Delay in milliseconds between ACTION_DOWN on a span and its long press.
         */
        private final long longPressDelay = 800;
        private Paint highlightPaint;
        private Path highlightPath;
        private Handler handler;
        private LongPressRunnable longPressRunnable;

        public SpanTouchView(Context context) {
            super(context);
            highlightPaint = new Paint();
            highlightPath = new Path();
            handler = new Handler(Looper.getMainLooper());
            longPressRunnable = new LongPressRunnable();
            // This sets the enclosing cell's ready flag, not a field of this view.
            ready = false;
            // 设置长按时选中区域的颜色
            int color = Color.parseColor("#6633b5e5");
            highlightPaint.setColor(color);
            setLongClickable(true);

            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Drops a pending long press when the view leaves the window, so it cannot
                    // fire on a detached view.
                    handler.removeCallbacks(longPressRunnable);
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            // Registered only while attached, so that refresh is used only while the view is on
            // screen.
            ViewEventRegistry.register(this);
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            ViewEventRegistry.unregister(this);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The layout's paint colour is set again on every draw. When highlightPath has
            // content, the first draw call paints it with highlightPaint as part of that layout
            // draw, and the plain draw follows.
            if (message != null && message.textLayout != null) {
                // 设置文字的颜色
                message.textLayout.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.title_font_main));
                // 长按时Path区域绘制成蓝色
                if (!highlightPath.isEmpty()) {
                    message.textLayout.draw(canvas, highlightPath, highlightPaint, 0);
                }
                message.textLayout.draw(canvas);
            } else {
                super.onDraw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The bound message comes from the tag; without one, or without spannedText, all touch
            // handling goes to the base View.
            Object tag = getTag();
            if (!(tag instanceof UIPreHandledMessage)) {
                return super.onTouchEvent(event);
            }
            UIPreHandledMessage message = (UIPreHandledMessage) tag;
            if (message.spannedText == null) {
                return super.onTouchEvent(event);
            }
            int action = event.getAction();
            // Any earlier pending long press and highlight are cleared first. The method returns
            // true only when an InteractiveSpan lies under the touched character, so that this
            // view keeps getting the rest of the gesture. The long press is scheduled only when
            // findStyleRange returns a range for that span.
            if (action == MotionEvent.ACTION_DOWN) {
                moveCancelled = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                handler.removeCallbacks(longPressRunnable);

                if (!highlightPath.isEmpty()) {
                    highlightPath.reset();
                    postInvalidate();
                }
                //拿到点击到文本的第几个字符
                int offset = getOffsetAt(message, (int) event.getX(), (int) event.getY());
                pressedOffset = offset;
                longPressed = false;
                if (offset < 0) {
                    return super.onTouchEvent(event);
                }

                // The range offset..offset+1 selects spans that cover exactly the touched
                // character.
                Object[] spans = message.spannedText.getSpans(offset, offset + 1, Object.class);
                if (spans == null || spans.length <= 0) {
                    return super.onTouchEvent(event);
                }
                CharacterStyle span = null;
                for (Object object : spans) {
                    if (object instanceof InteractiveSpan) {
                        span = (CharacterStyle) object;
                        break;
                    }
                }
                if (span == null) {
                    return super.onTouchEvent(event);
                }
                longPressRunnable.span = (InteractiveSpan) span;
                UIPreHandledMessage.StyleRange styleRange = message.findStyleRange(span);
                if (styleRange != null) {
                    if (buildSelectionPath(message, styleRange.start, styleRange.end, selectionPath)) {
                        highlightPath.reset();
                        highlightPath.addPath(selectionPath);
                        postInvalidate();
                    }
                    // 延时触发长按
                    handler.postDelayed(longPressRunnable, longPressDelay);
                }
                return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // After a cancel or a long press, MOVE events no longer change the state.
                if (moveCancelled) {
                    return super.onTouchEvent(event);
                }
                if (longPressed) {
                    return true;
                }
                // Offsets are compared character by character, so moving onto another character of
                // the same span also cancels the pending long press and clears the highlight.
                // moveCancelled stays false, and the UP check on the offset handles that case.
                if (pressedOffset >= 0) {
                    int offset = getOffsetAt(message, (int) event.getX(), (int) event.getY());
                    //如果还是刚才按到的子字符串
                    if (offset == pressedOffset) {
                        if ((Math.abs(downRawX - event.getRawX()) >= touchSlop
                                || Math.abs(downRawY - event.getRawY()) >= touchSlop)) {
                            //移动超出阈值，算取消了点击操作
                            handler.removeCallbacks(longPressRunnable);
                            if (!highlightPath.isEmpty()) {
                                highlightPath.reset();
                                postInvalidate();
                            }
                            moveCancelled = true;
                            return super.onTouchEvent(event);
                        }
                        Object[] spans = message.spannedText.getSpans(offset, offset + 1, Object.class);
                        CharacterStyle span = null;
                        for (Object object : spans) {
                            if (object instanceof InteractiveSpan) {
                                span = (CharacterStyle) object;
                                break;
                            }
                        }
                        UIPreHandledMessage.StyleRange styleRange = message.findStyleRange(span);
                        if (styleRange != null) {
                            return true;
                        }
                    } else {
                        handler.removeCallbacks(longPressRunnable);
                        if (!highlightPath.isEmpty()) {
                            highlightPath.reset();
                            postInvalidate();
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // The highlight and the pending long press are cleared on every release. A click
                // fires only when the release offset equals the press offset and an
                // InteractiveSpan covers that character.
                downRawX = downRawY = 0;
                handler.removeCallbacks(longPressRunnable);
                if (!highlightPath.isEmpty()) {
                    highlightPath.reset();
                    postInvalidate();
                }
                if (moveCancelled) {
                    return super.onTouchEvent(event);
                }
                if (longPressed) {
                    return true;
                }
                if (pressedOffset >= 0) {
                    int offset = getOffsetAt(message, (int) event.getX(), (int) event.getY());
                    if (offset != pressedOffset) {
                        return super.onTouchEvent(event);
                    }
                    Object[] spans = message.spannedText.getSpans(offset, offset + 1,
                            Object.class);
                    if (spans == null || spans.length <= 0) {
                        return super.onTouchEvent(event);
                    }
                    InteractiveSpan span = null;
                    for (Object object : spans) {
                        if (object instanceof InteractiveSpan) {
                            span = (InteractiveSpan) object;
                            break;
                        }
                    }
                    if (span == null) {
                        return super.onTouchEvent(event);
                    }
                    span.onClick(this);
                    return true;
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture clears the position, the pending long press and the
                // highlight, and then goes to the base View handling.
                downRawX = downRawY = 0;
                handler.removeCallbacks(longPressRunnable);
                if (highlightPath != null) {
                    highlightPath.reset();
                    postInvalidate();
                }
            }
            return super.onTouchEvent(event);
        }

        @Override
        public void refresh() {
            // postInvalidate can be called off the UI thread, so registry notifications may arrive
            // from any thread.
            postInvalidate();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
