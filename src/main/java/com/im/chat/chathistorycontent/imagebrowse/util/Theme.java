/*
 * Builds RippleDrawable backgrounds with one fixed ripple color and picks a mask by type: a
 * hand-drawn circle, an opaque white rectangle for type 2, or no mask (an unbounded ripple) for
 * other types. On API 23 and up, the circle and borderless types skip the drawn mask and set the
 * ripple radius instead.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.StateSet;

import com.lorrotor.utilities.BaseAndroidUtilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Theme {

    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_BORDERLESS = 5;

    public static final int COLOR_RIPPLE_DEFAULT = 0x40FFFFFF;

    /**
     * Shared by every circle mask made here; its color is only ever set to opaque white, so the
     * ripple shows wherever the circle is drawn.
     */
    private static Paint circlePaint = new Paint();

    public static Drawable createDefaultRipple(int color) {
        return createRipple(color, 5);
    }

    public static Drawable createRipple(int color, int type) {
        Drawable drawable = null;
        int sdk = Build.VERSION.SDK_INT;
        if ((type != TYPE_CIRCLE && type != TYPE_BORDERLESS) || sdk < 23) {
            if (type == TYPE_CIRCLE || type == 3 || type == 4 || type == TYPE_BORDERLESS) {
                // Circular mask drawn by hand; on API 23+ circle and borderless types use setRadius instead
                circlePaint.setColor(0xffffffff);
                drawable = new Drawable() {
                    @Override
                    public void draw(Canvas canvas) {
                        Rect bounds = getBounds();
                        // Type 1 uses a fixed 20dp radius, type 3 half the longer side, and types
                        // 4 and 5 the half-diagonal so the circle reaches the corners; for bounds
                        // 0,0,60,80 type 3 gives 40, while types 4 and 5 give
                        // ceil(sqrt(30*30+40*40)) = 50.
                        int radius = type == TYPE_CIRCLE ? BaseAndroidUtilities.dp(20.0F) : type == 3 ? Math.max(bounds.width(), bounds.height()) / 2 : (int) Math.ceil(Math.sqrt((bounds.left - bounds.centerX()) * (bounds.left - bounds.centerX()) + (bounds.top - bounds.centerY()) * (bounds.top - bounds.centerY())));
                        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, circlePaint);
                    }

                    @Override
                    public void setAlpha(int alpha) {

                    }

                    @Override
                    public void setColorFilter(ColorFilter colorFilter) {

                    }

                    @Override
                    public int getOpacity() {
                        return 0;
                    }
                };
            } else if (type == 2) {
                drawable = new ColorDrawable(0xffffffff);
            }
        }

        // A single wildcard state maps every view state to the one ripple color.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{StateSet.WILD_CARD},
                new int[]{color}
        );
        // The third argument is the mask; when it stays null, as for types outside 1 to 5 or for
        // types 1 and 5 on API 23 and up, the ripple is not clipped to the view bounds.
        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, drawable);
        if (sdk >= 23) {
            if (type == TYPE_CIRCLE) {
                rippleDrawable.setRadius(BaseAndroidUtilities.dp(20.0F));
            } else if (type == 5) {
                rippleDrawable.setRadius(-1); // RippleDrawable.RADIUS_AUTO
            }
        }
        return rippleDrawable;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectorType {
    }
}
