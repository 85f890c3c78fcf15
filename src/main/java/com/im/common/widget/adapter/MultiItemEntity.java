package com.im.common.widget.adapter;

/**
 * An item of a BaseMultiItemQuickAdapter; its type picks the layout.
 */
public interface MultiItemEntity {

    int getItemType();
}
