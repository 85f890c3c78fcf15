/*
 * Declares, for each index, whether the item is enabled, which AdapterItemView class renders it,
 * and how many view types there are.
 */
package com.im.common.adapter;

public interface ItemTypeSupport {
    public boolean isEnabled(int index);

    public Class<? extends AdapterItemView> getItemClass(int index);

    public int getViewTypeCount();
}
