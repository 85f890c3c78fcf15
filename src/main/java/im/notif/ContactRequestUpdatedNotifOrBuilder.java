/*
 * Read-only view of the contact request and silent flag, shared by the message and its Builder.
 */
package im.notif;

import com.google.protobuf.MessageOrBuilder;

import im.ContactRequest;
import im.ContactRequestOrBuilder;

public interface ContactRequestUpdatedNotifOrBuilder extends MessageOrBuilder {
    ContactRequest getContactRequest();

    ContactRequestOrBuilder getContactRequestOrBuilder();

    boolean getSilent();

    boolean hasContactRequest();
}
