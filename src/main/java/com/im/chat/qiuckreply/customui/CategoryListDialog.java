/*
 * Shows a quick-reply category list inside a bottom sheet and reports the picked category to a
 * CategoryPickListener. The constructor stores the listener and builds a QRCategoryListView. Both
 * the list's select and cancel callbacks close the sheet, and a selection then forwards the chosen
 * row.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenlenix.database.RowQRCategory;
import com.zenlenix.utils.KeyboardUtils;
import com.im.common.dialog.BottomDialog;

import app.util.ScreenUtil;

public class CategoryListDialog extends BottomDialog {
    private CategoryPickListener pickListener;

    public CategoryListDialog(@NonNull Context context, boolean selectionMode, String selCatId, CategoryPickListener listener) {
        super(context);
        pickListener = listener;
        setupView(context, selCatId, selectionMode);
    }

    private void setupView(final Context context, String selCatId, boolean selectionMode) {
        QRCategoryListView listView = new QRCategoryListView(context);
        listView.setup(selectionMode, selCatId, new QRCategoryListView.CategorySelectListener() {
            @Override
            public void onCategorySelected(RowQRCategory category) {
                dismiss();
                // The sheet is dismissed first, so the listener runs after the keyboard has been
                // hidden.
                pickListener.onPicked(category);
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        });
        setContentView(listView);
        // A peek height equal to the screen height lets the sheet open at its full content height
        // instead of a partial peek.
        getBehavior().setPeekHeight(ScreenUtil.getScreenHeight());
    }

    @Override
    public void dismiss() {
        // The list's callbacks close the sheet through here, so the keyboard is hidden before the
        // window goes away.
        KeyboardUtils.hideKeyboard(getWindow());
        super.dismiss();
    }

    public interface CategoryPickListener {
        void onPicked(RowQRCategory category);
    }
}
