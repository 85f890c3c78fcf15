package com.im.chat.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.common.dialog.CommonDialog;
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

import im.TopicMetadata;
import stubs.server.SignedInRule;

/**
 * Browse group topics, its categories: the owner creates a category from the topic list's menu and its header row
 * shows; the header's menu deletes it again, on the server and in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicCategoryTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerCreatesAndDeletesCategory() throws Exception {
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
        rule.settle();
        screen.findViewById(R.id.iv_menu).performClick();
        String create = screen.getString(R.string.topic_create_category);
        SignedInRule.waitFor("the menu", () -> ShadowDialog.getLatestDialog() != null && find(decor(ShadowDialog.getLatestDialog()), create) != null);
        find(decor(ShadowDialog.getLatestDialog()), create).performClick();
        SignedInRule.waitFor("the name dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("Gear");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        RecyclerView list = recycler(screen.findViewById(R.id.tcv));
        SignedInRule.waitFor("the category's header row", () -> row(list, "gear") != null);
        assertEquals("gear", categories(gid).getCategories(0).getName());

        Dialog before = ShadowDialog.getLatestDialog();
        row(list, "gear").performLongClick();
        SignedInRule.waitFor("the category menu", () -> ShadowDialog.getLatestDialog() instanceof TopicCategoryMenuDialog && ShadowDialog.getLatestDialog() != before);
        // the menu's row (its label and icon) takes the click
        ((View) find(decor(ShadowDialog.getLatestDialog()), screen.getString(R.string.delete)).getParent()).performClick();
        SignedInRule.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the header row gone", () -> row(list, "gear") == null);
        assertTrue(categories(gid).getCategoriesList().isEmpty());
    }

    private TopicMetadata.Categories categories(int gid) {
        synchronized (rule.server.store) {
            return rule.server.store.chats.get("G-" + gid).topicMetadata.getCategories();
        }
    }

    private static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The list's row (laid out as on a phone) that shows this text. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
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
