/*
 * Read accessors shared by GetDialogReq and its Builder, so callers can read either one.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface GetDialogReqOrBuilder extends MessageOrBuilder {
    String getDialogId();

    int getGroupId();

    ByteString getDialogIdBytes();
}
