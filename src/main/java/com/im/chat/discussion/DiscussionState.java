package com.im.chat.discussion;

/**
 * The whole state of a discussion, for a view that draws it the first time.
 */
public class DiscussionState extends DiscussionChangeSet {
    public DiscussionState() {
        super(true, true, true);
    }
}
