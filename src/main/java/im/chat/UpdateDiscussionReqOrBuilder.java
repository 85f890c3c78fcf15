/*
 * Read-only view shared by UpdateDiscussionReq and its Builder, so callers can read fields from
 * either.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface UpdateDiscussionReqOrBuilder extends
        MessageOrBuilder {

    UpdateDiscussionReq.FieldCase getFieldCase();

    String getDialogId();

    ByteString
    getDialogIdBytes();

    int getTopMessageId();

    boolean getFollowed();
}
