/*
 * Read access to both int32 fields, shared by message and Builder.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

public interface GetFirstMessageAfterRespOrBuilder extends MessageOrBuilder {
    int getFirstMessageId();

    int getKeyVer();
}
