/*
 * Wraps one integer as a selectable list item whose text form is that number.
 */
package com.im.chat.lottery.customui.numberpicker;

import com.im.user.setting.BaseStatusItem;

public class NumberItem extends BaseStatusItem {

    int number;

    public NumberItem(int numer){
        this.number = numer;
    }

    @Override
    public String toString() {
        return number+"";
    }
}
