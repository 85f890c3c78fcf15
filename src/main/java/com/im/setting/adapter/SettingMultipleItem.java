/*
 * Tags one row of the device settings list with an item type and a typed payload;
 * SettingDevicesAdapter's onCreateViewHolder matches these constants as view types.
 */
package com.im.setting.adapter;

import com.im.common.adapter.MultiItem;

public class SettingMultipleItem<T> extends MultiItem<T> {

    public static final int HINT_OFFICIAL = 0;
    public static final int DEVICES_MY = 1;
    public static final int DEVICES_COMMON = 2;
    public static final int DEVICES_TITLE = 3;
    public static final int ADD_DEVICES = 4;
    /**
     * These two are payload values for ADD_DEVICES rows, not row types, and share the numbers 0
     * and 1 with HINT_OFFICIAL and DEVICES_MY.
     */
    public static final int ADD_DEVICES_TYPE_NORMAL = 0;
    public static final int ADD_DEVICES_TYPE_PAPER_KEY = 1;
    public static final int LOST_HINT = 5;
    public static final int DEVICES_AUTO_DELETE = 6;
    public static final int DEVICES_LINE = 7;
    public static final int DEVICES_HINT = 8;

    public SettingMultipleItem(int itemType, T data) {
        super(itemType, data);
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
