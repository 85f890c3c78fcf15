/*
 * Read accessors for a delete-message response: a message id, a long timestamp, and the deleted
 * ids as two indexed lists, ints and client strings, each with element, count and list getters.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface DeleteMessageRespOrBuilder extends
        // @@protoc_insertion_point(interface_extends:im.chat.DeleteMessageResp)
        MessageOrBuilder {
    String getDeletedClientMessageIds(int index);
    ByteString getDeletedClientMessageIdsBytes(int index);
    int getDeletedClientMessageIdsCount();

    List<String> getDeletedClientMessageIdsList();
    int getDeletedMessageIds(int index);
    int getDeletedMessageIdsCount();

    List<Integer> getDeletedMessageIdsList();
    int getMessageId();
    long getTimestamp();
}
