/*
 * Builds a confirmation dialog warning about receipt messages, with a cancel button and a right
 * button that calls the stored listener's onConfirm. showReceiptDialog stores the listener and
 * mode on the instance before the builder reads them, so each call replaces the previous listener.
 * The built dialog is returned to the caller.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class ReceiptDialogHelper {

    public interface ReceiptListener {
        void onConfirm();
    }

    private ReceiptListener listener;
    private boolean sendMode = true;

    private CommonDialog.Builder buildDialog(Context context) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitleRes(R.string.receipt_message);
        builder.setMessageRes(R.string.receipt_warnning);
        builder.setCancelable3(true);
        builder.setMessageTextColor(SettingManager.getInstance(CurrentUser.getUserId())
                .getThemeColor());
        // sendMode chooses the label: "send" when true, the general OK text otherwise. The
        // listener is read at click time and skipped when null.
        builder.setRightButtonAction(sendMode ? R.string.send : R.string.general_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null){
                            listener.onConfirm();
                        }
                    }
                });
        builder.setLeftButtonRes(R.string.cancel, null);
        return builder;
    }

    /**
     * Defaults to send mode.
     */
    public CommonDialog showReceiptDialog(@NonNull Context context, ReceiptListener listener) {
        return showReceiptDialog(context, listener, true);
    }

    public CommonDialog showReceiptDialog(@NonNull Context context, ReceiptListener listener, boolean sendMode) {
        // These fields must be set before buildDialog, because the label is chosen and the
        // listener is captured through them there.
        this.listener = listener;
        this.sendMode = sendMode;
        CommonDialog dialog = buildDialog(context).build();
        return dialog;
    }
}
