/*
 * Forwards each finished edit of the search field to
 * AbstractExceptionListActivity.onSearchTextChanged, which either shows all items or starts
 * filtering. The callbacks before and during a change are handed to TextWatcherHelper.
 */
package com.im.setting.notification.ui;

import android.text.Editable;

import com.zenlenix.TextChangeWatcher;
import com.zenlenix.TextWatcherHelper;

public final class SearchTextWatcher implements TextChangeWatcher {

    /**
     * This reference keeps the activity reachable for as long as the search field holds the
     * watcher.
     */
    public final AbstractExceptionListActivity activity;

    public SearchTextWatcher(AbstractExceptionListActivity paramAbstractExceptionListActivity) {
        this.activity = paramAbstractExceptionListActivity;
    }

    @Override
    public final void afterTextChanged(Editable paramEditable) {
        AbstractExceptionListActivity.onSearchTextChanged(this.activity, paramEditable);
    }


    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        TextWatcherHelper.onBeforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        TextWatcherHelper.onTextChangedHelper(this, s, start, before, count);
    }

}
