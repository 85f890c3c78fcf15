/*
 * Forwards each finished edit of the search text to CommonSelectActivity.dispatchSearchText,
 * passing the owning activity and the edited text. The before-change and on-change callbacks go to
 * TextWatcherHelper with their arguments unchanged.
 */
package com.im.search.select;

import android.text.Editable;

import com.zenlenix.TextChangeWatcher;
import com.zenlenix.TextWatcherHelper;

public final class SearchTextWatcher implements TextChangeWatcher {
	public final CommonSelectActivity activity;

	@Override public final void afterTextChanged(Editable s) {
		CommonSelectActivity.dispatchSearchText(this.activity, s);
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		TextWatcherHelper.onBeforeTextChanged(this, s, start, count, after);
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		TextWatcherHelper.onTextChangedHelper(this, s, start, before, count);
	}

	public SearchTextWatcher(CommonSelectActivity activity) {
		this.activity = activity;
	}
}
