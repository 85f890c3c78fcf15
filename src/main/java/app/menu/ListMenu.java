/*
 * Menu model that pairs a title resource with a list of coded, titled options and a callback for
 * the picked position. It keeps no selection state. The list is held by reference, so later
 * changes the caller makes to it show through getOptions.
 */
package app.menu;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.label.LabeledCode;

import java.util.List;

public class ListMenu implements Menu2<LabeledCode> {
    @StringRes
    private int titleRes;

    @NonNull
    private List<LabeledCode> options;

    @NonNull
    private OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(int position);
    }

    public ListMenu(int titleRes, @NonNull List<LabeledCode> options, @NonNull OnSelectListener listener) {
        this.titleRes = titleRes;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public List<LabeledCode> getOptions() {
        return options;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @NonNull
    public OnSelectListener getListener() {
        return listener;
    }
}
