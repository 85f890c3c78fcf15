package com.im.chat.recent;

import static org.junit.Assert.assertEquals;

import com.im.chat.group.activity.GroupTopicArchiveTest;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.chat.UpdateTopicReq;
import stubs.server.SignedInRule;

/** A topic renamed on another device: the pushed name replaces the one this device had (it kept the old one). */
@RunWith(RobolectricTestRunner.class)
public class TopicRenameTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void pushedRenameReplacesName() throws Exception {
        String topicId = GroupTopicArchiveTest.topic(rule);
        SignedInRule.waitFor("the topic", () -> name(topicId).equals("trails"));

        assertEquals(0, rule.server.request(rule.userId, 9, 360, UpdateTopicReq.newBuilder().setTopicId(topicId).setName("paths").build()));
        SignedInRule.waitFor("the new name", () -> name(topicId).equals("paths"));
    }

    private String name(String topicId) {
        Conversation topic = ConversationRouter.getInstance(rule.userId).getConversation(topicId, false);
        return topic == null ? "" : String.valueOf(topic.getDisplayName());
    }
}
