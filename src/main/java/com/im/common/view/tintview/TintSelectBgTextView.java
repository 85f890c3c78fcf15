/*
 * Text view whose background takes the theme color while selected. When it is not selected,
 * Integer.MAX_VALUE is passed to ViewUtils.setBackgroundTint instead. setSelected re-reads the
 * current user's theme color so the background follows selection at once, and theme changes arrive
 * while the view is attached.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.util.AttributeSet;

import com.im.common.util.ViewUtils;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

/**
 * 选择时TextView背景会着色
 */
public class TintSelectBgTextView extends EmojiAppCompatTextView implements OnColorChangedListener {

    public TintSelectBgTextView(Context context) {
        this(context, null);
    }

    public TintSelectBgTextView(Context context, AttributeSet attrs) {
        // Supplies the platform textViewStyle as the default style attribute.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TintSelectBgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }


    @Override
    public void onColorChanged(int color) {
        if (!isSelected()) {
            color = Integer.MAX_VALUE;
        }

        ViewUtils.setBackgroundTint(TintSelectBgTextView.this, color);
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

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Runs whether or not the view is attached, so a selection made before attach is already
        // painted correctly.
        int color = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        onColorChanged(color);
    }
}
