/*
 * Image view whose image is always tinted with the current user's theme color through
 * ViewUtils.setImageTint, whatever its state. Outside layout previews it registers with that
 * user's SettingManager on attach, and it unregisters on detach.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.util.AttributeSet;

import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

/**
 * 自带颜色的ImageView
 */
public class TintImageView extends androidx.appcompat.widget.AppCompatImageView implements OnColorChangedListener {
    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onColorChanged(int color) {
        ViewUtils.setImageTint(this, color);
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
        // The user is looked up again here rather than cached. This reaches the SettingManager
        // used on attach only while the current user is unchanged.
        SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
    }
}
