/*
 * Watches a text field for the screen-lock activity: each finished edit goes to the activity's
 * static digit handler, while the before-change and during-change callbacks are passed to
 * TextWatcherHelper with this watcher as the source.
 */
package com.im.setting.screenlock;

import android.text.Editable;

import com.zenlenix.TextChangeWatcher;
import com.zenlenix.TextWatcherHelper;

public final class ConfirmInputWatcher implements TextChangeWatcher {
    public final ScreenLockPasswordActivity activity;

    public ConfirmInputWatcher(ScreenLockPasswordActivity screenLockPasswordActivity) {
        this.activity = screenLockPasswordActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after the Editable already holds the whole edit, so the handler sees the full
        // current text.
        ScreenLockPasswordActivity.onDigitTextChanged(this.activity, editable);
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
