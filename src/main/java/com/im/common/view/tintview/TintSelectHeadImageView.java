/*
 * Avatar image that marks selection in one of two ways, chosen by setRingStyle. In the default
 * mode it tints the image with the theme color. In ring mode it draws a white oval with a 1 dp
 * theme-colored border behind the avatar and insets the avatar by 2 dp. When unselected, the first
 * mode passes Integer.MAX_VALUE as the tint, and ring mode removes the padding and background.
 * setSelected re-reads the theme color from the SettingManager of the user captured at
 * construction.
 */
package com.im.common.view.tintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.im.R;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

import app.util.ScreenUtil;

//选择时HeadImageView会变化
public class TintSelectHeadImageView extends HeadImageView implements OnColorChangedListener {
    /**
     * Fixed at construction, so attach, detach and setSelected always use one SettingManager.
     */
    private final long themeId = CurrentUser.getUserId();
    /**
     * False by default, which selects the image-tint mode.
     */
    private boolean ringStyle;

    public TintSelectHeadImageView(Context context) {
        super(context);
    }

    public TintSelectHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintSelectHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onColorChanged(int color) {
        if (!ringStyle) {
            if (!isSelected()) {
                color = Integer.MAX_VALUE;
            }

            ViewUtils.setImageTint(this, color);
        } else {
            if (!isSelected()) {
                // Sets all padding to zero, so any padding set from XML or by a caller is gone
                // after deselection in ring mode.
                setPadding(0, 0, 0, 0);
                setBackground(null);
            } else {
                GradientDrawable drawable = new GradientDrawable();
                int borderWidth = ScreenUtil.dpToPx(1.0F);
                drawable.setStroke(borderWidth, color);  // 设置边框颜色和宽度
                int backgroundColor = getResources().getColor(R.color.white);
                drawable.setColor(backgroundColor);  // 设置背景颜色
                drawable.setShape(GradientDrawable.OVAL);  // 设置形状为圆形

                float paddingInDp = 2.0F;
                int paddingInPixels = ScreenUtil.dpToPx(paddingInDp);
                // The inset keeps the avatar inside the oval, so the white fill and the border
                // show around it.
                setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);

                setBackground(drawable);
            }
        }
    }

    public void setRingStyle(boolean ringStyle) {
        // Does not repaint. The new style shows on the next setSelected call or theme change.
        this.ringStyle = ringStyle;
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

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int color = SettingManager.getInstance(themeId).getThemeColor();
        onColorChanged(color);
    }
}
