/*
 * Read access for a message holding a repeated MessageReaction field: entries by index, the count,
 * the full list, and OrBuilder views of the entries.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.MessageReaction;
import im.MessageReactionOrBuilder;

import java.util.List;

public interface ListMessageReactionsRespOrBuilder extends MessageOrBuilder {
    MessageReaction getMessageReactions(int i);

    int getMessageReactionsCount();

    List<MessageReaction> getMessageReactionsList();

    MessageReactionOrBuilder getMessageReactionsOrBuilder(int i);

    List<? extends MessageReactionOrBuilder> getMessageReactionsOrBuilderList();
}
