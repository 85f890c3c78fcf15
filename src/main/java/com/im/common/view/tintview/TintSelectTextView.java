/*
 * Text view whose text takes the theme color while selected and returns to its normal colors
 * otherwise. The normal colors are captured at construction and refreshed by the public
 * setTextColor(int). onColorChanged and setBaseTextColor write through the superclass, so they do
 * not overwrite the saved colors. In layout previews, setSelected uses the brand color resource
 * instead of the theme color.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.im.R;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.OnColorChangedListener;

public class TintSelectTextView extends EmojiAppCompatTextView implements OnColorChangedListener {
    /**
     * Colors restored when the view is not selected. The theme color must never be saved here,
     * which is why the tint paths call super.setTextColor.
     */
    private ColorStateList unselectedColors;
    private final long themeId;

    public TintSelectTextView(Context context) {
        this(context, null);
    }

    public TintSelectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TintSelectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        unselectedColors = getTextColors();
        themeId = isInEditMode() ? -1 : CurrentUser.getUserId();
    }

    @Override
    public void onColorChanged(int color) {
        if (isSelected()) {
            super.setTextColor(color);
        } else {
            super.setTextColor(unselectedColors);
        }
    }

    /**
     * Changes the visible color without updating unselectedColors. On the next selection change or
     * theme callback, an unselected view goes back to the saved colors.
     */
    public void setBaseTextColor(int color) {
        super.setTextColor(color);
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
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (isInEditMode()) {
            onColorChanged(getResources().getColor(R.color.brand));
        } else {
            onColorChanged(AppearanceManager.getThemeColor(themeId));
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Keeps the saved colors in step with what callers set, so their color survives selection
        // toggles.
        unselectedColors = getTextColors();
    }
}
