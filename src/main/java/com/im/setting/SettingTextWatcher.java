/*
 * Passes each edit of the device detail dialog's verification input to the dialog's static handler
 * after the change, while the before and during callbacks go to a shared helper.
 */
package com.im.setting;

import android.text.Editable;

import com.zenlenix.TextChangeWatcher;
import com.zenlenix.TextWatcherHelper;

public final class SettingTextWatcher implements TextChangeWatcher {
    public final DeviceDetailDialog owner;

    public SettingTextWatcher(DeviceDetailDialog deviceDetailDialog) {
        this.owner = deviceDetailDialog;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The handler is static, so the dialog is passed explicitly together with the edited text.
        DeviceDetailDialog.handleVerifyInput(this.owner, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherHelper.onBeforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherHelper.onTextChangedHelper(this, s, start, before, count);
    }
}
