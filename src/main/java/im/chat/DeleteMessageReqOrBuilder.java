/*
 * Read accessors for a delete-message request or its builder: a dialog id, a delete-for-everyone
 * flag, and two indexed id lists, ints and client strings, each with element, count and list
 * getters.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface DeleteMessageReqOrBuilder extends

    // @@protoc_insertion_point(interface_extends:im.chat.DeleteMessageReq)
    MessageOrBuilder {
    String getClientMessageIds(int index);
    ByteString getClientMessageIdsBytes(int index);
    int getClientMessageIdsCount();

    java.util.List<String>
    getClientMessageIdsList();
    boolean getDeleteForEveryOne();
    String getDialogId();
    ByteString getDialogIdBytes();
    @Deprecated
    int getMessageId();
    int getMessageIds(int index);
    int getMessageIdsCount();
    List<Integer> getMessageIdsList();
}
