/*
 * Serializable holder for discussion send options: a discussion id, which defaults to -1, and two
 * boolean flags.
 */
package com.im.chat.discussion.entity;

import java.io.Serializable;

public class DiscussionSendInfo implements Serializable{
    public long discussionId = -1;
    public boolean onlySend2Discussion = false;
    public boolean isSendInDiscussion = false;
}
