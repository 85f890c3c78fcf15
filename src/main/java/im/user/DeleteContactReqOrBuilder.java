/*
 * Read access to the uid and flag, shared by the message and its Builder.
 */
package im.user;

import com.google.protobuf.MessageOrBuilder;

public interface DeleteContactReqOrBuilder extends MessageOrBuilder {
   boolean getBothSides();

   int getContactUid();
}
