/*
 * Read access shared by ListMessageReactionsReq and its Builder, so callers can read the dialog id
 * and message ids from either one.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface ListMessageReactionsReqOrBuilder extends MessageOrBuilder {
    String getDialogId();

    ByteString getDialogIdBytes();

    int getMessageId(int i);

    int getMessageIdCount();

    List<Integer> getMessageIdList();
}
