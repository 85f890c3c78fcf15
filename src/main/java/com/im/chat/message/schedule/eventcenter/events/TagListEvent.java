/*
 * Event carrying a list of tag strings, built with constant 3.
 */
package com.im.chat.message.schedule.eventcenter.events;

import java.util.List;

public class TagListEvent extends BaseEvent<List<String>> {
    public TagListEvent(List<String> tags) {
        super(3, tags);
    }
}
