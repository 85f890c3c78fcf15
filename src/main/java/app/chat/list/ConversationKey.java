/*
 * Identifies a conversation by its normalized dialog id for use as a map or set key, optionally
 * carrying the Conversation it was built from. A key with a null or empty id equals only itself by
 * reference and always hashes to 0.
 */
package app.chat.list;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;

import java.util.Objects;

public class ConversationKey{
    public String conversationId;
    public Conversation conversation;

    public ConversationKey(String conversationId) {
        this.conversationId = conversationId;
    }

    public ConversationKey(Conversation conversation) {
        this(conversation.getNormalizedDialogId());
        this.conversation = conversation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ConversationKey that = (ConversationKey) obj;
        // Empty ids are treated as unknown, so two distinct keys that both have empty or null ids
        // are never equal.
        if (TextUtils.isEmpty(that.conversationId) || TextUtils.isEmpty(this.conversationId)) {
            return false;
        }
        return conversationId.equals(that.conversationId);
    }

    @Override
    public int hashCode() {
        // The hash is 0 for an empty or null id, which keeps it consistent with equals for keys
        // that equal only themselves.
        return !TextUtils.isEmpty(conversationId) ? Objects.hash(conversationId) : 0;
    }
}
