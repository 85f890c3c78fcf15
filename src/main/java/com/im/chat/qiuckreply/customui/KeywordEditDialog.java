/*
 * Hosts a QRKeywordEditView in a bottom sheet to create or edit a quick-reply keyword in a given
 * category. Both constructors store the listener and then call setupView; the second one passes no
 * keyword. A save closes the sheet and forwards the saved row, and a cancel only closes it.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.KeyboardUtils;
import com.im.common.dialog.BottomDialog;

import app.util.ScreenUtil;

public class KeywordEditDialog extends BottomDialog {

    private KeywordListener listener;

    public KeywordEditDialog(@NonNull Context context, RowQRKeyword keyword, String cateId, KeywordListener listener) {
        super(context);
        this.listener = listener;
        setupView(context, keyword, cateId, listener);
    }

    /**
     * For a new keyword, the edit view receives a null keyword.
     */
    public KeywordEditDialog(@NonNull Context context, String cateId, KeywordListener listener) {
        super(context);
        this.listener = listener;
        setupView(context, null, cateId, listener);

    }

    private void setupView(final Context context, RowQRKeyword keyword, String cateId, KeywordListener listener) {
        // Asks for the keyboard to be shown when the sheet opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        QRKeywordEditView editView = new QRKeywordEditView(context);
        editView.setup(keyword, cateId, new QRKeywordEditView.KeywordEditListener() {
            @Override
            public void onSaved(RowQRKeyword keyword) {
                dismiss();
                // Uses the field rather than the parameter; both hold the same listener because
                // each constructor assigns the field before setupView runs.
                KeywordEditDialog.this.listener.onKeywordSaved(keyword);
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        });
        setContentView(editView);
        // Peeking at the full screen height lets the editor open without a half-expanded state.
        getBehavior().setPeekHeight(ScreenUtil.getScreenHeight());
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the window closes, including when the edit view's save or
        // cancel callbacks close the sheet.
        KeyboardUtils.hideKeyboard(getWindow());
        super.dismiss();
    }

    public interface KeywordListener {
        void onKeywordSaved(RowQRKeyword keyword);
    }
}
