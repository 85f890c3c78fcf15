/*
 * Read-only view of a message, or its builder, that holds two ordered lists of im.Message,
 * messages and extra messages. Each list can be read whole, by index or by count, or as
 * MessageOrBuilder views.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.Message;

import java.util.List;

public interface ListMessagesByCountRespOrBuilder extends
        MessageOrBuilder {

    List<Message>
    getMessagesList();

    Message getMessages(int index);

    int getMessagesCount();

    List<? extends im.MessageOrBuilder>
    getMessagesOrBuilderList();

    im.MessageOrBuilder getMessagesOrBuilder(
            int index);

    List<Message>
    getExtraMessagesList();

    Message getExtraMessages(int index);

    int getExtraMessagesCount();

    List<? extends im.MessageOrBuilder>
    getExtraMessagesOrBuilderList();

    im.MessageOrBuilder getExtraMessagesOrBuilder(
            int index);
}
