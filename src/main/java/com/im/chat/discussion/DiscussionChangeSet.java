package com.im.chat.discussion;

/**
 * What changed in a discussion (thread) since its views last drew it.
 */
public class DiscussionChangeSet {
    protected boolean followedChanged;
    protected boolean countChanged;
    protected boolean maxCheckedChanged;

    public DiscussionChangeSet() {
    }

    public DiscussionChangeSet(boolean followedChanged, boolean countChanged, boolean maxCheckedChanged) {
        this.followedChanged = followedChanged;
        this.countChanged = countChanged;
        this.maxCheckedChanged = maxCheckedChanged;
    }

    public boolean isFollowedChanged() {
        return followedChanged;
    }

    public boolean isCountChanged() {
        return countChanged;
    }

    /** The discussion's max checked (read) message id moved. */
    public boolean isMaxCheckedChanged() {
        return maxCheckedChanged;
    }

    public boolean isChanged() {
        return followedChanged || countChanged || maxCheckedChanged;
    }
}
