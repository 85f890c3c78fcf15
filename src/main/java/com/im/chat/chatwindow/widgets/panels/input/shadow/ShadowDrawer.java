/*
 * Reads the shadow shape, color, blur, offsets and an optional background image from styled
 * attributes, turns the offsets into padding around the shape, and paints a shadow-only ring plus
 * the background onto a canvas. The constructor computes the padding once. The host view either
 * applies that padding or measures itself to the totals. It sets the shape size through
 * setShadowWidth and setShadowHeight and calls draw from its onDraw. draw paints nothing unless
 * hasShadow finds a non-zero size, a positive blur and at least one positive offset.
 */
package com.im.chat.chatwindow.widgets.panels.input.shadow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.im.R;

public class ShadowDrawer {

    // shape
    private boolean circular;
    /**
     * Corner radius is used only when the shape is not circular; zero or less draws a plain
     * rectangle.
     */
    private int cornerRadius;
    /**
     * Shape size in pixels. The host views overwrite it with real sizes through the setters, which
     * also recompute the matching total.
     */
    private int shadowWidth;
    private int shadowHeight;

    // appearance
    private int shadowColor;
    /**
     * Blur radius passed to setShadowLayer. It is also added to the padding of each side with a
     * positive offset, so the blurred edge fits inside the padding.
     */
    private int shadowBlur;
    /**
     * Left and top offsets are negated in draw, so they push the shadow up and left; right and
     * bottom push it down and right. Only positive values have any effect.
     */
    private int topOffset;
    private int bottomOffset;
    private int leftOffset;
    private int rightOffset;

    // size and padding
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Full size needed for the shape with its shadow: padding on both sides plus the shape size.
     */
    private int totalWidth;
    private int totalHeight;

    // background, drawn over the shape after the shadow
    private Bitmap shadowBitmap;

    public ShadowDrawer(Context context, AttributeSet attrs, int originPaddingLeft, int originPaddingTop, int originPaddingRight, int originPaddingBottom) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowView);

        // The attribute is read as an int, and any positive value turns the circle on.
        int circularValue = typedArray.getInt(8, 0);
        if (circularValue > 0) {
            circular = true;
        }

        cornerRadius = typedArray.getDimensionPixelSize(3, 0);
        shadowWidth = typedArray.getDimensionPixelSize(10, 0);
        shadowHeight = typedArray.getDimensionPixelSize(4, 0);
        // A circle needs equal width and height, otherwise the shape is drawn as a rectangle
        if (circular && shadowWidth != shadowHeight) {
            circular = false;
        }

        shadowColor = typedArray.getColor(1, 0);
        shadowBlur = typedArray.getDimensionPixelSize(6, 0);
        // Each positive offset widens the matching padding by the offset plus the blur
        leftOffset = typedArray.getDimensionPixelSize(5, 0);
        paddingLeft = originPaddingLeft;
        if (leftOffset > 0) {
            // Example: original left padding 8, left offset 4 and blur 6 give 8 + 4 + 6 = 18. A
            // zero or negative offset leaves the original padding as it was.
            paddingLeft = originPaddingLeft + leftOffset + shadowBlur;
        }
        topOffset = typedArray.getDimensionPixelSize(9, 0);
        paddingTop = originPaddingTop;
        if (topOffset > 0) {
            paddingTop = originPaddingTop + topOffset + shadowBlur;
        }
        rightOffset = typedArray.getDimensionPixelSize(7, 0);
        paddingRight = originPaddingRight;
        if (rightOffset > 0) {
            paddingRight = originPaddingRight + rightOffset + shadowBlur;
        }
        bottomOffset = typedArray.getDimensionPixelSize(0, 0);
        paddingBottom = originPaddingBottom;
        if (bottomOffset > 0) {
            paddingBottom = originPaddingBottom + bottomOffset + shadowBlur;
        }

        totalWidth = paddingLeft + shadowWidth + paddingRight;
        totalHeight = paddingTop + shadowHeight + paddingBottom;

        // getResourceId returns the -1 default when the attribute is unset. The bitmap then stays
        // null and draw paints no background.
        int background = typedArray.getResourceId(2, -1);
        if (background > 0) {
            shadowBitmap = BitmapFactory.decodeResource(context.getResources(), background);
        }
        typedArray.recycle();
    }

    /**
     * A missing size or blur, or offsets that are all zero or negative, means there is nothing to
     * cast. Example: width 0 returns false even with offsets set.
     */
    private boolean hasShadow() {
        if (shadowWidth == 0 || shadowHeight == 0 || shadowBlur <= 0) {
            return false;
        }

        return leftOffset > 0 || topOffset > 0 || rightOffset > 0 || bottomOffset > 0;
    }

    /**
     * Draws the shape at the padded origin. draw calls this up to three times with the same
     * geometry, so the shadow passes and the cut-out line up exactly. For a circle, width 40 gives
     * radius 20 centered at (paddingLeft + 20, paddingTop + 20).
     */
    private void drawShape(Canvas canvas, Paint paint) {
        if (circular) {
            int radius = shadowWidth / 2;
            canvas.drawCircle(paddingLeft + radius, paddingTop + radius, radius, paint);
        } else if (cornerRadius > 0) {
            RectF rectF = new RectF(paddingLeft, paddingTop, paddingLeft + shadowWidth, paddingTop + shadowHeight);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        } else {
            Rect rect = new Rect(paddingLeft, paddingTop, paddingLeft + shadowWidth, paddingTop + shadowHeight);
            canvas.drawRect(rect, paint);
        }
    }

    public void draw(Canvas canvas, int canvasWidth, int canvasHeight) {
        if (!hasShadow()) {
            return;
        }

        // A filter with clear mask 0 and this set mask turns anti-aliasing and bitmap filtering on
        // for everything drawn on this canvas. That smooths the shape edges and the scaled
        // background.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        // Everything up to restore goes into an offscreen layer. This way the SRC_OUT pass below
        // erases pixels only in this layer, not content already on the canvas.
        canvas.saveLayer(new RectF(0, 0, canvasWidth, canvasHeight), paint, Canvas.ALL_SAVE_FLAG);

        paint.setColor(shadowColor);
        boolean clearShadowLayer = false;
        if (leftOffset > 0 || topOffset > 0) {
            // When both a left/top and a right/bottom offset are set, the shape is drawn twice,
            // once per shadow direction.
            paint.setShadowLayer(shadowBlur, -leftOffset, -topOffset, shadowColor);
            drawShape(canvas, paint);
            clearShadowLayer = true;
        }
        if (rightOffset > 0 || bottomOffset > 0) {
            paint.setShadowLayer(shadowBlur, rightOffset, bottomOffset, shadowColor);
            drawShape(canvas, paint);
            clearShadowLayer = true;
        }

        if (clearShadowLayer){
            paint.clearShadowLayer();
            // SRC_OUT keeps the source only where the layer is empty. Inside the shape the layer
            // is already filled, so those pixels turn transparent and only the shadow around the
            // shape remains.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            drawShape(canvas, paint);
        }
        // Restoring composites the layer, which now holds only the shadow, onto the canvas.
        canvas.restore();

        // The background is scaled into the shape's rectangle after restore, so the cut-out does
        // not erase it. It appears only when hasShadow passed, since draw returns early otherwise.
        if (shadowBitmap != null) {
            canvas.drawBitmap(shadowBitmap, null, new RectF(paddingLeft, paddingTop, paddingLeft + shadowWidth, paddingTop + shadowHeight), null);
        }
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    /**
     * The offset, blur and color setters change only what draw paints. Padding and totals keep the
     * values computed in the constructor.
     */
    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowHeight(int shadowHeight) {
        this.shadowHeight = shadowHeight;
        this.totalHeight = paddingTop + this.shadowHeight + paddingBottom;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setShadowBlur(int shadowBlur) {
        this.shadowBlur = shadowBlur;
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
        this.totalWidth = paddingLeft + this.shadowWidth + paddingRight;
    }
}
