package com.im.chat.recent.archive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.R;
import com.im.chat.recent.ConversationRouter;
import com.im.main.CurrentUser;
import com.zenlenix.database.Conversation;

import java.util.List;

/**
 * The "Archived chats" row above the "All" folder: the number of archived chats with unread
 * messages; a tap opens the archive.
 */
public class ArchiveItem extends LinearLayout {
    private TextView countView;

    public ArchiveItem(Context context) {
        super(context);
    }

    public ArchiveItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countView = findViewById(R.id.archive_count_tv);
        setOnClickListener(v -> ArchiveConversationActivity.start(getContext(), null));
    }

    /** Hidden until pulled down again (after a user change or a reload of the folders). */
    public void reset() {
        setVisibility(GONE);
    }

    public boolean shouldShowArchive() {
        return !ConversationRouter.getConversationStore(CurrentUser.getUserId()).getArchivedConversations().isEmpty();
    }

    public void setVisible(boolean visible) {
        if (visible) {
            List<Conversation> archived = ConversationRouter.getConversationStore(CurrentUser.getUserId()).getArchivedConversations();
            int unread = 0;
            for (Conversation c : archived) {
                if (c.getUnreadCount() > 0) {
                    unread++;
                }
            }
            countView.setText(unread > 0 ? String.valueOf(unread) : "");
        }
        setVisibility(visible ? VISIBLE : GONE);
    }
}
