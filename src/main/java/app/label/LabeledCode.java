package app.label;

import androidx.annotation.StringRes;

/**
 * Pairs an integer code with the string resource id of its title. Both are set at construction and
 * read through getters.
 */
public class LabeledCode {
    private int code;

    @StringRes
    private int titleRes;

    public LabeledCode(int code, int titleRes) {
        this.code = code;
        this.titleRes = titleRes;
    }

    public int getCode() {
        return code;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
