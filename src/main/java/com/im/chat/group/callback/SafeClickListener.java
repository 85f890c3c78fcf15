package com.im.chat.group.callback;

/**
 * A debounced click with the default interval.
 */
public abstract class SafeClickListener extends DebouncedClickListener<Object> {
}
