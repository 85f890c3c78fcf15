package com.im.user.util;

import android.app.Activity;

import com.im.R;
import com.im.common.dialog.CommonDialog;

/**
 * Tells a user whose phone number is locked after too many attempts how long to wait.
 */
public class AccountLoginHelper {

    public void showLockedDialog(Activity activity, String cooldownText) {
        new CommonDialog.Builder(activity)
                .setTitle(R.string.setting_cannot_unbind)
                .setMessage(activity.getString(R.string.setting_cannot_unbind_content, cooldownText == null ? "" : cooldownText))
                .setLeftText((String) null)
                .setRightButton(R.string.encrypt_tip_close, null)
                .show();
    }
}
