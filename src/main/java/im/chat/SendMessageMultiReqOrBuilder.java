/*
 * Read view of a multi-send request. It holds a client message id, readable as a String or as raw
 * ByteString bytes, two boolean flags, and a repeated list of SendMessageReq requests with indexed
 * and list accessors.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface SendMessageMultiReqOrBuilder extends MessageOrBuilder {

    String getClientMessageId();

    ByteString getClientMessageIdBytes();

    boolean getExcludeLastFromGroup();

    SendMessageReq getRequests(int index);

    int getRequestsCount();

    List<SendMessageReq> getRequestsList();

    SendMessageReqOrBuilder getRequestsOrBuilder(int index);

    List<? extends SendMessageReqOrBuilder> getRequestsOrBuilderList();

    boolean getSeparated();
}
