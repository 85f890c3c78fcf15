package com.im.chat.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.GroupManager;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;
import stubs.server.Store;

/** Browse group topics: the owner turns topics on, creates a topic from the topic list's menu, and its row shows; a tap opens it as a chat. */
@RunWith(RobolectricTestRunner.class)
public class TopicListActTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerCreatesTopicAndItShows() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(rule, "Hikers", rule.userId, bob).getId());
        ReqManager.getInstance(rule.userId).enableTopicSupport(gid, new TcpReqObserver<Void>(false) {
            @Override
            public Void parseFromPB(Packet pb) {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
        SignedInRule.waitFor("the group with topics", () -> {
            Conversation group = ConversationRouter.getInstance(rule.userId).getConversation("G-" + gid, true);
            return group != null && group.isTopicCategoryDialog()
                    && GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true).isSupportTopic();
        });

        TopicListAct screen = Robolectric.buildActivity(TopicListAct.class, TopicListAct.createIntent(rule.home, gid, false)).setup().get();
        SignedInRule.waitFor("the topic list", () -> screen.findViewById(R.id.iv_menu) != null);
        View menu = screen.findViewById(R.id.iv_menu);
        menu.performClick();
        SignedInRule.waitFor("the menu", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.create_topics)) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.create_topics)).performClick();
        SignedInRule.waitFor("the name dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("Trails");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        RecyclerView list = recycler(screen.findViewById(R.id.tcv));
        SignedInRule.waitFor("the new topic's row", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return find(list, "trails") != null;
        });
        synchronized (rule.server.store) {
            Store.Chat topic = rule.server.store.chats.get("G-" + gid + "-1");
            assertEquals("trails", topic.topic.getName());
            assertTrue(topic.members.contains(bob));
        }

        // A tap on its row opens the topic as a chat on the home page.
        View row = find(list, "trails");
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        SignedInRule.waitFor("the topic's chat", () -> rule.home.getVFragment() instanceof ChatWindowFragment
                && ("G-" + gid + "-1").equals(((ChatWindowFragment) rule.home.getVFragment()).getDialogId()));
        rule.settle();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
