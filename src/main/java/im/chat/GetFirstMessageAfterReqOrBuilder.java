/*
 * Read accessors shared by the request message and its Builder, so code can read either one.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface GetFirstMessageAfterReqOrBuilder extends MessageOrBuilder {
    long getAfter();

    String getDialogId();

    ByteString getDialogIdBytes();

    boolean getForGroup();
}
