package com.im.chat.message.schedule.eventcenter.events;

/**
 * A schedule event: its code and the data that goes with it.
 */
public class BaseEvent<T> {
    private final int code;
    private final T data;

    public BaseEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
