/*
 * Seek bar that follows the user's theme colour and can ignore touches or outside progress
 * updates. While attached it listens to the current user's SettingManager and tints its thumb and
 * progress track on each colour change. The enabled, touchable and dragging flags are plain fields
 * set by callers, and onTouchEvent and setProgress read them to decide whether to pass a call to
 * the base bar.
 */
package com.im.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class CommonSeekBar extends AppCompatSeekBar implements OnColorChangedListener {
    private boolean enabled = true;
    // Still false while the base constructor runs, before field initializers.
    private boolean initialized = true;
    private boolean touchable = true;
    private boolean dragging;
    private Drawable savedThumb;


    public CommonSeekBar(Context context) {
        super(context);
    }

    @Override
    public void onColorChanged(int color) {
        // The thumb may have been removed by setThumbVisible(false), so it is tinted only when
        // present.
        if (getThumb() != null) {
            getThumb().setTint(color);
        }
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Hiding keeps the first removed thumb in savedThumb and showing puts it back; showing while a
     * thumb is already present changes nothing.
     */
    public CommonSeekBar setThumbVisible(boolean show) {
        if (show) {
            if (getThumb() == null) {
                this.setThumb(savedThumb);
            }
        } else {
            if (getThumb() != null) {
                if (savedThumb == null) {
                    savedThumb = getThumb();
                }
                this.setThumb(null);
            }
        }
        invalidate();
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;
        SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this, true);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event, so a disabled or untouchable bar neither moves nor
        // passes the gesture on.
        if (!enabled || !touchable) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Once constructed, progress is applied only while enabled and not dragging, so outside
        // updates cannot fight the user's drag; calls made during base construction always pass.
        if (!initialized || (enabled && !dragging)) super.setProgress(progress);
    }

    public void setTouchAble(boolean touchable) {
        this.touchable = touchable;
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
