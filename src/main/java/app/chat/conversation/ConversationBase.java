package app.chat.conversation;

/**
 * Common type of the rows that the search-index settings list shows: indexed chats
 * (ConversationEntry) and recommended chat groups.
 */
public abstract class ConversationBase {
}
