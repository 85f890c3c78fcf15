/*
 * Builds a confirmation dialog whose confirm button shows a loading dialog and sends the unpin
 * through MsgManager for the current user, and whose cancel button only closes it.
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
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;

/**
 * Confirms an unpin either for a message object or for a target id plus message id. Fields are not
 * reset between calls, and a set message takes precedence. showUnpinDialogById clears any message
 * set by an earlier showUnpinDialog, so it unpins the given target id and message id.
 */
public class UnpinDialogHelper {

    /**
     * These fields are shared by the show methods and the confirm click. They are read when the
     * button is clicked, not when the dialog is built, so a later show call on the same helper
     * changes what an earlier dialog's confirm does.
     */
    private MsgManager.SendCallback callback;
    private String targetId;
    private long msgId;
    private DefaultImplMessage message;

    public UnpinDialogHelper() {
    }

    /**
     * Leaves targetId and msgId as they were, so a null message makes the confirm use the ids from
     * an earlier showUnpinDialogById, or null and 0 on a fresh helper.
     */
    public CommonDialog showUnpinDialog(@NonNull Context context, DefaultImplMessage message, MsgManager.SendCallback callback) {
        this.message = message;
        this.callback = callback;
        return buildUnpinDialog(context).build();
    }

    public CommonDialog showUnpinDialogById(@NonNull Context context, String targetId, long msgId, MsgManager.SendCallback callback) {
        this.message = null;
        this.targetId = targetId;
        this.msgId = msgId;
        this.callback = callback;
        return buildUnpinDialog(context).build();
    }

    private CommonDialog.Builder buildUnpinDialog(final Context context) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitle(R.string.unpin_msg);
        builder.setMessage(R.string.unpin_tip);
        builder.setCancelable(true);
        // The confirm button is tinted with the current user's theme color from SettingManager.
        builder.setRightTextColor(SettingManager.getInstance(UserAccountManager2.getInstance().getUserId4()).getThemeColor());
        builder.setRightButton(R.string.unpin_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PopTipUtils.showDefaultLoadingDialog();
                if (UnpinDialogHelper.this.message != null) {
                    MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).sendMessage(UnpinDialogHelper.this.message, false, UnpinDialogHelper.this.callback);
                } else {
                    MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).updateMessageState(UnpinDialogHelper.this.targetId, UnpinDialogHelper.this.msgId, false, UnpinDialogHelper.this.callback);
                }
            }
        });
        builder.setLeftButton(R.string.cancel, null);
        return builder;
    }


}
