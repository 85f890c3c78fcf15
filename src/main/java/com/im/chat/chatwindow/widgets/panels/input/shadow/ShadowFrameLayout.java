/*
 * Frame layout that paints a ShadowDrawer shadow behind its first child, sized to that child. The
 * constructor builds the drawer from the layout's attributes and original padding. It then
 * replaces the padding with the drawer's enlarged padding, so the child sits inside the shadow
 * margin.
 */
package com.im.chat.chatwindow.widgets.panels.input.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ShadowFrameLayout extends FrameLayout {

    private ShadowDrawer shadow;

    public ShadowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        shadow = new ShadowDrawer(context, attrs, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // Software rendering is turned on so the paint shadow layer ShadowDrawer uses on shapes is
        // rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // ViewGroups skip onDraw by default; clearing this flag lets the shadow be painted.
        setWillNotDraw(false);

        setPadding(shadow.getPaddingLeft(), shadow.getPaddingTop(), shadow.getPaddingRight(), shadow.getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        View view = getChildAt(0);
        // The child's current size is copied into the drawer on every draw, so the shadow follows
        // when the child resizes. With no child, or a child of zero size, nothing is painted.
        // onDraw runs before the children are drawn, so the child lands on top of the shadow.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            shadow.setShadowWidth(view.getWidth());
            shadow.setShadowHeight(view.getHeight());
            shadow.draw(canvas, getWidth(), getHeight());
        }
    }

    /**
     * This only updates the drawer; onDraw overwrites it with the child's size whenever a child
     * has a non-zero size.
     */
    public void setShadowHeight(int height) {
        shadow.setShadowHeight(height);
    }

    public void setShadowWidth(int width) {
        shadow.setShadowWidth(width);
    }
}
