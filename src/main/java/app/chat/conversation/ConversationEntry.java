/*
 * Wraps a Conversation as a list entry keyed by its normalized dialog id. Equality and hashing use
 * only that key, so two entries for the same dialog collapse in hash-based collections whatever
 * their sortId or wrapped object.
 */
package app.chat.conversation;

import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;

/**
 * Equality and hash code depend only on the key.
 */
public class ConversationEntry extends ConversationBase {
    public long sortId = -1;
    public String key = "";
    public Conversation conversation;

    public ConversationEntry(Conversation conversation) {
        // The key is read once here; later changes to the conversation do not change equality.
        this.key = conversation.getNormalizedDialogId();
        this.conversation = conversation;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof ConversationEntry)) {
            return false;
        }
        return key.equals(((ConversationEntry) obj).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
