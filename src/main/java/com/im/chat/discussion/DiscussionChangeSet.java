package com.im.chat.discussion;

/**
 * What changed in a discussion (thread) since its views last drew it.
 */
public class DiscussionChangeSet {
    protected boolean followedChanged;
    protected boolean countChanged;

    public DiscussionChangeSet() {
    }

    public DiscussionChangeSet(boolean followedChanged, boolean countChanged) {
        this.followedChanged = followedChanged;
        this.countChanged = countChanged;
    }

    public boolean isFollowedChanged() {
        return followedChanged;
    }

    public boolean isCountChanged() {
        return countChanged;
    }

    public boolean isChanged() {
        return followedChanged || countChanged;
    }
}
