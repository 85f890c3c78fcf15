package com.im.chat.recent;

import static org.junit.Assert.assertEquals;

import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import im.Dialog;
import im.Topic;
import stubs.server.SignedInRule;

/**
 * The topic list's rules: a server topic dialog belongs to its group's dialog; the group's topics are
 * grouped by category (no category: "default_id"), each ordered by position, deleted ones left out.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicGroupingTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    private Conversation topic(String id, String category, long order, boolean deleted) {
        Dialog dialog = Dialog.newBuilder().setDialogId(id).setTargetId(5).setTopic(Topic.newBuilder().setTopicId(id).setName("t" + id)
                .setPosition(Topic.Position.newBuilder().setCategoryId(category).setOrder(order)).setDeleted(deleted)).build();
        return ConversationRouter.getConversationStore(user.userId).dialogToConversations(dialog).get(0);
    }

    @Test
    public void topicsGroupedByCategoryInOrder() {
        List<Conversation> topics = Arrays.asList(topic("G-5-1", "", 30, false), topic("G-5-2", "c1", 10, false),
                topic("G-5-3", "", 10, false), topic("G-5-4", "", 20, true));
        for (Conversation t : topics) assertEquals("G-5", t.getParentDialogId());
        assertEquals("tG-5-1", topics.get(0).getDisplayName());

        TopicHelper helper = ConversationRouter.getConversationStore(user.userId).getTopicHelper();
        helper.loadTopicGroup("G-5", topics, false);
        Map<String, List<String>> grouped = new LinkedHashMap<>();
        for (Map.Entry<String, List<Conversation>> e : helper.groupTopicsByCategory("G-5").entrySet()) {
            List<String> ids = new ArrayList<>();
            for (Conversation c : e.getValue()) ids.add(c.getDialogId());
            grouped.put(e.getKey(), ids);
        }
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("default_id", Arrays.asList("G-5-3", "G-5-1"));
        expected.put("c1", Arrays.asList("G-5-2"));
        assertEquals(expected, grouped);
    }
}
