package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Topic;
import im.TopicMetadata;
import im.chat.UpdateTopicReq;
import stubs.server.SignedInRule;

/**
 * Manage a topic, archive: a topic's dialog from the server carries no archive mark, so an archived topic
 * whose dialog comes again (here: its category deleted) stays archived.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTopicArchiveKeptTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void archivedTopicStaysArchivedWhenItsDialogComesAgain() throws Exception {
        String topicId = GroupTopicArchiveTest.topic(rule);
        String groupDialog = topicId.substring(0, topicId.lastIndexOf('-'));
        assertEquals(0, rule.server.request(rule.userId, 9, 360, UpdateTopicReq.newBuilder().setTopicId(topicId).setArchived(true).build()));
        SignedInRule.waitFor("the topic archived here", () -> GroupTopicArchiveTest.conversation(rule, topicId).isSilent());
        assertEquals(0, rule.server.request(rule.userId, 9, 352, TopicMetadata.newBuilder().setDialogId(groupDialog).setCategories(TopicMetadata.Categories.newBuilder()
                .addCategories(TopicMetadata.Category.newBuilder().setName("routes"))).build()));
        String category;
        synchronized (rule.server.store) { category = rule.server.store.chats.get(groupDialog).topicMetadata.getCategories().getCategories(0).getId(); }
        assertEquals(0, rule.server.request(rule.userId, 9, 360, UpdateTopicReq.newBuilder().setTopicId(topicId)
                .setPosition(Topic.Position.newBuilder().setCategoryId(category).setOrder(1)).build()));
        SignedInRule.waitFor("the topic in the category", () -> category.equals(GroupTopicArchiveTest.conversation(rule, topicId).getLastMsgPreview()));
        assertEquals(0, rule.server.request(rule.userId, 9, 354, TopicMetadata.newBuilder().setDialogId(groupDialog).setCategories(TopicMetadata.Categories.newBuilder()
                .addCategories(TopicMetadata.Category.newBuilder().setId(category))).build()));
        SignedInRule.waitFor("the topic's dialog again", () -> "".equals(GroupTopicArchiveTest.conversation(rule, topicId).getLastMsgPreview()));
        assertTrue(GroupTopicArchiveTest.conversation(rule, topicId).isSilent());
    }
}
