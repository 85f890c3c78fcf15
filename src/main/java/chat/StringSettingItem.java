/*
 * Wraps a mutable String in a BaseStatusItem and returns it unchanged as its text.
 */
package chat;

import com.im.user.setting.BaseStatusItem;

public class StringSettingItem extends BaseStatusItem {
    private String value;

    public StringSettingItem(String value) {
        super();
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the stored reference itself, so a null value yields null rather than the text
        // "null".
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
