/*
 * Row holder for DefaultIconIndicator that shows either the item's text or its icon and tints both
 * toward the theme colour. applyProgress blends colours by a progress fraction, and
 * updateSelectState compares the indicator's selection with this holder's selectedValue.
 */
package com.im.search;

import android.view.View;
import android.widget.ImageView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.util.ViewUtils;
import com.im.common.view.BaseIndicator;
import com.im.common.view.tintview.TintSelectTextView;
import com.im.main.CurrentUser;
import com.im.search.DefaultIconIndicator.IconItem;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.ColorUtils;

class IconViewHolder extends BaseIndicator<IconItem>.ItemHolder<IconItem> {
    final IconIndicatorAdapter adapter;
    TintSelectTextView nameView;
    ImageView iconView;
    View divider;

    IconViewHolder(IconIndicatorAdapter adapter, View itemView) {
        adapter.indicator.super(itemView);
        this.adapter = adapter;
    }

    /**
     * Text is blended between the theme colour and prompt_text, and the icon tint between the
     * theme colour and title_font_main, both by the same percent.
     */
    @Override
    public void applyProgress(float percent) {
        long userId = CurrentUser.getUserId();
        int themeColor = SettingManager.getInstance(userId).getThemeColor();
        int normalColor = ApplicationUtil.getColor(R.color.prompt_text);
        int baseTextColor = ColorUtils.blendColor(themeColor, normalColor, percent);
        nameView.setBaseTextColor(baseTextColor);

        normalColor = ApplicationUtil.getColor(R.color.title_font_main);
        baseTextColor = ColorUtils.blendColor(themeColor, normalColor, percent);
        ViewUtils.setImageTint(iconView, baseTextColor);
    }

    /**
     * The divider shows only for the selected item while selection is not disabled on the
     * indicator.
     */
    @Override
    public void updateSelectState() {
        boolean selected = adapter.indicator.getSelect() == selectedValue;
        nameView.setSelected(selected);
        iconView.setSelected(selected);
        boolean defaultSelect = selected && !adapter.indicator.isSelectDisabled();
        divider.setVisibility(defaultSelect ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(int position, IconItem item) {
        // In icon mode the text is cleared even though the name view is already hidden.
        nameView.setText(adapter.indicator.showIcon ? "" : item.text);
        iconView.setImageResource(item.iconRes);
        updateSelectState();
    }

    @Override
    public void initViews(View itemView) {
        nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
        iconView = itemView.findViewById(R.id.indicator_icon);
        // The name and icon views are shown exclusively, according to showIcon at creation time.
        nameView.setVisibility(adapter.indicator.showIcon ? View.GONE : View.VISIBLE);
        iconView.setVisibility(adapter.indicator.showIcon ? View.VISIBLE : View.GONE);
        divider = itemView.findViewById(com.dorlalor.im.R.id.line);
    }
}
