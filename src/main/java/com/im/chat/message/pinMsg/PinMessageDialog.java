/*
 * Shows a confirmation dialog for pinning one message and sends the pin request when the user
 * confirms. showPinDialog stores the message and whether its session is a team session, then
 * buildDialog reads both fields. For team sessions a checkbox layout is added, and its state goes
 * into the upload. If the upload fails with code 1, a PinMoreDialog opens with the same message
 * and checkbox state; other codes show a toast. The caller must show the returned dialog itself.
 */
package com.im.chat.message.pinMsg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.dialog.CommonDialog;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;

public class PinMessageDialog{
    /**
     * Written only by showPinDialog, before buildDialog runs. It decides whether the checkbox
     * layout is attached and later read.
     */
    boolean isTeamChat;
    DefaultImplMessage pinMessage;

    private CommonDialog.Builder buildDialog(Context context) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitleRes(R.string.pin_msg);
        builder.setMessageRes(R.string.pin_tip);
        // The layout is inflated for every session but only attached for team sessions. The click
        // handler reads the checkbox from this same instance, so the view must not be re-inflated
        // between the two.
        View view = View.inflate(context, R.layout.layout_pin, null);
        if (isTeamChat) {
            builder.setCustomView(view);
        }
        builder.setCancelable3(true);
        builder.setMessageTextColor(SettingManager.getInstance(UserAccountManager2.getInstance().getUserId4()).getThemeColor());
        builder.setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean checked;
                // Outside team sessions the checkbox is never shown, so its state is ignored and
                // false is sent.
                if (isTeamChat && view != null) {
                    CheckBox checkBox1 = view.findViewById(R.id.check);
                    checked = checkBox1.isChecked();
                } else {
                    checked = false;
                }
                // The loading dialog opened here is dismissed on every callback path, both success
                // and failure.
                PopTipUtils.showDefaultLoadingDialog();
                MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).uploadWithCallback(pinMessage, checked,false, new MsgManager.SendCallback() {
                    @Override
                    public void onFailed(int code) {
                        // Code 1 leads to a second confirmation, which retries with the third
                        // upload argument set to true. Code 0 shows the pin_request toast, and any
                        // other code shows the generic failure toast.
                        if (code == 1) {
                            PinMoreDialog moreDialog = new PinMoreDialog();
                            CommonDialog dialog = moreDialog.showMorePinDialog(context, pinMessage, checked);
                            dialog.show();
                        } else if (code == 0) {
                            PopTipUtils.showShortToastRes(R.string.pin_request);
                        } else {
                            PopTipUtils.showShortToastRes(R.string.fail);
                        }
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

    public CommonDialog showPinDialog(@NonNull Context context, DefaultImplMessage message) {
        pinMessage = message;
        if (message != null) {
            // A null message leaves isTeamChat unchanged and pinMessage null, and the dialog is
            // still built.
            if (message.getSessionTypeEnum().equals(SessionTypeEnum.Team))
                isTeamChat = true;
        }
        CommonDialog.Builder builder = buildDialog(context);
        CommonDialog dialog = builder.build();
        return dialog;
    }

}
