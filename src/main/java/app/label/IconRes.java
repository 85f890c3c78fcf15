package app.label;

import androidx.annotation.StringRes;

/**
 * Holds one string resource id, stored and returned unchanged.
 */
public class IconRes {
    @StringRes
    private int resId;

    public IconRes(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
