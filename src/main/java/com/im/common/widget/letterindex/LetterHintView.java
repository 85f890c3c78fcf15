/*
 * Shows the entry under the finger of a LetterIndexView as a large square popup centered over that
 * view's parent. The constructor sizes the text paint and averages the source letters' widths.
 * attachToParent places the view in the index view's parent, waiting for one layout pass if that
 * parent still has zero size. setLetter switches visibility and asks for a redraw. onDraw paints
 * the background bitmap and then either a tinted icon or the letter text. The background is
 * decoded lazily and is recycled, together with the icon cache, when the view is detached.
 */
package com.im.common.widget.letterindex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.im.R;
import app.util.ScreenUtil;

@SuppressLint("ViewConstructor")
class LetterHintView extends View {
    /**
     * Mean width of the source letters at 40sp, used as both the width and the height requested
     * for icon bitmaps so an icon comes out about as large as a letter.
     */
    private final int averageWidth;
    private Bitmap bitmap;
    private final LetterIndexHelper.IconBitmapCache bitmapCache = new LetterIndexHelper.IconBitmapCache();
    /**
     * SRC_IN keeps the icon's alpha shape but fills it with the text color.
     */
    private final ColorFilter colorFilter;
    private LetterIndexView.Letter letter;
    /**
     * Held in a field so onDetachedFromWindow can unregister it if the parent was never laid out.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private final Paint paint;
    /**
     * Full line height; ascent is negative, so descent minus ascent is positive.
     */
    private final float textHeight;

    LetterHintView(LetterIndexView parent) {
        super(parent.getContext());
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.paint.setTextSize(ScreenUtil.spToPxWithDensity(40f));
        int textColor = getResources().getColor(R.color.white_final);
        this.paint.setColor(textColor);
        this.colorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        this.textHeight = fontMetrics.descent - fontMetrics.ascent;
        this.paint.setTextAlign(Paint.Align.CENTER);
        String[] lettersArray = parent.getLettersSource();
        float avgWidth = 0f;
        for (String letter2 : lettersArray) {
            avgWidth += this.paint.measureText(letter2);
        }
        // With an empty source array this is 0/0, which is NaN and casts to 0.
        this.averageWidth = (int) (avgWidth / ((float) lettersArray.length));
    }

    private Bitmap getBackgroundBitmap() {
        // Decodes again after onDetachedFromWindow has recycled and cleared the bitmap, so a
        // detached and reattached hint still has a background.
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_contact_hit_letter_bg);
        }
        return this.bitmap;
    }

    private void addToGroup(@NonNull final ViewGroup viewGroup) {
        // onMeasure ignores both specs, so this only fixes the measured size to the square
        // background width, which the margin math below needs.
        measure(0, 0);
        ViewGroup.LayoutParams layoutParams = LetterIndexHelper.measureLayoutParams(viewGroup);
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) layoutParams;
            // Pins the top-left corner to the parent so the margins alone decide where the view
            // sits.
            p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
            // Centers the view, e.g. a 1080 wide group and a 300 wide hint give a left margin of
            // (1080 - 300) / 2 = 390.
            margins.leftMargin = (viewGroup.getWidth() - this.getMeasuredWidth()) / 2;
            margins.topMargin = (viewGroup.getHeight() - this.getMeasuredHeight()) / 2;
        }
        // ViewGroup.addView throws if the child already has a parent, so the view is removed from
        // any old group first.
        if (getParent() == null || (getParent() instanceof ViewGroup)) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            viewGroup.addView(this, layoutParams);
        }
    }

    void attachToParent(LetterIndexView view) {
        final ViewGroup group = (ViewGroup) view.getParent();
        if (group == null) {
            return;
        }
        // Margins computed against a zero-sized parent would be wrong, so adding is put off until
        // the first global layout.
        if (group.getWidth() == 0 || group.getHeight() == 0) {
            // Wait for the parent to be laid out before adding the hint
            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LetterHintView.this.addToGroup(group);
                    // Removes itself after one run so the hint is not added again on every later
                    // layout pass.
                    group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };
            group.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            return;
        }
        addToGroup(group);
    }

    /**
     * null hides the view with GONE, so it takes no layout space; any other letter shows it and
     * forces a redraw.
     */
    void setLetter(@Nullable LetterIndexView.Letter letter) {
        this.letter = letter;
        if (letter != null) {
            setVisibility(View.VISIBLE);
            invalidate();
            return;
        }
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        this.bitmapCache.clear();
        ViewParent parent = getParent();
        // Drops a listener that is still waiting for a layout, so it cannot add this view later.
        if ((parent instanceof ViewGroup) && this.layoutListener != null) {
            ((ViewGroup) parent).getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            this.layoutListener = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.letter == null) {
            return;
        }
        // Clears the icon tint left over from the previous draw so the background is painted
        // untinted.
        this.paint.setColorFilter(null);
        canvas.drawBitmap(getBackgroundBitmap(), 0.0f, 0.0f, this.paint);
        // A positive iconRes takes priority over the text.
        if (this.letter.iconRes > 0) {
            Bitmap iconBitmap = this.bitmapCache.loadBitmap(getContext(), this.letter.iconRes, -1, this.averageWidth, this.averageWidth);
            if (iconBitmap == null) {
                return;
            }
            // One offset serves both axes because onMeasure makes the view square, e.g. width 300
            // and icon 100 give 100.
            float offset = (getWidth() - iconBitmap.getWidth()) / 2.0f;
            this.paint.setColorFilter(this.colorFilter);
            canvas.drawBitmap(iconBitmap, offset, offset, this.paint);
            return;
        }
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        // The box (height - textHeight) / 2 from the top is centered; its bottom minus descent is
        // the baseline, e.g. height 300, textHeight 60, descent 12 gives 300 - 120 - 12 = 168.
        canvas.drawText(this.letter.text, ((float) getWidth()) / 2.0f, (((float) getHeight()) - ((((float) getHeight()) - this.textHeight) / 2.0f)) - fontMetrics.descent, this.paint);
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Both dimensions are EXACTLY the background width, so the view is always square.
        int _width = MeasureSpec.makeMeasureSpec(getBackgroundBitmap().getWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(_width, _width);
    }
}
