/*
 * Draws a LinearLayout as a card. The class-wide cardImpl builds and updates the card background,
 * and each instance hands it the anonymous cardHost delegate, through which the impl installs the
 * background, raises the minimum size and applies padding. The constructor reads color, radius,
 * elevations and minimum sizes from styled attributes and calls initialize once. setRadius,
 * setCardBackgroundColor and setContentPadding forward later changes through the same delegate.
 */
package androidx.cardview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.im.R;

/**
 * 带圆角
 */
public class CardLinearLayout extends LinearLayout {

    /**
     * Theme attribute list for the fallback background color; its value is read at index 0 of the
     * array it yields.
     */
    private static final int[] backgroundAttrs = {android.R.attr.colorBackground};

    /**
     * One cardImpl is shared by every instance; initStatic() runs once, when the class loads.
     */
    protected static final CardViewImpl cardImpl;

    static {
        cardImpl = new CardViewApi21Impl();
        cardImpl.initStatic();
    }

    /**
     * 背景矩形内容的时候矩形背景的圆角相对应的值
     */
    protected int radius = 0;

    /**
     * 在Card宽高不足的时候，这个值就会发挥作用
     */
    protected int minWidth;

    protected int minHeight;

    /**
     * Card背景矩形内容的时候和Card内容的偏移，
     * 矩形背景实际的宽高是内容的宽高＋内容偏移
     */
    protected Rect contentPadding = new Rect();

    /**
     * 在Card预留的阴影偏移
     */
    protected Rect shadowPadding = new Rect();

    private boolean preventCornerOverlap, useCompatPadding;

    /**
     * Bridge the shared cardImpl uses to act on this view: it installs the background, raises
     * minimum sizes and applies padding through these callbacks.
     */
    private CardViewDelegate cardHost = new CardViewDelegate() {

        private Drawable background;

        @Override
        public boolean getPreventCornerOverlap() {
            return true;
        }

        @Override
        public void setMinWidthHeightInternal(int left, int top) {
            // A size from the impl is applied only when it exceeds the size read from the
            // attributes; e.g. with minWidth 120, left 80 leaves the minimum width unchanged and
            // left 150 sets it to 150.
            if (left > minWidth) {
                CardLinearLayout.super.setMinimumWidth(left);
            }
            if (top > minHeight) {
                CardLinearLayout.super.setMinimumHeight(top);
            }
        }

        @Override
        public void setCardBackground(Drawable drawable) {
            // Kept so getCardBackground() returns the drawable that was set here.
            this.background = drawable;
            CardLinearLayout.this.setBackgroundDrawable(drawable);
        }

        @Override
        public Drawable getCardBackground() {
            return this.background;
        }

        @Override
        public boolean getUseCompatPadding() {
            return false;
        }

        @Override
        public View getCardView() {
            return CardLinearLayout.this;
        }

        @Override
        public void setShadowPadding(int left, int top, int right, int bottom) {
            CardLinearLayout.this.shadowPadding.set(left, top, right, bottom);
            // The real padding is shadow plus content padding per side; e.g. shadow left 4 and
            // content left 12 give a left padding of 16.
            int actualLeft = left + contentPadding.left;
            int actualTop = top + contentPadding.top;
            int actualRight = right + contentPadding.right;
            int actualBottom = bottom + contentPadding.bottom;
            CardLinearLayout.super.setPadding(actualLeft, actualTop, actualRight, actualBottom);
        }
    };

    public CardLinearLayout(Context context) {
        this(context, null);
    }

    protected void setCardBackgroundColor(int color) {
        // Wraps the single color in a ColorStateList so every view state uses it; the impl updates
        // the background through cardHost.
        cardImpl.setBackgroundColor(this.cardHost, ColorStateList.valueOf(color));
    }

    /**
     * Sets the minimum padding between the Cards edges and the children layout.
     */
    protected void setContentPadding(int left, int top, int right, int bottom) {
        // Stored first so that any setShadowPadding callback made during updatePadding adds the
        // new content padding.
        this.contentPadding.set(left, top, right, bottom);
        cardImpl.updatePadding(this.cardHost);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CardViewImpl impl = cardImpl;
        // This branch runs only when cardImpl is not a CardViewApi21Impl.
        if (!(impl instanceof CardViewApi21Impl)) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize;
            switch (widthMode) {
                case 1073741824:
                case MeasureSpec.AT_MOST:
                    widthSize = (int) Math.ceil(impl.getMinWidth(this.cardHost));
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(widthSize, MeasureSpec.getSize(widthMeasureSpec)), widthMode);
                    break;
            }

            widthMode = MeasureSpec.getMode(heightMeasureSpec);
            switch (widthMode) {
                case 1073741824:
                case MeasureSpec.AT_MOST:
                    widthSize = (int) Math.ceil(impl.getMinHeight(this.cardHost));
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(widthSize, MeasureSpec.getSize(heightMeasureSpec)), widthMode);
                    break;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void setRadius(int radius) {
        this.radius = radius;
        cardImpl.setRadius(this.cardHost, radius);
    }

    public CardLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the CardLinearLayout styleable array; the TypedArray
        // is recycled once every value is taken.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardLinearLayout);
        ColorStateList backgroundColor;
        if (a.hasValue(2)) {
            backgroundColor = a.getColorStateList(2);
        } else {
            // Without an explicit color, the theme's colorBackground picks a light or dark card
            // color; a missing theme value reads as 0.
            TypedArray aa = this.getContext().obtainStyledAttributes(backgroundAttrs);
            int backgroundColorInt = aa.getColor(0, 0);
            aa.recycle();
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColorInt, hsv);
            // hsv[2] is brightness in 0..1: a white theme background (value 1.0) selects the light
            // card color, black (0.0) the dark one.
            backgroundColor = ColorStateList.valueOf(hsv[2] > 0.5F ? this.getResources().getColor(R.color.cardview_light_background) : this.getResources().getColor(R.color.cardview_dark_background));
        }

        float radius = a.getDimension(3, 0.0F);
        float elevation = a.getDimension(4, 0.0F);
        float maxElevation = a.getDimension(5, 0.0F);
        this.useCompatPadding = a.getBoolean(7, false);
        this.preventCornerOverlap = a.getBoolean(6, true);
        // The larger of the two elevations is passed as the maximum, so elevation 8 with
        // maxElevation 4 initializes with a maximum of 8.
        float f = elevation > maxElevation ? elevation : maxElevation;
        this.minWidth = a.getDimensionPixelSize(1, 0);
        this.minHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
        // Runs after minWidth and minHeight are set, since setMinWidthHeightInternal compares
        // against them if the impl calls it here.
        cardImpl.initialize(this.cardHost, context, backgroundColor, radius, elevation, f);
    }

}
