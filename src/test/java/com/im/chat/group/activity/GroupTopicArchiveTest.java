package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.ConversationRouter;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.Topic;
import im.chat.CreateTopicReq;
import im.group.EnableTopicSupportReq;
import stubs.server.SignedInRule;

/**
 * Manage a topic, archive: on a topic's info page the owner's "archive" archives the topic
 * (UPDATE_TOPIC); the server tells the members, the topic's chat here is archived and the item
 * then offers "unarchive".
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTopicArchiveTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerArchivesATopic() throws Exception {
        String topicId = topic(rule);
        GroupTopicInfoAct screen = Robolectric.buildActivity(GroupTopicInfoAct.class, GroupTopicInfoAct.Companion.createIntent(rule.home, topicId)).setup().get();
        String archive = screen.getString(R.string.str_archive);
        SignedInRule.waitFor("the archive item", () -> item(screen, archive) != null);
        rule.settle();
        assertTrue(item(screen, archive).performClick());

        SignedInRule.waitFor("the topic archived here", () -> conversation(rule, topicId).isSilent());
        SignedInRule.waitFor("\"unarchive\" offered", () -> item(screen, screen.getString(R.string.str_unarchive)) != null);
    }

    /** A group with topics (Bob a member) and its topic "trails" made from another device; the topic's id. */
    public static String topic(SignedInRule rule) throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(rule, "Hikers", rule.userId, bob).getId());
        assertEquals(0, rule.server.request(rule.userId, 9, 358, EnableTopicSupportReq.newBuilder().setGroupId(gid).build()));
        assertEquals(0, rule.server.request(rule.userId, 9, 357, CreateTopicReq.newBuilder()
                .setTopic(Topic.newBuilder().setTopicId("G-" + gid).setName("trails")).build()));
        String topicId = "G-" + gid + "-1";
        SignedInRule.waitFor("the topic in the app", () -> conversation(rule, topicId) != null);
        return topicId;
    }

    static Conversation conversation(SignedInRule rule, String topicId) {
        return ConversationRouter.getInstance(rule.userId).getConversation(topicId, false);
    }

    /** The top menu's item with this label; null when there is none. */
    private static View item(GroupTopicInfoAct screen, String label) {
        ViewGroup menu = screen.findViewById(R.id.vg_top_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.tv_desc);
            if (text != null && label.contentEquals(text.getText())) return menu.getChildAt(i);
        }
        return null;
    }
}
