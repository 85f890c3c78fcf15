/*
 * View that draws one block of text, centred, with animated emoji spans, through a Layout built by
 * TextLayoutBuilder. The layout is rebuilt on every measure pass, and again when the text or text
 * size changes after the view has been laid out. Each rebuild releases the old EmojiSpan handle
 * and, while attached, gets a new one for the new layout. Attach and detach also get and release
 * the handle, and onDraw prepares it, draws the layout and then draws the animated emojis.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.chat.emot.widget.emoji.EmojiSpan;

public class AnimEmojiView extends View {

    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Layout layout;
    private CharSequence text;
    /**
     * Passed to EmojiSpan.update; it stays -1 until setCacheType is called, and a change only
     * takes effect at the next rebuild or attach.
     */
    private int cacheType = -1;
    private EmojiSpan.AnimatedEmojiHandle emojiHandle;

    private boolean laidOut;

    public AnimEmojiView(Context context) {
        super(context);
    }


    private boolean relayout() {
        // Before the first layout pass, or at zero height, only a layout is requested and
        // onMeasure builds the text; this path still reports true.
        if (!laidOut || getMeasuredHeight() == 0) {
            requestLayout();
            return true;
        }
        return buildLayout(getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
    }

    protected boolean buildLayout(int width) {
        if (text != null) {
            // Single spacing with no extra spacing and no font padding, at the paint's text size
            // truncated to whole pixels.
            layout = new TextLayoutBuilder().setTextSpacingMultiplier(1.0f).setTextSpacingExtra(0).setIncludeFontPadding(false).setText(text).setTextSize((int) paint.getTextSize()).setWidth(width, 2).build();

        } else {
            layout = null;
        }
        // The old handle is released before a new one is requested; while detached the view keeps
        // the released handle until onAttachedToWindow.
        EmojiSpan.release(this, emojiHandle);
        if (isAttachedToWindow()) {
            emojiHandle = EmojiSpan.update(cacheType, this, emojiHandle, layout);
        }
        invalidate();
        return true;
    }


    public boolean setText(CharSequence text) {
        return setTextInternal(text, false);
    }

    public boolean setTextInternal(CharSequence text, boolean forceRequest) {
        // Returns false without relayout when both texts are null, or when the new text equals the
        // current one and forceRequest is false. A null new text over a non-null one passes
        // through and clears the layout.
        if ((this.text == null && text == null) || (!forceRequest && this.text != null && this.text.equals(text))) {
            return false;
        }
        this.text = text;
        return relayout();
    }


    public EmojiSpan[] getAnimatedEmojiSpan() {
        // Gives null rather than an empty array for empty or non-Spannable text.
        if (!TextUtils.isEmpty(text) && text instanceof Spannable) {
            Spannable stringBuilder = (Spannable) text;
            return stringBuilder.getSpans(0, stringBuilder.length(), EmojiSpan.class);
        }
        return null;
    }


    public int getCacheType() {
        return cacheType;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public CharSequence getText() {
        return text;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        emojiHandle = EmojiSpan.update(cacheType, this, emojiHandle, layout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiSpan.release(this, emojiHandle);
        // Clearing laidOut makes text changes before the next layout pass only request a layout.
        laidOut = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) {
            return;
        }
        // Half the leftover space in each axis centres the layout; with a height of 100, no
        // padding and a layout height of 40, offsetY is 30.
        int offsetY = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - layout.getHeight()) >> 1;
        int offsetX = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - layout.getWidth()) >> 1;

        canvas.save();
        canvas.translate(offsetX, offsetY);
        if (emojiHandle != null) {
            emojiHandle.prepareDraw();
        }
        layout.draw(canvas);
        canvas.restore();

        // Animated emojis are drawn after the canvas is restored, in the view's own coordinates,
        // using the handle prepared above.
        EmojiSpan.drawAnimatedEmojis(canvas, layout, emojiHandle, 0, null, 0, 0, 0, 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // There are no children to place; this only records that a layout pass has happened.
        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The layout width is the parent-given spec size minus horizontal padding, whatever the
        // spec mode is.
        buildLayout(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setTextSize(int size) {
        // The int size is compared with the paint's float size, and an unchanged size does
        // nothing.
        if (size == paint.getTextSize()) {
            return;
        }
        paint.setTextSize(size);
        if (!relayout()) {
            invalidate();
        }
    }

}
