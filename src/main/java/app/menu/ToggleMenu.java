/*
 * Menu model of titled options that keeps one selected index and a checked flag beside it. Both
 * values are stored as given and changed only through their setters, which do not call the
 * listener. The listener takes a position and the checked state together.
 */
package app.menu;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.label.TitleRes;

import java.util.List;

public class ToggleMenu implements Menu2<TitleRes> {
    @StringRes
    private int titleRes;

    @NonNull
    private List<TitleRes> options;

    private int selectedIndex;
    private boolean checked;

    @NonNull
    private OnToggleListener listener;

    public interface OnToggleListener {
        /**
         * One callback reports both values, so a change of position and a change of checked state
         * both arrive here.
         */
        void onToggle(int position, boolean checked);
    }

    public ToggleMenu(int titleRes, @NonNull List<TitleRes> options, int selectedIndex, boolean checked, @NonNull OnToggleListener listener) {
        this.titleRes = titleRes;
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.checked = checked;
        this.listener = listener;
    }

    @Override
    public List<TitleRes> getOptions() {
        return options;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isChecked() {
        return checked;
    }

    @NonNull
    public OnToggleListener getListener() {
        return listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
