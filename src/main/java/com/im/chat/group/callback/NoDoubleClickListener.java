/*
 * Adapts the debounced click for subclasses that implement onNoDoubleClick, passing each click it
 * receives straight through.
 */
package com.im.chat.group.callback;

import android.view.View;

/**
 * A debounced click handled in onNoDoubleClick.
 */
public abstract class NoDoubleClickListener extends DebouncedClickListener<Object> {
    @Override
    protected void onSafeClick(View v) {
        onNoDoubleClick(v);
    }

    protected abstract void onNoDoubleClick(View view);
}
