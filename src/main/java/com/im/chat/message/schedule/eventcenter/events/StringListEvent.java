/*
 * Event carrying a list of client id strings, built with constant 4.
 */
package com.im.chat.message.schedule.eventcenter.events;

import java.util.List;

public class StringListEvent extends BaseEvent<List<String>> {
    public StringListEvent(List<String> clientIds) {
        super(4, clientIds);
    }
}
