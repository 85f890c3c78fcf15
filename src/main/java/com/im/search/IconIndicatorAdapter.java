/*
 * Adapter for DefaultIconIndicator that inflates icon_indicatior_item rows into IconViewHolder
 * instances. It keeps the indicator so holders can reach showIcon and the selection state.
 */
package com.im.search;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.common.view.BaseIndicator;
import com.im.search.DefaultIconIndicator.IconItem;

class IconIndicatorAdapter extends BaseIndicator<IconItem>.ItemAdapter<IconItem> {

    final DefaultIconIndicator indicator;

    IconIndicatorAdapter(DefaultIconIndicator indicator) {
        // ItemAdapter is an inner class of BaseIndicator, so its super constructor needs the
        // enclosing indicator instance.
        indicator.super();
        this.indicator = indicator;
    }

    @NonNull
    @Override
    public BaseIndicator.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IconViewHolder(this, createItemView(R.layout.icon_indicatior_item, parent));
    }

}
