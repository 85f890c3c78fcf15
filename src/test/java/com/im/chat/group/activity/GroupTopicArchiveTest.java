package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.main.MainActivity;
import com.lorrotor.ui.fits.FitsMode;
import com.zenlenix.database.Conversation;
import im.Topic;
import im.TopicMetadata;
import im.chat.CreateTopicReq;
import im.chat.UpdateTopicReq;
import im.group.EnableTopicSupportReq;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.SignedInRule;

/**
 * Manage group topics, three jobs in one signed-in session:
 * <ul>
 * <li>archive: on a topic's info page the owner's "archive" archives the topic (UPDATE_TOPIC); the server tells the
 * members, the topic's chat here is archived and the item then offers "unarchive";</li>
 * <li>archive kept: a topic's dialog from the server carries no archive mark, so an archived topic whose dialog comes
 * again (here: its category deleted) stays archived;</li>
 * <li>browse group topics: in a topic's chat, the title's topic icon opens the topic's info page, which shows the topic
 * and its group.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTopicArchiveTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerArchivesATopicThatStaysArchivedAndOpensATopicsInfo() throws Exception {
        // Archive a topic from its info page.
        {
            String topicId = topic(rule);
            GroupTopicInfoAct screen = Robolectric.buildActivity(GroupTopicInfoAct.class, GroupTopicInfoAct.Companion.createIntent(rule.home, topicId)).setup().get();
            String archive = screen.getString(R.string.str_archive);
            SignedInRule.waitFor("the archive item", () -> item(screen, archive) != null);
            rule.settle();

            assertTrue(item(screen, archive).performClick());

            SignedInRule.waitFor("the topic archived here", () -> conversation(rule, topicId).isSilent());
            SignedInRule.waitFor("\"unarchive\" offered", () -> item(screen, screen.getString(R.string.str_unarchive)) != null);
        }

        // An archived topic stays archived when its dialog comes again.
        {
            String topicId = topic(rule);
            String groupDialog = topicId.substring(0, topicId.lastIndexOf('-'));
            assertEquals(0, rule.server.request(rule.userId, 9, 360, UpdateTopicReq.newBuilder().setTopicId(topicId).setArchived(true).build()));
            SignedInRule.waitFor("the topic archived here", () -> conversation(rule, topicId).isSilent());

            assertEquals(0, rule.server.request(rule.userId, 9, 352, TopicMetadata.newBuilder().setDialogId(groupDialog).setCategories(TopicMetadata.Categories.newBuilder()
                    .addCategories(TopicMetadata.Category.newBuilder().setName("routes"))).build()));
            String category;
            synchronized (rule.server.store) { category = rule.server.store.chats.get(groupDialog).topicMetadata.getCategories().getCategories(0).getId(); }
            assertEquals(0, rule.server.request(rule.userId, 9, 360, UpdateTopicReq.newBuilder().setTopicId(topicId)
                    .setPosition(Topic.Position.newBuilder().setCategoryId(category).setOrder(1)).build()));
            SignedInRule.waitFor("the topic in the category", () -> category.equals(conversation(rule, topicId).getLastMsgPreview()));
            assertEquals(0, rule.server.request(rule.userId, 9, 354, TopicMetadata.newBuilder().setDialogId(groupDialog).setCategories(TopicMetadata.Categories.newBuilder()
                    .addCategories(TopicMetadata.Category.newBuilder().setId(category))).build()));

            SignedInRule.waitFor("the topic's dialog again", () -> "".equals(conversation(rule, topicId).getLastMsgPreview()));
            assertTrue(conversation(rule, topicId).isSilent());
        }

        // Browse group topics: the topic icon opens the topic's info page.
        {
            String topicId = topic(rule);
            MainActivity home = rule.home;
            Conversation topic = ConversationRouter.getInstance(rule.userId).getConversation(topicId, false);
            home.openConversation(topic, FitsMode.NORMAL, 0L, 0L, null);
            SignedInRule.waitFor("the topic's chat", () -> home.getVFragment() instanceof ChatWindowFragment && topicIcon(home.getWindow().getDecorView()) != null);

            topicIcon(home.getWindow().getDecorView()).performClick();
            Intent info = shadowOf(home).getNextStartedActivity();
            while (info != null && !GroupTopicInfoAct.class.getName().equals(info.getComponent().getClassName())) info = shadowOf(home).getNextStartedActivity();
            assertNotNull(info);
            GroupTopicInfoAct screen = Robolectric.buildActivity(GroupTopicInfoAct.class, info).setup().get();
            SignedInRule.waitFor("the topic's name and group", () -> "trails".contentEquals(((TextView) screen.findViewById(R.id.tv_topic_name)).getText())
                    && "Hikers".contentEquals(((TextView) screen.findViewById(R.id.tv_topic_sub_name)).getText()));
        }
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

    private static ImageView topicIcon(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.topic_title_head) return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = topicIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
