/*
 * Makes an image view a rounded card through the same shared cardImpl and cardHost delegate
 * pattern as the layout card. The constructor reads no attributes: it initializes with a
 * transparent color, radius 0 and zero elevations, so shape and color come only from later
 * setRadius and setCardBackgroundColor calls, each forwarded to cardImpl with this view's
 * delegate. Content padding set later is added to any shadow padding the impl reports.
 */
package androidx.cardview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 带圆角
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Built once per class; every RoundImageView shares this instance and whatever state it holds.
     */
    protected static final CardViewImpl cardImpl;

    static {
        cardImpl = new CardViewApi21Impl();
        // One cardImpl is shared by every instance; initStatic() runs once, when the class loads.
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

    /**
     * Callbacks the impl uses to change this view's background, minimum size and padding;
     * getCardBackground returns whatever setCardBackground last stored.
     */
    private CardViewDelegate cardHost = new CardViewDelegate() {

        private Drawable background;

        @Override
        public boolean getPreventCornerOverlap() {
            return true;
        }

        @Override
        public void setMinWidthHeightInternal(int left, int top) {
            // minWidth and minHeight are never assigned in this class, so they stay 0 and any
            // positive size from the impl becomes the minimum.
            if (left > minWidth) {
                RoundImageView.super.setMinimumWidth(left);
            }
            if (top > minHeight) {
                RoundImageView.super.setMinimumHeight(top);
            }
        }

        @Override
        public void setCardBackground(Drawable drawable) {
            // Kept so getCardBackground() returns the drawable that was set here.
            this.background = drawable;
            RoundImageView.this.setBackgroundDrawable(drawable);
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
            return RoundImageView.this;
        }

        @Override
        public void setShadowPadding(int left, int top, int right, int bottom) {
            RoundImageView.this.shadowPadding.set(left, top, right, bottom);
            // Padding per side is shadow plus content padding; e.g. shadow top 2 and content top 6
            // give a top padding of 8.
            int actualLeft = left + contentPadding.left;
            int actualTop = top + contentPadding.top;
            int actualRight = right + contentPadding.right;
            int actualBottom = bottom + contentPadding.bottom;
            RoundImageView.super.setPadding(actualLeft, actualTop, actualRight, actualBottom);
        }
    };

    public RoundImageView(Context context) {
        this(context, null);
    }

    protected void setCardBackgroundColor(int color) {
        // Passing 0 gives the same transparent color the constructor starts with.
        cardImpl.setBackgroundColor(this.cardHost, ColorStateList.valueOf(color));
    }

    /**
     * Sets the minimum padding between the Cards edges and the children layout.
     */
    protected void setContentPadding(int left, int top, int right, int bottom) {
        this.contentPadding.set(left, top, right, bottom);
        // Stored before updatePadding so any setShadowPadding callback it makes adds these values.
        cardImpl.updatePadding(this.cardHost);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CardViewImpl impl = cardImpl;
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

    public void setRadius(int radius) {
        this.radius = radius;
        // This is the only way to give the view rounded corners, since initialization uses radius
        // 0.
        cardImpl.setRadius(this.cardHost, radius);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius field is already 0 here, since field initializers run when super returns;
        // color 0 is fully transparent.
        cardImpl.initialize(this.cardHost, context, ColorStateList.valueOf(0), radius, 0.0F, 0.0F);
    }
}
