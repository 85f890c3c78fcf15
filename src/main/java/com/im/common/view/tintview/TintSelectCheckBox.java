/*
 * Image view that draws a three-state check mark: half-selected, selected or unselected. Each
 * state has its own background and icon resource, and the icon takes the theme color in the first
 * two states. setSelected and setHalfSelect both re-read the current user's theme color and
 * rebuild the look through onColorChanged. Theme changes arrive while the view is attached.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;
import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class TintSelectCheckBox extends androidx.appcompat.widget.AppCompatImageView implements OnColorChangedListener {
    /**
     * Takes precedence over the selected flag. Writing this public field directly skips the
     * repaint that setHalfSelect performs.
     */
    public boolean halfSelect = false;

    public TintSelectCheckBox(@NonNull Context context) {
        super(context);
    }

    public TintSelectCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TintSelectCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onColorChanged(int color) {
        // Half selection is checked first, so a view that is both half-selected and selected shows
        // the half icon.
        if (halfSelect) {
            setBackgroundResource(R.drawable.white_oval_bg);
            setImageResource(R.drawable.half_select);

            ViewUtils.setImageTint(this, color);
        } else {
            if (isSelected()) {
                setBackgroundResource(R.drawable.white_oval_bg);
                setImageResource(R.drawable.im_contact_checkbox_checked_green);

                ViewUtils.setImageTint(this, color);
            } else {
                setBackgroundResource(R.drawable.transparent);
                setImageResource(R.drawable.im_contact_checkbox_unchecked);

                // The unchecked icon is given Integer.MAX_VALUE as its tint rather than the theme
                // color.
                ViewUtils.setImageTint(this, Integer.MAX_VALUE);
            }
        }
    }

    public boolean isHalfSelect() {
        return halfSelect;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
    }

    public void setHalfSelect(boolean halfSelect) {
        this.halfSelect = halfSelect;
        onColorChanged(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // super.setSelected runs first, so onColorChanged reads the new state and the icon changes
        // right away.
        int color = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        onColorChanged(color);
    }
}
