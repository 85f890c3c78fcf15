/*
 * Shows the second confirmation dialog that PinMessageDialog opens after a pin upload fails with
 * code 1. showMorePinDialog stores the message and checkbox state in fields, and buildDialog's OK
 * handler reads them. The handler repeats the upload with the third argument set to true, where
 * the first attempt passed false. Any failure here only shows the generic failure toast.
 */
package com.im.chat.message.pinMsg;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.dialog.CommonDialog;
import com.im.user.uinfo.UserAccountManager2;

public class PinMoreDialog {
    /**
     * Both fields are set in showMorePinDialog before buildDialog creates the click handler that
     * reads them.
     */
    private DefaultImplMessage pinMessage;
    private boolean checked;

    private CommonDialog.Builder buildDialog(Context context) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitleRes(R.string.pin_more);
        builder.setMessageRes(R.string.pin_more_tip);
        builder.setCancelable3(true);
        builder.setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PopTipUtils.showDefaultLoadingDialog();
                // Every failure code is treated the same here. Unlike the first dialog, no further
                // dialog is opened.
                MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).uploadWithCallback(pinMessage, checked,true, new MsgManager.SendCallback() {
                    @Override
                    public void onFailed(int error) {
                        PopTipUtils.showShortToastRes(R.string.fail);
                        PopTipUtils.dismissCurrentDialog();
                    }

                    @Override
                    public void onSuccess() {
                        PopTipUtils.dismissCurrentDialog();
                    }
                });
            }
        });
        builder.setLeftButtonRes(R.string.cancel, null);
        return builder;
    }

    public CommonDialog showMorePinDialog(@NonNull Context context, DefaultImplMessage message, boolean checked) {
        pinMessage = message;
        this.checked = checked;
        CommonDialog.Builder builder = buildDialog(context);
        CommonDialog dialog = builder.build();
        return dialog;
    }

}
