package chatmodel;

import androidx.annotation.StringRes;

import com.zenlenix.database.Conversation;

import java.util.List;

/**
 * One group of chats that the search-index screen recommends leaving out: its type (1 heavy,
 * 2 inactive, 3 archived, 4 non-contact), its title and the chats that fall into it.
 */
public class ConversationCategory extends app.chat.conversation.ConversationBase {
    public final int type;
    @StringRes
    public final int titleRes;
    public List<Conversation> conversations;

    public ConversationCategory(int type, @StringRes int titleRes) {
        this.type = type;
        this.titleRes = titleRes;
    }
}
