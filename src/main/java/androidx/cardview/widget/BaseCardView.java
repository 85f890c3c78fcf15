/*
 * Draws a layout as a rounded, filled card without a shadow: a single GradientDrawable is the
 * background, the setters change its fill color and corner radii, and outline clipping trims
 * children to that shape.
 */
package androidx.cardview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.ChatViewUtilities;

/**
 * 没有投影
 */
public abstract class BaseCardView extends BaseLayout {

    /**
     * Setters change this drawable in place; it is already the background, so no second
     * setBackground call is needed.
     */
    private GradientDrawable cardBackground = new GradientDrawable();

    public BaseCardView(Context context) {
        this(context, null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(cardBackground);
        setClipToOutline(true);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        ChatViewUtilities.setCornerRadii(cardBackground, topLeft, topRight, bottomRight, bottomLeft);
    }

    public void setCardBackgroundColor(int color){
        cardBackground.setColor(ColorStateList.valueOf(color));
    }


    public void setRadius(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

}
