package app.label;

import androidx.annotation.StringRes;

/**
 * Holds one string resource id, the option type used by ToggleMenu.
 */
public class TitleRes {
    @StringRes
    private int resId;

    public TitleRes(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
