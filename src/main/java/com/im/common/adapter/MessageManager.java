package com.im.common.adapter;

import android.widget.BaseAdapter;

/**
 * The list adapter that an AdapterItemView row belongs to.
 */
public abstract class MessageManager extends BaseAdapter {

    public boolean isDataEmpty() {
        return getCount() == 0;
    }
}
