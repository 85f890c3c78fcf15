/*
 * Menu model of icon options with a title resource, the index of the chosen option and a callback
 * that takes a position. The selected index is stored as given with no range check.
 * setSelectedIndex only changes the stored value and does not call the listener.
 */
package app.menu;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.label.IconRes;

import java.util.List;

public class IndexMenu implements Menu2<IconRes> {
    @StringRes
    private int titleRes;

    @NonNull
    private List<IconRes> options;

    private int selectedIndex;

    @NonNull
    private OnIndexListener listener;

    public interface OnIndexListener {
        /**
         * Receives the position of the option that was picked.
         */
        void onIndex(int position);
    }

    public IndexMenu(int titleRes, @NonNull List<IconRes> options, int selectedIndex, @NonNull OnIndexListener listener) {
        this.titleRes = titleRes;
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public List<IconRes> getOptions() {
        return options;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @NonNull
    public OnIndexListener getListener() {
        return listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
