package com.im.common.push.apppush;

/**
 * A push for the app itself: eventType names the event, payload is its JSON object as Gson reads
 * it (a LinkedTreeMap).
 */
public class PushMessage {
    public String eventType;
    public Object payload;
}
