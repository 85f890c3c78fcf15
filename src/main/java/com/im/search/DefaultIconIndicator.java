/*
 * Tab-style indicator whose entries are IconItem values, rendered by IconIndicatorAdapter and
 * IconViewHolder. showIcon switches every item between icon-only and text-only display.
 * getIndicatorTarget supplies the target_view id used by BaseIndicator.
 */
package com.im.search;

import android.content.Context;
import android.util.AttributeSet;

import com.im.R;
import com.im.common.view.BaseIndicator;

public class DefaultIconIndicator extends BaseIndicator<DefaultIconIndicator.IconItem> {


    public static final class IconItem {
        int itemId;
        String text;
        int iconRes;

        public IconItem(int itemId, String text, int iconRes) {
            this.itemId = itemId;
            this.text = text;
            this.iconRes = iconRes;
        }
    }

    @Override
    public BaseIndicator<IconItem>.ItemAdapter<IconItem> getDataAdapter() {
        return new IconIndicatorAdapter(this);
    }

    @Override
    public int getIndicatorTarget() {
        return R.id.target_view;
    }

    /**
     * Read by IconViewHolder in initViews and bind. Visibility is fixed when a holder is created,
     * so this must be set before items are laid out.
     */
    boolean showIcon;

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public DefaultIconIndicator(Context context) {
        super(context);
    }

    public DefaultIconIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultIconIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
