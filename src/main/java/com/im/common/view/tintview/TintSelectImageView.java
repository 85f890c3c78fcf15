/*
 * Image view tinted with the theme color only while selected; otherwise Integer.MAX_VALUE is
 * passed to ViewUtils.setImageTint. The user id is captured once at construction, and each
 * SettingManager call uses it. Every override returns early in layout previews, so neither
 * CurrentUser nor SettingManager is touched there.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.util.AttributeSet;

import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class TintSelectImageView extends androidx.appcompat.widget.AppCompatImageView implements OnColorChangedListener {

    /**
     * Zero in previews, but never used there because each method exits before any lookup.
     */
    private final long themeId;

    public TintSelectImageView(Context context) {
        super(context);
        themeId = isInEditMode() ? 0 : CurrentUser.getUserId();
    }

    public TintSelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        themeId = isInEditMode() ? 0 : CurrentUser.getUserId();
    }

    public TintSelectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        themeId = isInEditMode() ? 0 : CurrentUser.getUserId();
    }

    @Override
    public void onColorChanged(int color) {
        if (isInEditMode()) {
            return;
        }
        if (!isSelected()) {
            color = Integer.MAX_VALUE;
        }
        ViewUtils.setImageTint(TintSelectImageView.this, color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        SettingManager.getInstance(themeId).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            return;
        }
        SettingManager.getInstance(themeId).removeRefreshColorThemeListener(this);
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected runs first so that onColorChanged reads the new selection state.
        super.setSelected(selected);
        if (isInEditMode()) {
            return;
        }
        int color = SettingManager.getInstance(themeId).getThemeColor();
        onColorChanged(color);
    }
}
