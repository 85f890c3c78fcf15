package com.im.common.adapter;

/**
 * A list row of a given view type carrying its data; BaseRecyclerAdapter takes the view type from
 * getItemType.
 */
public class MultiItem<T> {

    protected int itemType;
    protected T data;

    public MultiItem(int itemType, T data) {
        this.itemType = itemType;
        this.data = data;
    }

    public int getItemType() {
        return itemType;
    }

    public T getData() {
        return data;
    }
}
