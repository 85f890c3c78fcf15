/*
 * Read-only accessors that both the request message and its Builder implement, so code can read
 * from either.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface ListDiscussionsByRangeReqOrBuilder extends MessageOrBuilder {
    String getDialogId();

    ByteString getDialogIdBytes();

    int getMessageIdFrom();

    int getMessageIdTo();
}
