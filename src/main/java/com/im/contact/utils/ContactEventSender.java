/*
 * Publishes contact-change notifications on the app EventBus. Most keys go out once, as a single
 * event carrying the whole list. Keys listed in CONTACT_UPDATE_EVENTS go out as one event per
 * contact, addressed to that contact's id joined to the key, and most of them are then repeated
 * under an "ANY-" key for listeners that want every contact. An event is posted only when the bus
 * reports a subscriber for its target.
 */
package com.im.contact.utils;

import androidx.annotation.Nullable;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.ContactSnapshot;

import im.UserLastSeen;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactEventSender {
    /**
     * Keys in this list take the per-contact path in sendContactEvent. Any other key is posted
     * once with the whole list as its payload.
     */
    private static final List<String> CONTACT_UPDATE_EVENTS = Arrays.asList(
            "-CTT-UPDT-PHOTO",
            "-CTT-UPDT-BIO",
            "-CTT-UPDT-USER-STATUS",
            "CTT-UPDT-SCAM",
            "-CTT-UPDT-NAME",
            "-CTT-UPDT-FOCUS-UNTIL",
            "-CTT-UPDT-OL-STATE"
    );
    /**
     * Maps a per-contact key to its all-contacts key. "-CTT-UPDT-BIO" is in the list above but has
     * no entry here, so bio updates reach only per-contact subscribers.
     */
    private static final Map<String, String> ANY_EVENT_MAPPING = new HashMap<String, String>() {{
        put("-CTT-UPDT-PHOTO", "ANY-CTT-UPDT-PHOTO");
        put("CTT-UPDT-SCAM", "ANY-CTT-UPDT-SCAM");
        put("-CTT-UPDT-NAME", "ANY-CTT-UPDT-NAME");
        put("-CTT-UPDT-OL-STATE", "ANY-CTT-UPDT-OL-STATE");
        put("-CTT-UPDT-USER-STATUS", "ANY-CTT-UPDT-USER-STATUS");
        put("-CTT-UPDT-FOCUS-UNTIL", "ANY-CTT-UPDT-FOCUS-UNTIL");
    }};


    /**
     * Generic because callers pass ContactBean, ContactSnapshot or UserLastSeen lists. A null or
     * empty list sends nothing, and that includes the "ANY-" follow-up.
     */
    public static <T> void sendContactEvent(long userId, @Nullable List<T> contacts, String eventKey) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        LogUtils.verbose("ContactEvent", "send event: " + eventKey);
        // The topic is built once from the key as passed in, so every per-contact event in this
        // call shares it. The recursive "ANY-" call builds its own topic from the "ANY-" key.
        String topic = EventBus.makeKey(ContactManager.class, eventKey);
        // "ANY-" keys are not in the list, so the recursive call below lands here, posts the whole
        // list once and returns. The recursion therefore goes only one level deep.
        if (!CONTACT_UPDATE_EVENTS.contains(eventKey)) {
            if (!EventBus.getInstance().hasSubscribers(eventKey)) {
                return;
            }
            EventBus.Event event = new EventBus.Event(userId);
            event.topic = topic;
            event.target = eventKey;
            event.payload = contacts;
            EventBus.getInstance().post(event);
            return;
        }


        // per-item events are keyed by the contact id followed by the event key
        for (T item : contacts) {
            String targetUid = null;
            if (item instanceof ContactBean) {
                targetUid = String.valueOf(((ContactBean) item).getContactIdL());
            } else if (item instanceof ContactSnapshot) {
                targetUid = String.valueOf(((ContactSnapshot) item).contactId);
            } else if (item instanceof UserLastSeen) {
                targetUid = String.valueOf(((UserLastSeen) item).getUid());
            }
            // For example, a contact with id 42 and "-CTT-UPDT-NAME" gives the target
            // "42-CTT-UPDT-NAME". "CTT-UPDT-SCAM" has no leading dash, so it gives
            // "42CTT-UPDT-SCAM", and subscribers must register that exact string.
            String target = targetUid + eventKey;
            if (!EventBus.getInstance().hasSubscribers(target)) {
                continue;
            }
            EventBus.Event event = new EventBus.Event(userId);
            event.topic = topic;
            event.target = target;
            event.payload = item;
            EventBus.getInstance().post(event);
        }

        // This runs after all per-contact events, so per-contact listeners hear of a change before
        // all-contacts listeners do.
        if (ANY_EVENT_MAPPING.containsKey(eventKey)) {
            sendContactEvent(userId, contacts, ANY_EVENT_MAPPING.get(eventKey));
        }
    }
}
