package com.im.chat.recent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.im.R;
import com.im.chat.topic.ui.TopicContentView;

/**
 * Holds a folder's chat list and, above it, the topic list of a topic group, which slides in from
 * the side when such a group is tapped and out again on back.
 */
public class ConversationSwipeLayout extends FrameLayout {
    private static final long SLIDE_MS = 200;

    public TopicContentView topicLayout;
    private String folderId;
    private boolean opened;

    public ConversationSwipeLayout(Context context) {
        super(context);
    }

    public ConversationSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topicLayout = findViewById(R.id.topic_layout);
        topicLayout.setVisibility(GONE);
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
        topicLayout.setTag(folderId);
    }

    public boolean isOpen() {
        return opened;
    }

    public void open() {
        opened = true;
        topicLayout.setVisibility(VISIBLE);
        topicLayout.setTranslationX(getWidth());
        topicLayout.animate().translationX(0).setDuration(SLIDE_MS).start();
    }

    public void close(boolean animate) {
        opened = false;
        if (!animate) {
            topicLayout.setVisibility(GONE);
            return;
        }
        topicLayout.animate().translationX(getWidth()).setDuration(SLIDE_MS)
                .withEndAction(() -> topicLayout.setVisibility(opened ? VISIBLE : GONE)).start();
    }
}
