/*
 * Binds a mixed list of section-label rows and country rows. Each row type gets its own layout,
 * and convert fills in either the label text or the country name and dialing code, depending on
 * the row's view type.
 */
package com.im.common.countrycodeselector;

import com.im.R;
import com.im.common.widget.adapter.BaseMultiItemQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;

public class CountryAdapter extends BaseMultiItemQuickAdapter<CountryItem, BaseViewHolder> {
    public CountryAdapter() {
        super(null);
        addItemType(CountryItem.TYPE_LABEL, R.layout.im_country_lebel_item);
        addItemType(CountryItem.TYPE_ITEM, R.layout.item_country_code);
    }

    @Override
    protected void convert(BaseViewHolder helper, CountryItem item) {
        switch (helper.getItemViewType()) {
            case CountryItem.TYPE_LABEL:
                helper.setText(R.id.tv_label, item.label);
                break;
            case CountryItem.TYPE_ITEM:
                helper.setText(com.dorlalor.im.R.id.name, item.country.name);
                // A dialing code of 44 is shown as "+44".
                helper.setText(R.id.code, "+"+item.country.dialingCode);
                break;
        }
    }
}
