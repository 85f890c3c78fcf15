/*
 * Read accessors shared by DeleteDiscussionReq and its Builder; the dialog id comes as String or
 * UTF-8 bytes.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface DeleteDiscussionReqOrBuilder extends
        // @@protoc_insertion_point(interface_extends:im.chat.DeleteDiscussionReq)
        MessageOrBuilder {
    boolean getDeleteForEveryOne();
    String getDialogId();
    ByteString getDialogIdBytes();
    int getTopMessageId();
}
