package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read view implemented by both the request message and its Builder, so callers can read fields
 * from either one.
 */
public interface ListMessagesByCountReqOrBuilder extends
        MessageOrBuilder {

    /**
     * <code>string dialog_id = 1;</code>
     */
    String getDialogId();

    /**
     * <code>string dialog_id = 1;</code>
     */
    ByteString
    getDialogIdBytes();

    /**
     * <code>int32 discussion_id = 2;</code>
     */
    int getDiscussionId();

    /**
     * <code>int32 start_message_id = 3;</code>
     */
    int getStartMessageId();

    /**
     * <code>int32 count_before = 4;</code>
     */
    int getCountBefore();

    /**
     * <code>int32 count_after = 5;</code>
     */
    int getCountAfter();
}
