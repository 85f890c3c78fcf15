/*
 * Read view of a multi-send response. It holds a grouped id and a repeated list of SendMessageResp
 * entries, available by index, as a count, as a list, or in OrBuilder form.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface SendMessageMultiRespOrBuilder extends MessageOrBuilder {

    int getGroupedId();

    SendMessageResp getResponses(int index);

    int getResponsesCount();

    List<SendMessageResp> getResponsesList();

    SendMessageRespOrBuilder getResponsesOrBuilder(int index);

    List<? extends SendMessageRespOrBuilder> getResponsesOrBuilderList();
}
