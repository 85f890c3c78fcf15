/*
 * Plain view whose background is tinted with the current user's theme color via
 * ViewUtils.setBackgroundTint. Outside layout previews it is registered with that user's
 * SettingManager while attached.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class TintView extends View implements OnColorChangedListener {
    public TintView(Context context) {
        this(context, null);
    }

    public TintView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onColorChanged(int color) {
        ViewUtils.setBackgroundTint(this, color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Skipped in previews to match onAttachedToWindow, which registers nothing there.
        if (!isInEditMode()) {
            SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
        }
    }
}
