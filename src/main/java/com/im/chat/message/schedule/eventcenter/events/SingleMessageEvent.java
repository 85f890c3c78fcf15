/*
 * Event carrying one message as its BaseEvent payload, built with the constant 4.
 */
package com.im.chat.message.schedule.eventcenter.events;

import com.im.chat.message.model.DefaultImplMessage;

public class SingleMessageEvent extends BaseEvent<DefaultImplMessage> {
    public SingleMessageEvent(DefaultImplMessage message) {
        super(4, message);
    }
}
