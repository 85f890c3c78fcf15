/*
 * Wraps a mutable int in a BaseStatusItem and renders it as text.
 */
package chat;

import com.im.user.setting.BaseStatusItem;

public class IntSettingItem extends BaseStatusItem {
    private int value;

    public IntSettingItem(int value) {
        super();
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Concatenating with an empty string gives the decimal form, e.g. -3 becomes "-3".
        return value + "";
    }

    public void setValue(int value) {
        this.value = value;
    }
}
