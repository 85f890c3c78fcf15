/*
 * Image view that follows the user's theme colour while attached to a window, registering with the
 * current user's SettingManager on attach and unregistering on detach.
 */
package com.im.user.login;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class TintStatusImageView extends AppCompatImageView implements OnColorChangedListener {
    /**
     * When false, the tint call gets Integer.MAX_VALUE instead of the theme colour.
     */
    private boolean canChangeThemeColor;
    /**
     * Latest reported colour, kept so that enabling tinting later can apply it.
     */
    private int themeColor;

    public TintStatusImageView(Context context) {
        super(context);
    }


    @Override
    public void onColorChanged(int color) {
        themeColor = color;
        ViewUtils.setImageTint(this, !canChangeThemeColor ? Integer.MAX_VALUE : color);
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

    /**
     * Reapplies the tint at once with the stored colour or Integer.MAX_VALUE.
     */
    public void setCanChangeThemeColor(boolean canChangeThemeColor) {
        this.canChangeThemeColor = canChangeThemeColor;
        ViewUtils.setImageTint(this, canChangeThemeColor ? themeColor : Integer.MAX_VALUE);
    }

    public TintStatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintStatusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
