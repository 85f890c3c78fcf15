package com.im.chat.group.callback;

/**
 * A debounced click that carries a value (read with getData() in onSafeClick).
 */
public abstract class CardHost<T> extends DebouncedClickListener<T> {
    public CardHost(T data) {
        super(data);
    }
}
