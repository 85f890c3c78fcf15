/*
 * Constraint layout whose background tint follows the current user's theme color and can be made
 * translucent. XML attributes decide whether alpha is applied and set its value. onColorChanged
 * keeps the last color it received, so setTintAlpha can repaint when the mode flips. The layout
 * registers with the current user's SettingManager on attach and unregisters on detach.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.graphics.ColorUtils;

import com.im.R;
import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class TintConstraintLayout extends androidx.constraintlayout.widget.ConstraintLayout implements OnColorChangedListener {

    /**
     * Alpha applied to the theme color when alphaEnabled is set; the default is 26. A value
     * outside 0..255 is ignored, and the color keeps its own alpha.
     */
    private int tintAlpha = 26;

    /**
     * Last color received, stored before any alpha is applied. Zero means no color has arrived
     * yet.
     */
    private int tintColor;
    private boolean alphaEnabled;

    public TintConstraintLayout(Context context) {
        // Delegates to the two-argument constructor, so readAttributes also runs for layouts built
        // in code.
        this(context, null);
    }

    public TintConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public TintConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @Override
    public void onColorChanged(int color) {
        tintColor = color;
        if (alphaEnabled && tintAlpha >= 0 && tintAlpha <= 255) {
            // For example, the theme color 0xFF2196F3 with alpha 26 becomes 0x1A2196F3.
            color = ColorUtils.setAlphaComponent(color, tintAlpha);
        }
        ViewUtils.setBackgroundTint(this, color);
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

    public void setTintAlpha(boolean enabled) {
        boolean toChange = alphaEnabled != enabled;
        alphaEnabled = enabled;
        // Repaints only when the mode actually changes and a color has already arrived. Before
        // that, the first onColorChanged call applies the new mode.
        if (toChange && tintColor != 0) {
            onColorChanged(tintColor);
        }
    }

    public void readAttributes(AttributeSet attributeSet) {
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TintConstraintLayout);
        // Indexes 0 and 1 are positions in the R.styleable.TintConstraintLayout array. The current
        // field values serve as fallbacks when an attribute is absent.
        alphaEnabled = a.getBoolean(0, alphaEnabled);
        tintAlpha = a.getInteger(1, tintAlpha);
        a.recycle();
    }
}
