/*
 * Full-screen container that takes over window-inset handling for its children. Its insets
 * listener records the latest insets, keyboard state, status-bar height and cutout presence, then
 * consumes the insets so the framework passes nothing to the children. onMeasure then hands the
 * stored insets to each child, either dispatching them or turning them into margins, and measures
 * every visible child exactly; onLayout places children by those margins alone. onDraw paints the
 * band behind the bottom inset and, on cutout devices, black side bars. Until the listener has run
 * once, mLastInsets is null and all of this inset work is skipped.
 */
package com.lorrotor.ui.fits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lorrotor.components.AnimLayout;
import com.lorrotor.utilities.BaseAndroidUtilities;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class FitsContainer extends AnimLayout {

    /**
     * Held as Object but cast back to WindowInsets wherever it is used; with isIgnoreInset on it
     * is a rewritten copy rather than the insets the window delivered.
     */
    private Object mLastInsets;
    private final Paint mBackgroundPaint = new Paint();

    private boolean mInLayout;
    private boolean mHasCutout;
    /**
     * Bottom inset used in place of the real one when isIgnoreInset is on.
     */
    private int insetBottom = 0;
    private boolean isIgnoreInset;

    private boolean keyboardVisibility;
    private int imeHeight;
    private boolean isFitsInternal = false;
    private int mBehindKeyboardColor;

    public FitsContainer(@NonNull Context context) {
        this(context, null);
    }

    public FitsContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitsContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusableInTouchMode(true);
        setFitsSystemWindows(true);

        setOnApplyWindowInsetsListener((v, insets) -> {
            // On API 30+ a relayout is requested only when the keyboard's visibility or height
            // changes, for example when the height goes from 0 to 900 px.
            if (Build.VERSION.SDK_INT >= 30) {
                boolean newVisibility = insets.isVisible(WindowInsets.Type.ime());
                int newHeight = insets.getInsets(WindowInsets.Type.ime()).bottom;
                if (keyboardVisibility != newVisibility || imeHeight != newHeight) {
                    keyboardVisibility = newVisibility;
                    imeHeight = newHeight;
                    requestLayout();
                }
            }

            FitsLayout layout = (FitsLayout) v;
            // The top system-window inset is taken as the status-bar height and shared through a
            // static field; a new value forces this layout to relayout.
            if (BaseAndroidUtilities.statusBarHeight != insets.getSystemWindowInsetTop()) {
                layout.requestLayout();
            }
            BaseAndroidUtilities.statusBarHeight = insets.getSystemWindowInsetTop();
            mLastInsets = insets;
            // Left and right insets are kept, the top is replaced by the stable top inset and the
            // bottom by insetBottom.
            if (isIgnoreInset) {
                mLastInsets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), insets.getStableInsetTop(),
                        insets.getSystemWindowInsetRight(), insetBottom);
            }
            // Drawing is enabled only with a top inset or a background, so otherwise onDraw is not
            // called.
            boolean sh = insets.getSystemWindowInsetTop() > 0 || getBackground() != null;
            layout.setWillNotDraw(!sh);
            // Cutouts are detected only on API 28+; below that mHasCutout stays false and no side
            // bars are painted.
            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout cutout = insets.getDisplayCutout();
                mHasCutout = cutout != null && cutout.getBoundingRects().size() != 0;
            }
            invalidate();
            // Consuming the insets keeps the framework from dispatching them to the children;
            // onMeasure dispatches them itself from mLastInsets.
            if (Build.VERSION.SDK_INT >= 30) {
                return WindowInsets.CONSUMED;
            } else {
                return insets.consumeSystemWindowInsets();
            }
        });
        // Lets content extend behind the status bar, with stable insets so the reported values do
        // not change as the bars show or hide.
        setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 是否忽略系统窗口边距
     *
     * @return boolean
     */
    public boolean isIgnoreInset() {
        return isIgnoreInset;
    }

    /**
     * 设置是否忽略系统窗口边距；开启后顶部使用稳定边距，底部使用 insetBottom
     *
     * @param v boolean
     */
    public void setIgnoreInset(boolean v) {
        isIgnoreInset = v;
    }

    /**
     * 设置当键盘打开后背后的添充颜色
     *
     * @param v int
     */
    public void setBehindKeyboardColor(int v) {
        mBehindKeyboardColor = v;
        invalidate();
    }

    /**
     * A context that is not an AppCompatActivity makes the cast throw ClassCastException, which is
     * why the callers in FitsLayout wrap this call in try.
     */
    public AppCompatActivity getActivity() throws Exception {
        return (AppCompatActivity) getContext();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While the flag is set, requestLayout calls raised by laying out the children are
        // dropped, so a layout pass does not schedule another one.
        mInLayout = true;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
                try {
                    // Each child sits at its left margin and its top margin plus the top padding;
                    // gravity and the right and bottom margins act only through the measured size.
                    // A failure in one child is printed and the loop moves on.
                    child.layout(params.leftMargin, params.topMargin + getPaddingTop(), params.leftMargin + child.getMeasuredWidth(), params.topMargin + child.getMeasuredHeight() + getPaddingTop());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mInLayout = false;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The full spec sizes are taken whatever the mode, so AT_MOST 1080x2340 still yields
        // 1080x2340.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);

        boolean hasInsets = mLastInsets != null;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
                if (hasInsets) {
                    // In fits-internal mode every child receives the insets itself, and its bottom
                    // margin follows the keyboard height read from the root insets.
                    if (child.getFitsSystemWindows() || isFitsInternal) {
                        dispatchChildInsets(child, mLastInsets, params.gravity);
                        if (isFitsInternal && mLastInsets instanceof WindowInsets) {
                            params.bottomMargin = ViewCompat.getRootWindowInsets(this).getInsets(WindowInsetsCompat.Type.ime()).bottom;
                        }
                    } else {
                        // Children with any tag set keep their own margins; other children get the
                        // insets as margins.
                        if (child.getTag() == null)
                            applyMarginInsets(params, mLastInsets, params.gravity);
                    }
                }
                // e.g. a 2340 px height with a 126 px bottom margin and no top margin gives an
                // exact child height of 2214.
                int width = widthSize - params.leftMargin - params.rightMargin;
                int height = heightSize - params.topMargin - params.bottomMargin;
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @SuppressLint({"NewApi", "RtlHardcoded"})
    private void dispatchChildInsets(View child, Object insets, int gravity) {
        WindowInsets wi = (WindowInsets) insets;
        // Only an exact Gravity.LEFT or Gravity.RIGHT zeroes the opposite side; a combined value
        // such as LEFT|TOP matches neither, so the child gets all four insets.
        if (gravity == Gravity.LEFT) {
            wi = wi.replaceSystemWindowInsets(wi.getSystemWindowInsetLeft(), wi.getSystemWindowInsetTop(), 0, wi.getSystemWindowInsetBottom());
        } else if (gravity == Gravity.RIGHT) {
            wi = wi.replaceSystemWindowInsets(0, wi.getSystemWindowInsetTop(), wi.getSystemWindowInsetRight(), wi.getSystemWindowInsetBottom());
        }
        child.dispatchApplyWindowInsets(wi);
    }

    @SuppressLint({"NewApi", "RtlHardcoded"})
    private void applyMarginInsets(ViewGroup.MarginLayoutParams lp, Object insets, int gravity) {
        WindowInsets wi = (WindowInsets) insets;
        if (gravity == Gravity.LEFT) {
            wi = wi.replaceSystemWindowInsets(wi.getSystemWindowInsetLeft(), wi.getSystemWindowInsetTop(), 0, wi.getSystemWindowInsetBottom());
        } else if (gravity == Gravity.RIGHT) {
            wi = wi.replaceSystemWindowInsets(0, wi.getSystemWindowInsetTop(), wi.getSystemWindowInsetRight(), wi.getSystemWindowInsetBottom());
        }
        // The top margin is always 0, so the child starts at the container's top; the other three
        // margins follow the insets after the same gravity trim as dispatchChildInsets.
        lp.leftMargin = wi.getSystemWindowInsetLeft();
        lp.topMargin = 0;
        lp.rightMargin = wi.getSystemWindowInsetRight();
        lp.bottomMargin = wi.getSystemWindowInsetBottom();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (mLastInsets == null) {
            return;
        }
        WindowInsets insets = (WindowInsets) mLastInsets;
        int bottomInset = insets.getSystemWindowInsetBottom();
        // mBehindKeyboardColor is 0, which is fully transparent, until setBehindKeyboardColor is
        // called.
        if (bottomInset > 0) {
            mBackgroundPaint.setColor(mBehindKeyboardColor);
            canvas.drawRect(0, getMeasuredHeight() - bottomInset, getMeasuredWidth(), getMeasuredHeight(), mBackgroundPaint);
        }
        // Without a cutout nothing more is drawn; with one, opaque black fills the left and right
        // inset bands.
        if (!mHasCutout) {
            return;
        }
        mBackgroundPaint.setColor(0xff000000);
        int leftInset = insets.getSystemWindowInsetLeft();
        if (leftInset != 0) {
            canvas.drawRect(0, 0, leftInset, getMeasuredHeight(), mBackgroundPaint);
        }
        int rightInset = insets.getSystemWindowInsetRight();
        if (rightInset != 0) {
            canvas.drawRect(getMeasuredWidth() - rightInset, 0, getMeasuredWidth(), getMeasuredHeight(), mBackgroundPaint);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets alpha changes draw the children directly, without an offscreen
        // buffer.
        return false;
    }

    @Override
    public void requestLayout() {
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    public void setFitsInternal(boolean fi) {
        isFitsInternal = fi;
    }
}
