/*
 * Stand-alone view that paints a ShadowDrawer shadow and fixes its own size to the drawer's total
 * width and height, which is the shape plus the shadow padding. Its padding attributes seed the
 * drawer, but the view's own padding is left unchanged.
 */
package com.im.chat.chatwindow.widgets.panels.input.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {

    private ShadowDrawer shadow;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        shadow = new ShadowDrawer(context, attrs, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // Software rendering is turned on so the shadow layer drawn on shapes is rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        shadow.draw(canvas, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are replaced by EXACTLY specs of the drawer's totals. Example: a
        // shape 100 wide with side paddings 18 and 0 measures 118 wide. The setters below do not
        // request a new layout.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(shadow.getTotalWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(shadow.getTotalHeight(), MeasureSpec.EXACTLY)
        );
    }

    public void setShadowHeight(int height) {
        shadow.setShadowHeight(height);
    }

    public void setShadowWidth(int width) {
        shadow.setShadowWidth(width);
    }
}
