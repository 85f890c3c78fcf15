/*
 * A TextWatcher subtype that redeclares two change callbacks; implementers still supply
 * afterTextChanged too.
 */
package com.zenlenix;

import android.text.TextWatcher;

public interface TextChangeWatcher extends TextWatcher {

    @Override
    void beforeTextChanged(CharSequence s, int start, int count, int after);

    @Override
    void onTextChanged(CharSequence s, int start, int before, int count);
}
