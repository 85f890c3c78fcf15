/*
 * Read-only view of the message id and timestamp, implemented by both SendCallResp and its
 * Builder.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

public interface SendCallRespOrBuilder extends MessageOrBuilder {

    int getMessageId();

    long getTimestamp();
}
