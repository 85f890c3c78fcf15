/*
 * Shows a low-storage warning whose text includes the app name and is colored with the current
 * user's theme color. Both buttons end by terminating the process. The right button first tries to
 * open the system's internal-storage settings, so after the dialog appears the app always exits
 * once a button is pressed.
 */
package com.im.chat.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;

/**
 * Dialog to show when storage is running low.
 *
 */
public class LowStorageDialog {

    private void exitApp() {
        // Killing its own process normally ends the app at once. System.exit is a second attempt
        // if execution continues.
        android.os.Process.killProcess(android.os.Process.myPid());
        // 强制杀死
        System.exit(0);
    }

    private void openStorageSettings(Context context) {
        try {
            // If no activity can handle the intent, the exception is logged, and the caller still
            // exits.
            Intent i = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
            context.startActivity(i);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showStorageWarning(final Context context) {

        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitleRes(R.string.storage_not_enough_tip_title)
                .setMessageText(String.format(ApplicationUtil.getResString(R.string.storage_not_enough_tip_content), MyApplication.getInstance4().getAppName()))
                .setMessageTextColor(SettingManager.getInstance(UserAccountManager2.getInstance().getUserId4()).getThemeColor())
                .setRightButtonAction(R.string.privacy_manage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStorageSettings(context);
                // The settings screen is started before the process is killed, so it can still
                // come up after the app is gone.
                exitApp();
            }
        }).setLeftButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });

        CommonDialog commonDialog = builder.build();
        // Touching outside the dialog does not close it.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.show();
    }
}
