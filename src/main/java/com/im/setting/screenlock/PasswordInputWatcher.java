/*
 * Watches a text field for the screen-lock activity: each finished edit goes to the activity's
 * static alphanumeric handler, and the other two callbacks are delegated to TextWatcherHelper with
 * this watcher passed in.
 */
package com.im.setting.screenlock;

import android.text.Editable;

import com.zenlenix.TextChangeWatcher;
import com.zenlenix.TextWatcherHelper;

public final class PasswordInputWatcher implements TextChangeWatcher {
    public final ScreenLockPasswordActivity activity;

    public PasswordInputWatcher(ScreenLockPasswordActivity screenLockPasswordActivity) {
        this.activity = screenLockPasswordActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Called once the Editable holds the whole edit, so the handler works on the final text
        // rather than a partial change.
        ScreenLockPasswordActivity.onAlphanumericTextChanged(this.activity, editable);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        TextWatcherHelper.onBeforeTextChanged(this, charSequence, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        TextWatcherHelper.onTextChangedHelper(this, charSequence, start, before, count);
    }
}
