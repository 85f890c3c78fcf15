package com.im.common.widget.letterindex;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.List;

/**
 * Draws a vertical column of letters or icons for a LetterIndexView and highlights the selected
 * entry. measure must run before draw: it sets the scale behind item height and text size,
 * shrinking rows when they do not fit the given height. setSelectedIndex either jumps straight to
 * a row or animates a fractional position for 200 ms; draw reads that position, so the highlight
 * slides between rows. The highlight is either a recolored letter or icon, or, when
 * highlightDisabled, a filled circle with the letter cut out of it by XOR inside an offscreen
 * layer. release detaches the host, recycles cached bitmaps and stops the animation.
 */
class LetterIndexRenderer {

    /**
     * When true, text letters get guide lines for their bounds, center and text extent.
     */
    private static final boolean DEBUG_DRAW = false;

    /** 每个字母所占的高度。 */
    private static float letterSize;

    /** 选中字母背景圆的半径。*/
    private static float circleRadius;

    /** 字母的字体尺寸。 */
    private static float textSize;

    private final Paint paint;

    private final int textColor; // 文本色
    @ColorInt
    private       int highlightColor; // 高亮色

    private final RectF viewBounds                  = new RectF(); // 每个字母的区域
    private final RectF highlightBounds             = new RectF(); // 高亮区域
    private final LetterIndexHelper.IconBitmapCache bitmapCache     = new LetterIndexHelper.IconBitmapCache(); // tinted icon

    /**
     * Inside the saved layer, letter pixels drawn over the circle clear each other, so the letter
     * shows as a hole in the circle.
     */
    private final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);

    private final boolean highlightDisabled; // 是否禁用文字高亮色（改为圆形背景高亮）
    private final boolean animateEnabled;    // 是否开启高亮位置变更时动画效果

    private ValueAnimator animator;                 // 动画（用于高亮位置的变更）
    /**
     * Fractional row the highlight is drawn at; -1 means no row is highlighted.
     */
    private float         animatedPosition = -1; // 动画（Animation）过程中的真实索引
    private int           selectedIndex    = -1;    // 最新的索引位置

    private List<LetterIndexView.Letter> letters; // 字母序列
    private View                         host;              // 绑定的视图（View）
    private float                        scale;            // 缩放系数

    LetterIndexRenderer(LetterIndexView host, boolean highlightDisabled, boolean animateEnabled) {
        this.highlightDisabled = highlightDisabled;
        this.animateEnabled = animateEnabled;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.host = host;
        final Resources resources = host.getResources();
        // Layout preview and logged-out state use the brand color; a logged-in user gets the theme
        // color from their settings.
        if (host.isInEditMode()) {
            this.highlightColor = resources.getColor(R.color.brand);
        } else if (CurrentUser.isLoggedIn()) {
            this.highlightColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        } else {
            this.highlightColor = resources.getColor(R.color.brand);
        }
        this.textColor = resources.getColor(R.color.contacts_letters_color);
        // The sizes are static and loaded once by the first instance, with 0 meaning unset; later
        // instances reuse them.
        if (LetterIndexRenderer.letterSize == 0) {
            LetterIndexRenderer.letterSize = resources.getDimensionPixelSize(R.dimen.dp_18);
            LetterIndexRenderer.circleRadius = resources.getDimensionPixelSize(R.dimen.dp_16) / 2.0f;
            LetterIndexRenderer.textSize = resources.getDimensionPixelSize(R.dimen.dp_12);
        }
    }

    private void drawDebug(Canvas canvas, RectF bounds, float vLine, float layerTop, float layerBottom) {
        paint.setColor(0xFFFF0000);
        paint.setStrokeWidth(2);
        canvas.drawLine(bounds.centerX(), bounds.top, bounds.centerX(), bounds.bottom, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawLine(bounds.left, layerTop, bounds.right, layerTop, paint);
        paint.setColor(0xFF0000FF);
        canvas.drawLine(bounds.left, layerBottom, bounds.right, layerBottom, paint);
        paint.setColor(0xFFFFFF00);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF0000FF);
        canvas.drawCircle(vLine, bounds.centerY(), 2, paint);
    }


    private void drawLetter(Canvas canvas, LetterIndexView.Letter letter, boolean selected, RectF bounds) {
        final float cx = bounds.centerX();
        final float cy;
        if (letter.iconRes > 0) {
            final @ColorInt int color;
            if (selected && !highlightDisabled) {
                color = highlightColor;
            } else {
                color = textColor;
            }
            // The cache is keyed by icon id, so switching one icon between selected and plain
            // colors redraws its bitmap. Icons are drawn at intrinsic size and do not follow
            // scale.
            final Bitmap bitmap = bitmapCache.getBitmap(host.getContext(), letter.iconRes, color);
            if (bitmap != null) {
                cy = bounds.centerY() - bitmap.getHeight() / 2.0f;
                canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2.0f, cy, paint);
            }
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            if (selected && !highlightDisabled) {
                paint.setColor(highlightColor);
            } else {
                paint.setColor(textColor);
            }
            paint.setTextSize(LetterIndexRenderer.textSize * scale);
            final Paint.FontMetrics metrics = paint.getFontMetrics();
            final float textHeight = metrics.descent - metrics.ascent;
            // Centers the ascent-to-descent box in the row. Example: height 18, ascent -11,
            // descent 3 gives textHeight 14 and baseline = bottom - 2 - 3, leaving 2 px above and
            // below the text.
            final float baseline = bounds.bottom - (bounds.height() - textHeight) / 2.0f - metrics.descent;
            canvas.drawText(letter.text, cx, baseline, paint);
            if (DEBUG_DRAW) {
                drawDebug(canvas, bounds, bounds.centerX(), bounds.top, baseline - metrics.ascent);
            }
        }
    }

    private void invalidateView() {
        if (host != null) {
            host.invalidate();
        }
    }

    private void onAnimationUpdate(@NonNull ValueAnimator animator) {
        // Each frame stores the new fractional row and asks for a redraw.
        this.animatedPosition = (float) animator.getAnimatedValue();
        invalidateView();
    }

    float getItemHeight() {
        return LetterIndexRenderer.letterSize * scale;
    }

    int getSelectedIndex() {
        // No selection (-1) is reported as 0.
        return Math.max(selectedIndex, 0);
    }

    boolean isHighlightDisabled() {
        return highlightDisabled;
    }

    @NonNull
    int[] measure(View host, int widthMeasureSpec, int heightMeasureSpec) {
        // Natural height is both paddings plus one letterSize per letter.
        int height = host.getPaddingTop();
        if (this.letters != null) {
            height += this.letters.size() * LetterIndexRenderer.letterSize;
        }
        height += host.getPaddingBottom();

        final int requiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        this.scale = 1.0f;
        // A spec size of 0 imposes no limit. Otherwise scale shrinks everything to fit: 30 letters
        // of 18 px plus 20 px padding is 560; with 448 available, scale is 0.8 and height becomes
        // 448.
        if (height > requiredHeight && requiredHeight != 0) {
            this.scale = requiredHeight / (float) height;
            height *= this.scale;
        }
        // Presets the paint at the scaled text size.
        paint.setColor(textColor);
        paint.setTextSize(LetterIndexRenderer.textSize * scale);

        // Width spec is passed through unchanged; height becomes an exact spec.
        return new int[]{
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        };
    }

    void release() {
        // With host null, draw and invalidateView do nothing.
        this.host = null;
        this.bitmapCache.clear();
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
    }

    void draw(Canvas canvas) {
        if (this.host == null || this.letters == null) {
            return;
        }
        final float itemHeight = getItemHeight();

        // Clears any XOR mode so rows outside the highlight draw normally.
        paint.setXfermode(null);

        // 需要为 view 添加上 padding
        viewBounds.set(host.getPaddingLeft(), 0, host.getMeasuredWidth() - host.getPaddingRight(), itemHeight);
        // Starts at the first row inside the padding; each loop step then moves it down one item.
        viewBounds.offset(0, host.getPaddingTop());

        // Truncating picks the row under the highlight: while animating from 2 to 5, a value of
        // 3.4 selects row 3.
        final int selectedPosition = (int) animatedPosition;
        // The layer is used only in circle mode, for an in-range row that shows text rather than
        // an icon.
        boolean needClipping = highlightDisabled && selectedPosition >= 0 && selectedPosition < letters.size() && letters.get(selectedPosition).iconRes <= 0;
        float selectedTop = 0;
        if (needClipping) {
            // Circle center follows the fractional position: with paddingTop 10, itemHeight 18 and
            // 3.4, it sits at 10 + 3.9 * 18 = 80.2.
            selectedTop = host.getPaddingTop() + (animatedPosition + 0.5f) * itemHeight;
            // 有点奇怪，为什么需要 * 2 ？
            highlightBounds.set(viewBounds.left, 0, viewBounds.right, itemHeight * 2);
            // The two-row layer starts at the truncated row, so a circle centered between that row
            // and the next still falls inside it.
            highlightBounds.offset(0, host.getPaddingTop() + selectedPosition * itemHeight);
        }

        int checkpoint = -1;
        for (int i = 0; i < letters.size(); i++) {
            if (i == selectedPosition && needClipping) {
                // The circle goes into the offscreen layer first; XOR is then set so the letters
                // drawn next are cut out of it.
                checkpoint = canvas.saveLayer(highlightBounds, paint, Canvas.ALL_SAVE_FLAG);
                paint.setColor(highlightColor);
                canvas.drawCircle(highlightBounds.centerX(), selectedTop, LetterIndexRenderer.circleRadius * scale, paint);
                paint.setXfermode(xfermode);
            }
            // In circle mode drawLetter keeps the normal color for the selected row.
            drawLetter(canvas, letters.get(i), i == selectedPosition, viewBounds);
            viewBounds.offset(0, itemHeight);

            // The layer is closed after the row below the selected one, since the circle may reach
            // into it, or at the last row when the selected row is the last.
            if ((i == selectedPosition + 1 || i == letters.size() - 1) && needClipping) {
                canvas.restoreToCount(checkpoint);
                paint.setXfermode(null);
                needClipping = false;
            }
        }
    }

    void setLetters(List<LetterIndexView.Letter> letters) {
        this.letters = letters;
    }

    void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    void setSelectedIndex(int position, boolean requestLayout) {
        // Only the upper end is clamped; a negative position such as -1 passes through and removes
        // the highlight. With no letters the bound is 0.
        final int upperBound = (this.letters != null ? this.letters.size() - 1 : 0);
        position = Math.min(upperBound, position);

        // 位置和当前一致时直接返回
        if (position == this.selectedIndex && requestLayout) {
            // Only animated calls skip a repeated position; a call with requestLayout false always
            // reassigns and redraws.
            return;
        }
        this.selectedIndex = position;
        // Cancelling leaves animatedPosition where the old animation stopped, and the new one
        // starts from there.
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }

        if (requestLayout && animateEnabled) {
            this.animator = ValueAnimator.ofFloat(animatedPosition, selectedIndex);
            this.animator.addUpdateListener((animation) -> onAnimationUpdate(animation));
            this.animator.setDuration(200); // 快速进入
            this.animator.start();
        } else {
            // Jumps straight to the row without animating.
            animatedPosition = position;
            invalidateView();
        }
    }

}
