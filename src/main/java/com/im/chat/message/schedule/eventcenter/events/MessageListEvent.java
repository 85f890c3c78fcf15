/*
 * Event wrapping a message list as its BaseEvent payload, created with the constant 2.
 */
package com.im.chat.message.schedule.eventcenter.events;

import com.im.chat.message.model.DefaultImplMessage;

import java.util.List;

public class MessageListEvent extends BaseEvent<List<DefaultImplMessage>> {
    public MessageListEvent(List<DefaultImplMessage> messages) {
        super(2, messages);
    }
}
