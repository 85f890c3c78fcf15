/*
 * Check box whose button takes the theme color only while it is enabled and checked. An unchecked
 * box passes Integer.MAX_VALUE to ViewUtils instead, and a disabled box is painted gray. Theme
 * changes arrive through onColorChanged while attached, and setChecked re-reads the theme color so
 * the tint follows the checked state at once. Outside layout previews, text filters are wrapped by
 * EmojiUtils2.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.OnColorChangedListener;

/**
 * 可着色的CheckBox
 */
public class TintCheckBox extends androidx.appcompat.widget.AppCompatCheckBox implements OnColorChangedListener {
    /**
     * Set to -1 in previews, where CurrentUser is not read. Every method that looks up colors
     * returns early in previews, so -1 never reaches AppearanceManager.
     */
    private final long themeId;

    public TintCheckBox(Context context) {
        super(context);
        themeId = isInEditMode() ? -1 : CurrentUser.getUserId();
    }

    public TintCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.themeId = isInEditMode() ? -1 : CurrentUser.getUserId();
    }

    public TintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.themeId = isInEditMode() ? -1 : CurrentUser.getUserId();
    }

    @Override
    public void onColorChanged(int color) {
        // A disabled box keeps the gray set by setStateAndDisable, and a theme change must not
        // repaint it.
        if (isEnabled()) {

            if (!isChecked()) {
                color = Integer.MAX_VALUE;
            }

            ViewUtils.setCheckBoxTint(TintCheckBox.this, color);
        }
    }

    public void disable() {
        // Disables the box in the checked state; call setStateAndDisable(false) to disable it
        // unchecked.
        setStateAndDisable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;
        AppearanceManager.addRefreshColorThemeListener(themeId, this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) return;
        AppearanceManager.removeRefreshColorThemeListener(this);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Skipped while the box is disabled, so checking a disabled box does not replace its gray
        // tint with the theme color.
        if (isEnabled() && !isInEditMode()) {
            int color = AppearanceManager.getThemeColor(themeId);
            onColorChanged(color);
        }
    }

    @Override
    public void setFilters(@NonNull InputFilter[] filters) {
        // In previews, super.setFilters is never called, so none of the given filters are applied
        // and EmojiUtils2 never runs.
        if (isInEditMode()) return;
        filters = EmojiUtils2.wrapFilters(filters, this);
        super.setFilters(filters);
    }

    /**
     * 设置状态禁用
     */
    public void setStateAndDisable(boolean check) {
        // Order matters. setChecked runs while the box is still enabled and applies the theme
        // tint, then the box is disabled, and the gray tint comes last so it overrides the theme
        // tint.
        setChecked(check);
        setEnabled(false);
        ViewUtils.setCheckBoxTint(TintCheckBox.this, Color.GRAY);
    }
}
