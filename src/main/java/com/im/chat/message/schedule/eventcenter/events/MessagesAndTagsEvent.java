/*
 * Event whose payload bundles a message list with a map from string keys to string lists, built
 * with the constant 1.
 */
package com.im.chat.message.schedule.eventcenter.events;

import com.im.chat.message.model.DefaultImplMessage;

import java.util.List;
import java.util.Map;

public class MessagesAndTagsEvent extends BaseEvent<MessagesAndTagsEvent.MessagesAndTagsPayload> {
    public MessagesAndTagsEvent(MessagesAndTagsPayload payload){
        super(1, payload);
    }

    public static class MessagesAndTagsPayload {
        /**
         * Both fields are package-private with no getters, so only code in this package can read
         * them.
         */
        List<DefaultImplMessage> messages;
        Map<String, List<String>> tags;

        public MessagesAndTagsPayload(List<DefaultImplMessage> messages, Map<String, List<String>> tags) {
            this.messages = messages;
            this.tags = tags;
        }
    }
}
