package com.im.common.widget.dialog;

import android.content.Context;

import com.im.common.dialog.BottomItemDialog;

/**
 * A list of choices shown at the bottom of the screen. Each addItem adds a row; picking a row runs its action
 * and closes the list. show() builds the rows added so far into a {@link BottomItemDialog}.
 */
public class BaseDialog {

    private final BottomItemDialog.Builder builder;
    private BottomItemDialog dialog;
    private int itemCount;

    public BaseDialog(Context context) {
        builder = new BottomItemDialog.Builder(context);
    }

    public BaseDialog addItem(String text, Runnable action) {
        builder.addItem(itemCount++, text, value -> action.run());
        return this;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
