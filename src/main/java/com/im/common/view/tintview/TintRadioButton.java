/*
 * Radio button whose text, background and button drawable take the theme color while checked.
 * While unchecked they fall back to the original text colors and the gray_line2 color. Both
 * fallbacks are captured in the constructor. setChecked reapplies the colors at once, and theme
 * changes come from the current user's SettingManager while attached.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

/**
 * 单个的选择框会被着色
 */

public class TintRadioButton extends androidx.appcompat.widget.AppCompatRadioButton implements OnColorChangedListener {

    /**
     * Tint for the background and the button drawable while unchecked.
     */
    private int uncheckedColor;

    /**
     * Text colors from XML or the style, captured after the super constructor and restored
     * whenever the button is unchecked.
     */
    private ColorStateList uncheckedTextColors;

    public TintRadioButton(Context context) {
        this(context, null);
    }

    public TintRadioButton(Context context, AttributeSet attrs) {
        // Supplies the platform radioButtonStyle as the default style attribute.
        this(context,attrs, android.R.attr.radioButtonStyle);
    }

    public TintRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uncheckedTextColors = getTextColors();
        uncheckedColor = getResources().getColor(R.color.gray_line2);
    }

    @Override
    public void onColorChanged(int color) {
        Drawable buttonDrawable = null;
        // getButtonDrawable exists only from API 23. On older releases the button drawable keeps
        // its tint, and only the text and background change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buttonDrawable = getButtonDrawable();
        }
        if (isChecked()) {
            setTextColor(color);
            if (getBackground() != null) getBackground().setTint(color);
            if (buttonDrawable != null) buttonDrawable.setTint(color);
        } else {
            setTextColor(uncheckedTextColors);
            if (getBackground() != null) getBackground().setTint(uncheckedColor);
            if (buttonDrawable != null) buttonDrawable.setTint(uncheckedColor);
        }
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
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (isInEditMode()) return;
        // The CompoundButton super constructor can call setChecked before this class's constructor
        // has filled its fields. The null check skips tinting in that window.
        if (uncheckedTextColors != null) {
            int color = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
            onColorChanged(color);
        }
    }
}
