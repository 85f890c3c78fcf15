/*
 * Text view that covers spoiler ranges with animated Spoiler effects and draws the animated emoji
 * bound through EmojiSpan. Text, size and attach changes only set needsRebuild and
 * needsSpoilerUpdate and request a redraw. The next onLayout or onDraw then rebuilds the spoiler
 * list from the current Layout and rebinds the emoji state, so each change is handled once and
 * only when a layout exists. Drawing clips the text away under spoiler bounds and paints the
 * effects there, using one of two paths chosen by a layout attribute. While revealed, the spoiler
 * list stays empty.
 */
package com.im.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.common.spoilers.Spoiler;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 支持剧透遮罩效果的文本视图
 */
public class SpoilerTextView extends EmojiAppCompatTextView {
    /**
     * Current effects, one per region found by Spoiler.collectSpoilers; empty while revealed.
     * Subclasses read and start these directly.
     */
    protected List<Spoiler> spoilers = new ArrayList<>();
    /**
     * Spoiler instances handed to Spoiler.collectSpoilers for reuse.
     */
    private final Stack<Spoiler> spoilerPool = new Stack<>();
    /**
     * Reused for every clip and rewound before each use.
     */
    private final Path clipPath = new Path();
    /**
     * Set while spoilers are uncovered; setText clears it.
     */
    protected boolean revealed;

    /**
     * Layout that spoilerState was bound against; drawSpoilers compares it with the current
     * layout.
     */
    private Layout cachedLayout;

    /**
     * Dirty flags consumed by rebuildIfNeeded and updateSpoilersIfNeeded.
     */
    private boolean needsRebuild;
    private boolean needsSpoilerUpdate;
    /**
     * Chooses drawSimple over drawWithClip in onDraw.
     */
    private boolean simpleDraw;
    /**
     * Animated emoji binding for the text, released on detach and before each rebind.
     */
    private EmojiSpan.AnimatedEmojiHandle spoilerState;
    /**
     * Created on first use in drawWithClip.
     */
    private Paint clearPaint;

    public SpoilerTextView(Context context) {
        super(context);
    }

    public SpoilerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpoilerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        TypedArray typedArray = null;
        try {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SpoilerTextView);
            // A missing attribute leaves simpleDraw false.
            simpleDraw = typedArray.getBoolean(0, false);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forces the emoji state to be rebound at the next layout or draw after attaching.
        needsSpoilerUpdate = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        needsSpoilerUpdate = true;
        EmojiSpan.unbind(this, spoilerState);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rebuildIfNeeded();
        updateSpoilersIfNeeded();

        // Falls back to plain text drawing when there is nothing to cover and no animated emoji to
        // draw.
        if (spoilers.isEmpty() && (spoilerState == null || spoilerState.items == null || spoilerState.items.isEmpty())) {
            super.onDraw(canvas);
        } else {
            if (simpleDraw) {
                drawSimple(canvas);
            } else {
                drawWithClip(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        rebuildIfNeeded();
        updateSpoilersIfNeeded();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsRebuild = true;
        needsSpoilerUpdate = true;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsRebuild = true;
        needsSpoilerUpdate = true;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Draws the text and emoji only outside the spoiler rectangles, then paints every effect on
     * top in the text color. Spoiler bounds are relative to the text layout, so they are shifted
     * by the padding for clipping. The effects are drawn after translating by the padding plus
     * BaseLayout.getDp2().
     */
    @SuppressLint("WrongCall")
    protected void drawSimple(Canvas canvas) {
        canvas.save();
        clipPath.rewind();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        for (int i = 0; i < spoilers.size(); i++) {
            Spoiler spoiler = spoilers.get(i);
            Rect b = spoiler.getBounds();
            clipPath.addRect(
                    b.left + paddingLeft, b.top + paddingTop,
                    b.right + paddingLeft, b.bottom + paddingTop,
                    Path.Direction.CW);
        }
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        super.onDraw(canvas);
        drawSpoilers(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + BaseLayout.getDp2());
        for (int i = 0; i < spoilers.size(); i++) {
            Spoiler spoiler = spoilers.get(i);
            spoiler.setColor(getPaint().getColor());
            spoiler.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Like drawSimple, plus a second text pass inside the spoiler rectangles, limited to the
     * region that spoilers.get(0).addClipPath adds. When the first spoiler's radius is not -1, the
     * effects go into an offscreen layer, and that same region is then erased with a CLEAR paint.
     * The layer confines the erasing to the effects and leaves the text below intact.
     */
    @SuppressLint("WrongCall")
    private void drawWithClip(Canvas canvas) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        canvas.save();
        clipPath.rewind();
        for (int i = 0; i < spoilers.size(); i++) {
            Spoiler spoiler = spoilers.get(i);
            Rect b = spoiler.getBounds();
            clipPath.addRect(
                    b.left + paddingLeft, b.top + paddingTop,
                    b.right + paddingLeft, b.bottom + paddingTop,
                    Path.Direction.CW);
        }
        // text
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        super.onDraw(canvas);
        drawSpoilers(canvas);
        canvas.restore();
        canvas.save();
        // Applied before the rewind, so the next clip intersects the spoiler rectangles with the
        // first spoiler's region.
        canvas.clipPath(clipPath);
        clipPath.rewind();
        if (!spoilers.isEmpty()) {
            spoilers.get(0).addClipPath(clipPath);
        }
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (!spoilers.isEmpty()) {
            boolean clearHole = spoilers.get(0).getRadius() != -1;
            if (clearHole) {
                canvas.saveLayer(0, 0,  getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG); // to clear hole for spoilers
            } else {
                canvas.save();
            }
            canvas.translate(getPaddingLeft(), getPaddingTop() + BaseLayout.getDp2());
            for (int i = 0; i < spoilers.size(); i++) {
                Spoiler spoiler = spoilers.get(i);
                spoiler.setColor(getPaint().getColor());
                spoiler.draw(canvas);
            }

            if (clearHole) {
                clipPath.rewind();
                spoilers.get(0).addClipPath(clipPath);
                if (clearPaint == null) {
                    clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    clearPaint.setColor(0xff000000);
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                canvas.drawPath(clipPath, clearPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Moves all current effects into spoilerPool before clearing the list, so collectSpoilers can
     * reuse them. While revealed, the list is left empty; otherwise regions are collected only
     * when a layout exists and the text is Spanned.
     */
    protected void rebuildSpoilers() {
        if (spoilers == null) {
            return;
        }
        spoilerPool.addAll(spoilers);
        spoilers.clear();
        if (revealed) {
            invalidate();
            return;
        }
        if (getLayout() != null && getText() instanceof Spanned) {
            Spoiler.collectSpoilers(this, getLayout(), spoilerPool, spoilers);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void updateSpoilersIfNeeded() {
        if (needsSpoilerUpdate) {
            updateSpoilerState();
            needsSpoilerUpdate = false;
        }
    }

    private void rebuildIfNeeded() {
        if (needsRebuild) {
            rebuildSpoilers();
            needsRebuild = false;
        }
    }

    /**
     * Draws the bound emoji within the visible vertical range, from 6 dp above the scroll offset
     * to the bottom of the visible extent. If the layout has changed since binding, nothing is
     * drawn this frame and a rebind is posted instead.
     */
    private void drawSpoilers(Canvas canvas) {
        if (spoilerState == null) {
            return;
        }

        if (getLayout() != cachedLayout) {
            post(() -> updateSpoilerState());
        } else {
            canvas.save();
            canvas.translate(getPaddingStart(), getExtendedPaddingTop());
            EmojiSpan.drawEmojis(canvas, getLayout(), spoilerState, 0, spoilers,
                    computeVerticalScrollOffset() - BaseAndroidUtilities.dp(6f),
                    computeVerticalScrollOffset() + computeVerticalScrollExtent(),
                    0, 1f);
            canvas.restore();
        }
    }

    /**
     * Records the current layout even when no binding is made, then releases the previous binding
     * before creating the next one against it.
     */
    private void updateSpoilerState() {
        cachedLayout = getLayout();

        if (cachedLayout != null && getText() instanceof Spanned) {
            if (spoilerState != null) {
                EmojiSpan.unbind(this, spoilerState);
            }
            spoilerState = EmojiSpan.bind(0, this, spoilerState, cachedLayout);
        }

        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Every setText drops the revealed state; the dirty flags are set only when the characters
        // differ.
        revealed = false;
        CharSequence oldText = getText();
        if (!TextUtils.equals(text, oldText)) {
            needsRebuild = true;
            needsSpoilerUpdate = true;
        }
        super.setText(text, type);
    }
}
