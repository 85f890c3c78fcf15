/*
 * Read-only view of the contact uid and photo, shared by the message and its Builder.
 */
package im.user;

import com.google.protobuf.MessageOrBuilder;

import im.PhotoSet;
import im.PhotoSetOrBuilder;

public interface UpdateContactPhotoReqOrBuilder extends MessageOrBuilder {
    int getContactUid();

    PhotoSet getPhoto();

    PhotoSetOrBuilder getPhotoOrBuilder();

    boolean hasPhoto();
}
