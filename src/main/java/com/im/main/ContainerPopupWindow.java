/*
 * Builds a focusable popup sized to wrap its content, whose content view is a single vertical,
 * centered LinearLayout exposed through getContainer(). One click listener is set on that
 * container.
 */
package com.im.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class ContainerPopupWindow extends PopupWindow {
    private LinearLayout container;

    public LinearLayout getContainer() { return container; }

    public ContainerPopupWindow(Context context, View.OnClickListener listener, int bgResId, int paddingDp, int animStyle) {
        // Resolves the resource ID to a Drawable and delegates, so both constructors set up the
        // popup the same way.
        this(context, listener, context.getResources().getDrawable(bgResId), paddingDp, animStyle);
    }

    public ContainerPopupWindow(Context context, View.OnClickListener listener, Drawable bg, int paddingDp, int animStyle) {
        super(context);
        this.container = new LinearLayout(context);
        this.container.setBackground(bg);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setGravity(Gravity.CENTER);
        // Converts dp to px, rounding to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28.0, which the int cast turns into 28.
        int paddingPx = (int) (paddingDp * context.getResources().getDisplayMetrics().density + 0.5f);
        this.container.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        this.container.setOnClickListener(listener);
        setContentView(this.container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window itself gets a transparent drawable (color 0). The visible background is the
        // one set on the container.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(animStyle);
        setFocusable(true);
    }
}
