/*
 * Builds a two-button confirmation dialog whose message is tinted in the current user's theme
 * colour. Each public builder stores its arguments in fields and then calls buildDialog, which
 * reads them. The right button dismisses the dialog and calls the ConfirmListener, and the left
 * one closes it with no action.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;

public class ConfirmDialogHelper {
    private String message;
    private int buttonResId;
    private int titleResId;
    private ConfirmListener listener;

    private CommonDialog.Builder buildDialog(Context context) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        // A title is set only for a positive resource id, so 0 leaves the dialog untitled.
        if (titleResId > 0) {
            builder.setTitleRes(titleResId);
        }
        builder.setMessageText(message);
        builder.setCancelable3(true);
        builder.setMessageTextColor(SettingManager.getInstance(UserAccountManager2.getInstance().getUserId4()).getThemeColor());
        int labelRes = buttonResId;
        // A button id of 0 or below uses the common confirm label, as does the default 0 on a
        // helper that was never given one.
        if (labelRes <= 0) {
            labelRes = R.string.common_confirm;
        }
        builder.setRightButtonAction(labelRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener the right button does nothing, and the dialog is not
                // dismissed either.
                if (listener != null) {
                    dialog.dismiss();
                    listener.onConfirm();
                }
            }
        });
        builder.setLeftButtonRes(R.string.cancel, null);
        return builder;
    }


    /**
     * Only the title, message and listener are set; on a reused helper the button label keeps any
     * value from an earlier buildWithButtonRes.
     */
    public CommonDialog buildWithTitleRes(@NonNull Context context, int titleId, String msg, ConfirmListener listener) {
        this.titleResId = titleId;
        this.message = msg;
        this.listener = listener;
        return buildDialog(context).build();
    }

    /**
     * Only the button, message and listener are set; on a reused helper a title from an earlier
     * buildWithTitleRes stays.
     */
    public CommonDialog buildWithButtonRes(@NonNull Context context, String message, int btnId, ConfirmListener listener) {
        this.buttonResId = btnId;
        this.message = message;
        this.listener = listener;
        return buildDialog(context).build();
    }


    public interface ConfirmListener {
        void onConfirm();
    }
}
