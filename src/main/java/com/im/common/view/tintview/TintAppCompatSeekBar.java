/*
 * Seek bar whose progress track follows the theme color. While attached to a window it is
 * registered with AppearanceManager, and each onColorChanged call replaces the progress tint with
 * a single-color list. It also keeps its parent from intercepting touches, so a drag stays with
 * the bar.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.OnColorChangedListener;

public class TintAppCompatSeekBar extends AppCompatSeekBar implements OnColorChangedListener {
    /**
     * User id whose theme this bar follows. It is zero until the first attach fills it from
     * CurrentUser, so later attaches reuse that first id instead of reading CurrentUser again.
     */
    private long themeId;

    public TintAppCompatSeekBar(@NonNull Context context) {
        super(context);
    }

    public TintAppCompatSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TintAppCompatSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onColorChanged(int color) {
        this.setProgressTintList(ColorStateList.valueOf(color));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks the parent, and through it each ancestor ViewGroup, not to intercept this gesture,
        // so a scrolling container cannot take over a drag on the thumb.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout previews skip registration, and onDetachedFromWindow skips removal in the same
        // case, so the two calls stay paired.
        if (isInEditMode()) return;
        if (themeId == 0) {
            themeId = CurrentUser.getUserId();
        }

        AppearanceManager.addRefreshColorThemeListener(themeId, this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) return;
        AppearanceManager.removeRefreshColorThemeListener(this);
    }
}
