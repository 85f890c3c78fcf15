package com.im.chat.group.callback;

import android.view.View;

/**
 * A debounced click handled in onViewClick.
 */
public abstract class BaseClickListener<T> extends DebouncedClickListener<T> {
    @Override
    protected void onSafeClick(View v) {
        onViewClick(v);
    }

    protected abstract void onViewClick(View v);
}
