/*
 * Image view whose background drawable, not its image, is tinted with the current user's theme
 * color. It registers with that user's SettingManager on attach and unregisters on detach.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.util.AttributeSet;

import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

/**
 * 带背景色的imageView
 */
public class TintBgImageView extends androidx.appcompat.widget.AppCompatImageView implements OnColorChangedListener {
    /**
     * Captured once at construction, so attach and detach always reach the same SettingManager
     * instance, even if the current user changes in between.
     */
    private final long themeId = CurrentUser.getUserId();

    public TintBgImageView(Context context) {
        super(context);
    }

    public TintBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onColorChanged(int color) {
        // A view without a background is left untouched instead of failing on the tint call.
        if (getBackground() != null) {
            getBackground().setTint(color);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SettingManager.getInstance(themeId).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(themeId).removeRefreshColorThemeListener(this);
    }
}
