/*
 * Adapts the data-binding after-text-changed listener to a shared handler, forwarding each edited
 * text together with the fixed position given at construction, so one handler can tell which
 * binding fired.
 */
package com.im.generated.callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class AfterTextChangedCallback implements TextViewBindingAdapter.AfterTextChanged {

    public interface TextChangeHandler {
        void onTextChanged(int position, Editable s);
    }

    final TextChangeHandler handler;
    final int position;

    public AfterTextChangedCallback(TextChangeHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void afterTextChanged(Editable s) {
        handler.onTextChanged(position, s);
    }
}
