/*
 * Collects independent view helpers: inflating and dividers, rounded outlines with elevation, tint
 * setters, fake bold text, width measurement with margins, touch hit-testing, and a reflective
 * update of layout-request flags on ancestor views. The only shared state is the log tag and the
 * NO_TINT value, which every tint setter treats as clear the tint rather than as a color. Each
 * method works on the view passed in and keeps no reference to it.
 */
package com.im.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;

import java.lang.reflect.Field;

public class ViewUtils {
    private static final String TAG = "p0";
    /**
     * Tint value that clears the tint.
     */
    public static final int NO_TINT = Integer.MAX_VALUE;

    /**
     * attachToRoot is false, so the parent supplies context and layout params but the view is not
     * added to it; parent must be non-null.
     */
    public static View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * The divider spans the full width with a height in pixels and shows the gray_line color
     * resource.
     */
    public static View createDividerView(Context context, int height) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        imageView.setImageResource(R.color.gray_line);
        return imageView;
    }

    /**
     * Set a rounded corner outline and the elevation of the view. The outline starts at the given
     * percentage of the view's height.
     *
     * @param view The rounded corner view
     * @param heightOffsetPercentage The percentage of height,from 0.0 to 1.0
     * @param elevation The elevation, default 8
     * @param cornerRadius The corner radius
     */
    public static void setRoundedOutline(
            @NonNull View view, float heightOffsetPercentage, int elevation, float cornerRadius) {
        // A non-positive elevation becomes 8, and an offset outside [0, 1) becomes 0, so 1.0
        // yields an outline over the full height.
        if (elevation <= 0) {
            elevation = 8;
        }
        float realOffsetPercentage;
        if (heightOffsetPercentage < 0 || heightOffsetPercentage >= 1) {
            realOffsetPercentage = 0;
        } else {
            realOffsetPercentage = heightOffsetPercentage;
        }
        // The clamped value is copied to a final local so the anonymous provider can capture it.
        final float finalRealOffsetPercentage = realOffsetPercentage;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Computed on each outline query from the current size, so it follows resizes;
                // height 200 with offset 0.25 gives a top edge of 50.
                int heightOffset = (int)(finalRealOffsetPercentage * view.getHeight());
                outline.setRoundRect(0, heightOffset, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        // Children are not clipped to the rounded shape; the outline only shapes the elevation
        // shadow.
        view.setClipToOutline(false);
        view.setZ(elevation);
    }

    /**
     * Call #setRoundedOutline with height offset 0.
     * @see #setRoundedOutline(View, float, int, float)
     */
    public static void setRoundedOutlineDefault(
            @NonNull View view, int elevation, float cornerRadius) {
        setRoundedOutline(view, 0, elevation, cornerRadius);
    }

    /**
     * Scrolls down one pixel and back, which leaves the offset unchanged when both moves succeed
     * while still making the list process a scroll; at an edge one move may do nothing.
     */
    public static void nudgeScroll(boolean show, RecyclerView recyclerView) {
        if (show) {
            recyclerView.scrollBy(0, 1);
            recyclerView.scrollBy(0, -1);
        }
    }

    /**
     * Fake bold is drawn by the paint rather than a bold typeface; a null view or paint is
     * ignored.
     */
    public static void clearFakeBold(TextView textView) {
        if (textView != null && textView.getPaint() != null) {
            textView.getPaint().setFakeBoldText(false);
        }
    }

    public static void setFakeBold(TextView textView) {
        if (textView == null) {
            return;
        }
        if (textView.getPaint() != null) {
            textView.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * The RecyclerView must have a parent, otherwise getParent() returns null and this throws.
     */
    public static boolean isParentLayoutRequested(RecyclerView recyclerView) {
        return recyclerView.getParent().isLayoutRequested();
    }

    /**
     * Creates a color state list with the same color for all states.
     */
    public static ColorStateList createColorStateList(int color) {
        // The last, empty state set matches every state, so the list resolves to the same color
        // whatever the view's state.
        int[] colors = new int[] {
                color, color, color, color, color, color, color
        };
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[] {android.R.attr.state_enabled, android.R.attr.state_focused},
                new int[] {android.R.attr.state_checked, android.R.attr.state_checked},
                new int[] {android.R.attr.state_enabled},
                new int[] {android.R.attr.state_focused},
                new int[] {android.R.attr.state_window_focused},
                new int[] {}
        };
        return new ColorStateList(states, colors);
    }

    private static ColorStateList createCheckedColorList(int color) {
        // Checked and unchecked both map to the color, so the tint stays the same when the box
        // toggles.
        int[] colors = new int[] {
                color, color
        };
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_checked},
                new int[] {-android.R.attr.state_checked}
        };
        return new ColorStateList(states, colors);
    }

    @SuppressLint("RestrictedApi")
    public static void setCheckBoxTint(AppCompatCheckBox checkBox, int tintColor) {
        // NO_TINT is Integer.MAX_VALUE, so that exact color value can never be applied as a tint
        // through these setters.
        if (tintColor == NO_TINT) {
            checkBox.setButtonTintList(null);
        } else {
            checkBox.setSupportButtonTintList(createCheckedColorList(tintColor));
        }
    }

    public static void setImageTint(ImageView imageView, int tintColor) {
        if (tintColor == NO_TINT) {
            imageView.setImageTintList(null);
        } else {
            // ColorStateList.valueOf gives one color for every state, unlike the checked-only list
            // used for check boxes.
            imageView.setImageTintList(ColorStateList.valueOf(tintColor));
        }
    }

    public static void setBackgroundTint(View view, int tintColor) {
        if (tintColor == NO_TINT) {
            view.setBackgroundTintList(null);
        } else {
            view.setBackgroundTintList(ColorStateList.valueOf(tintColor));
        }
    }

    /**
     * Returns the measured width of this view including the margins if the layout parameters for
     * the view are defined.
     *
     * @param padding The max width used to measure the view.
     * @param maxHeight The max height of the view.
     */
    public static int measureWidthWithMargin(@NonNull View view, int padding, int maxHeight) {
        // padding is used as the AT_MOST width bound below; a non-positive bound or height returns
        // 0 without measuring.
        if (view == null || padding <= 0 || maxHeight <= 0) {
            return 0;
        }
        int width;
        // Only a positive explicit width skips measuring; MATCH_PARENT and WRAP_CONTENT are
        // negative and fall through to measure.
        if (view.getLayoutParams() != null && view.getLayoutParams().width > 0) {
            // Have defined a width on layout params
            width = view.getLayoutParams().width;
        } else {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(padding, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
            width = view.getMeasuredWidth();
        }
        // Margins are added only for margin layout params; width 100 with margins 8 and 12 returns
        // 120.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            width += params.leftMargin + params.rightMargin;
        }
        return width;
    }

    /**
     * Traverse from the current view to the root to update PFLAG_FORCE_LAYOUT of all the ancestor
     * views
     *
     * @param child The child view.
     * @param layoutRequested The layout requested state to set on the ancestors.
     */
    public static void updateParentsLayoutRequested(View child, boolean layoutRequested) {
        if (child == null) {
            return;
        }
        ViewParent parent = child.getParent();
        if (parent == null) {
            return;
        }
        // The flag value is read from View by reflection, and 4096 is used when the field cannot
        // be found or read.
        int forceLayoutFlag;
        try {
            Field flagField = View.class.getDeclaredField("PFLAG_FORCE_LAYOUT");
            flagField.setAccessible(true);
            forceLayoutFlag = (int)flagField.get(null);
        } catch (NoSuchFieldException e) {
            LogUtils.error(TAG, "updateParentsLayoutRequested: error 1 " + e.getMessage());
            // int PFLAG_FORCE_LAYOUT = 0x00001000;
            forceLayoutFlag = 4096;
        } catch (IllegalAccessException e) {
            LogUtils.error(TAG, "updateParentsLayoutRequested: error 2 " + e.getMessage());
            // int PFLAG_FORCE_LAYOUT = 0x00001000;
            forceLayoutFlag = 4096;
        }
        ViewParent viewParent = parent;
        // Walks every ancestor to the root, skipping those already in the wanted state and parents
        // that are not Views.
        for (; viewParent != null; viewParent = viewParent.getParent()) {
            if (viewParent.isLayoutRequested() == layoutRequested ||
                    !(viewParent instanceof View)) {
                continue;
            }
            // The bit is set or cleared directly in mPrivateFlags, which isLayoutRequested reads,
            // without calling requestLayout; a failure on one ancestor is logged and the walk
            // continues.
            try {
                Field field = View.class.getDeclaredField("mPrivateFlags");
                field.setAccessible(true);
                int viewPrivateFlags = (int)field.get(viewParent);
                if (!layoutRequested) {
                    viewPrivateFlags &= ~forceLayoutFlag;
                } else {
                    viewPrivateFlags |= forceLayoutFlag;
                }
                field.set(viewParent, viewPrivateFlags);
            } catch (NoSuchFieldException e) {
                LogUtils.error(TAG, "updateParentsLayoutRequested: error 3 " + e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtils.error(TAG, "updateParentsLayoutRequested: error 4 " + e.getMessage());
            }
        }
    }

    /**
     * Return true if the given MotionEvent are located in the view's rect[Screen] area.
     *
     */
    public static boolean isTouchInView(@NonNull MotionEvent ev, @NonNull View v) {
        // Zero-sized or detached views never count as touched.
        if (ev == null ||
                v == null ||
                v.getWidth() == 0 ||
                v.getHeight() == 0 ||
                !v.isAttachedToWindow()) {
            return false;
        }
        // Raw coordinates are screen based, matching getLocationOnScreen, and both edges are
        // inclusive: a view at x 100 with width 50 accepts touchX 100 through 150.
        float touchX = ev.getRawX();
        float touchY = ev.getRawY();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return touchX >= location[0] &&
                touchX <= location[0] + v.getWidth() &&
                touchY >= location[1] &&
                touchY <= location[1] + v.getHeight();
    }
}
