/*
 * Drives the group-topic screens under Robolectric against a stub server reached through
 * SignedInRule, with one test running five scenarios in order on the same signed-in account. The
 * first scenario builds topic conversations locally and checks how TopicHelper groups them. The
 * others act on real groups through the server and the topic list screen, TopicListAct, or send
 * requests as another device would, then poll with SignedInRule.waitFor until this device's views
 * or the server's Store show the result. The Store is only read while holding its lock. Helpers
 * search the view tree depth-first for a TextView, a RecyclerView or a list row, and lay the list
 * out at 1080x1920 before searching, so that rows reflect current data.
 */
package com.im.chat.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.activity.GroupTopicArchiveTest;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.TopicHelper;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import im.Topic;
import im.TopicMetadata;
import im.chat.CreateTopicReq;
import im.chat.UpdateTopicReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Group topics, each job in a group of its own:
 * <ul>
 * <li>the topic list's rules: a server topic dialog belongs to its group's dialog; the group's topics are grouped by
 * category (no category: "default_id"), each ordered by position, deleted ones left out;</li>
 * <li>browse group topics, its categories: the owner creates a category from the topic list's menu and its header row
 * shows; the header's menu deletes it again, on the server and in the list;</li>
 * <li>reorder and fold group topics: a topic dragged by its handle to between two topics of a category is put in that
 * category on the server; the category header's menu folds it, and its topic rows leave the list;</li>
 * <li>browse group topics: the owner turns topics on, creates a topic from the topic list's menu, and its row shows; a
 * tap opens it as a chat;</li>
 * <li>a topic renamed on another device: the pushed name replaces the one this device had (it kept the old one).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTopicsTest {
    /**
     * Supplies the account's userId, the home activity and the stub server that every step below
     * uses.
     */
    @Rule public final SignedInRule signedIn = new SignedInRule();

    /**
     * The five steps share one account and one server, so later steps see what earlier ones left;
     * each step that needs a group makes or gets its own and derives its ids from it.
     */
    @Test
    public void groupingCategoriesTopicsAndRename() throws Exception {
        // The topic list's rules, before any real group (was TopicGroupingTest)
        topicsGroupedByCategoryInOrder();
        // Browse group topics, its categories (was TopicCategoryTest)
        ownerCreatesAndDeletesCategory();
        // Reorder and fold group topics
        ownerDragsTopicIntoCategoryAndFoldsIt();
        // Browse group topics, a topic created and opened (was TopicListActTest)
        ownerCreatesTopicAndItShows();
        // A topic renamed on another device (was TopicRenameTest)
        pushedRenameReplacesName();
    }

    /**
     * Builds a topic conversation with no server round trip: a dialog aimed at target 5, carrying
     * a Topic with this category, order and deleted flag, converted by the conversation store,
     * which may give several Conversations; only the first is kept. For example, topic("G-5-3",
     * "", 10, false) gives topic "tG-5-3" in the empty category at order 10.
     */
    private Conversation topic(String id, String category, long order, boolean deleted) {
        im.Dialog dialog = im.Dialog.newBuilder().setDialogId(id).setTargetId(5).setTopic(Topic.newBuilder().setTopicId(id).setName("t" + id)
                .setPosition(Topic.Position.newBuilder().setCategoryId(category).setOrder(order)).setDeleted(deleted)).build();
        return ConversationRouter.getConversationStore(signedIn.userId).dialogToConversations(dialog).get(0);
    }

    private void topicsGroupedByCategoryInOrder() {
        // Four topics of group G-5: two in the empty category (orders 30 and 10), one in c1, and a
        // deleted one at order 20 that must not appear even though its order falls between the
        // other two.
        List<Conversation> topics = Arrays.asList(topic("G-5-1", "", 30, false), topic("G-5-2", "c1", 10, false),
                topic("G-5-3", "", 10, false), topic("G-5-4", "", 20, true));
        // Each id "G-5-n" resolves to the parent dialog "G-5".
        for (Conversation t : topics) assertEquals("G-5", t.getParentDialogId());
        assertEquals("tG-5-1", topics.get(0).getDisplayName());

        TopicHelper helper = ConversationRouter.getConversationStore(signedIn.userId).getTopicHelper();
        // The helper groups only what was loaded for this group, so loading must come before
        // groupTopicsByCategory.
        helper.loadTopicGroup("G-5", topics, false);
        // Topics are reduced to their dialog ids so the result can be compared with plain equals.
        Map<String, List<String>> grouped = new LinkedHashMap<>();
        for (Map.Entry<String, List<Conversation>> e : helper.groupTopicsByCategory("G-5").entrySet()) {
            List<String> ids = new ArrayList<>();
            for (Conversation c : e.getValue()) ids.add(c.getDialogId());
            grouped.put(e.getKey(), ids);
        }
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("default_id", Arrays.asList("G-5-3", "G-5-1"));
        expected.put("c1", Arrays.asList("G-5-2"));
        // Map equality ignores key order, so this checks each category's list order (G-5-3 at 10
        // before G-5-1 at 30) but not the order of categories.
        assertEquals(expected, grouped);
    }

    private void ownerCreatesAndDeletesCategory() throws Exception {
        // Bob is added as a second member, so that the group has someone besides the owner.
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        // The observer ignores the reply; the wait below is what confirms topic support took
        // effect, both on the group's conversation and on the group record.
        ReqManager.getInstance(signedIn.userId).enableTopicSupport(gid, new TcpReqObserver<Void>(false) {
            @Override
            public Void parseFromPB(Packet pb) {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
        SignedInRule.waitFor("the group with topics", () -> {
            Conversation group = ConversationRouter.getInstance(signedIn.userId).getConversation("G-" + gid, true);
            return group != null && group.isTopicCategoryDialog()
                    && GroupManager.getInstance().getGroupWithOption(signedIn.userId, gid, true).isSupportTopic();
        });

        TopicListAct screen = Robolectric.buildActivity(TopicListAct.class, TopicListAct.createIntent(signedIn.home, gid, false)).setup().get();
        SignedInRule.waitFor("the topic list", () -> screen.findViewById(R.id.iv_menu) != null);
        // Lets pending work finish before the menu is opened.
        signedIn.settle();
        screen.findViewById(R.id.iv_menu).performClick();
        String create = screen.getString(R.string.topic_create_category);
        // The menu item is found by its string resource, so the test follows the text the screen
        // shows.
        SignedInRule.waitFor("the menu", () -> ShadowDialog.getLatestDialog() != null && find(decor(ShadowDialog.getLatestDialog()), create) != null);
        find(decor(ShadowDialog.getLatestDialog()), create).performClick();
        SignedInRule.waitFor("the name dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("Gear");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        RecyclerView list = recycler(screen.findViewById(R.id.tcv));
        SignedInRule.waitFor("the category's header row", () -> row(list, "gear") != null);
        assertEquals("gear", categories(gid).getCategories(0).getName());

        // The last dialog shown is kept so that the wait can tell the new category menu apart from
        // a dialog shown before it.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, "gear").performLongClick();
        SignedInRule.waitFor("the category menu", () -> ShadowDialog.getLatestDialog() instanceof TopicCategoryMenuDialog && ShadowDialog.getLatestDialog() != before);
        // the menu's row (its label and icon) takes the click
        ((View) find(decor(ShadowDialog.getLatestDialog()), screen.getString(R.string.delete)).getParent()).performClick();
        SignedInRule.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the header row gone", () -> row(list, "gear") == null);
        // After the header row leaves the list, the server's group holds no category.
        assertTrue(categories(gid).getCategoriesList().isEmpty());
    }

    private void ownerDragsTopicIntoCategoryAndFoldsIt() throws Exception {
        // From another device: "trails" with no category, and the category gear with "tents" and "boots".
        String trails = GroupTopicArchiveTest.topic(signedIn);
        // A topic id has the form "G-<gid>-<n>", so the second part is the group id; for example,
        // "G-42-1" gives 42.
        int gid = Integer.parseInt(trails.split("-")[1]);
        // Acting as another device, this gives the group dialog one category named "gear"; the
        // server assigns its id, which is read back below.
        assertEquals(0, signedIn.server.request(signedIn.userId, 9, 352, TopicMetadata.newBuilder().setDialogId("G-" + gid)
                .setCategories(TopicMetadata.Categories.newBuilder().addCategories(TopicMetadata.Category.newBuilder().setName("gear"))).build()));
        String gear = categories(gid).getCategories(0).getId();
        // Each topic is created in gear; the request's topic id carries the group dialog
        // "G-<gid>".
        for (String name : new String[] {"tents", "boots"}) {
            assertEquals(0, signedIn.server.request(signedIn.userId, 9, 357, CreateTopicReq.newBuilder().setTopic(Topic.newBuilder().setTopicId("G-" + gid)
                    .setName(name).setPosition(Topic.Position.newBuilder().setCategoryId(gear))).build()));
        }
        // trails is topic 1, tents topic 2 and boots topic 3, so boots carrying its name means
        // both creations reached this device.
        SignedInRule.waitFor("the topics in gear", () -> name("G-" + gid + "-3").equals("boots"));
        TopicListAct screen = Robolectric.buildActivity(TopicListAct.class, TopicListAct.createIntent(signedIn.home, gid, false)).setup().get();
        RecyclerView list = recycler(screen.findViewById(R.id.tcv));
        SignedInRule.waitFor("the topics' rows", () -> row(list, "trails") != null && row(list, "gear") != null && row(list, "boots") != null);
        signedIn.settle();

        // Reorder: trails dragged down to between tents and boots.
        screen.findViewById(R.id.iv_menu).performClick();
        String reorder = screen.getString(R.string.topic_reorder);
        SignedInRule.waitFor("the menu", () -> ShadowDialog.getLatestDialog() != null && find(decor(ShadowDialog.getLatestDialog()), reorder) != null);
        find(decor(ShadowDialog.getLatestDialog()), reorder).performClick();
        // Moves trails two adapter positions down, which with the rows as set up puts it inside
        // gear; the server check below confirms it.
        drag(list, row(list, "trails"), 2);
        signedIn.settle();
        synchronized (signedIn.server.store) {
            assertEquals(gear, signedIn.server.store.chats.get(trails).topic.getPosition().getCategoryId());
        }
        // The screen's "done" text ends reorder mode before the header is long-pressed.
        find(screen.getWindow().getDecorView(), screen.getString(R.string.done)).performClick();

        // The header's menu folds gear: its topic rows leave the list.
        row(list, "gear").performLongClick();
        String fold = screen.getString(R.string.topic_fold);
        SignedInRule.waitFor("the category menu's fold row", () -> ShadowDialog.getLatestDialog() instanceof TopicCategoryMenuDialog
                && find(decor(ShadowDialog.getLatestDialog()), fold) != null);
        ((View) find(decor(ShadowDialog.getLatestDialog()), fold).getParent()).performClick();
        // trails leaving the list with gear's other rows shows it now belongs to gear.
        SignedInRule.waitFor("gear's topic rows gone", () -> row(list, "tents") == null && row(list, "trails") == null && row(list, "boots") == null);
    }

    /** A finger on the row's drag handle moves it down, as ItemTouchHelper follows it, until it has passed this many rows. */
    private static void drag(RecyclerView list, View row, int rows) {
        // The touch starts at the handle's centre in list coordinates (row offset plus handle
        // offset), since the drag starts from the handle.
        View handle = row.findViewById(R.id.drag_iv);
        RecyclerView.ViewHolder held = list.getChildViewHolder(row);
        // The target is the row's current adapter position plus rows; for example, from position 1
        // with rows 2, the finger moves until the row reaches 3.
        int to = held.getBindingAdapterPosition() + rows;
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // All events share one down time, and each move's event time grows with dy, so the moves
        // come in order.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        int dy = 0;
        // The finger goes down 4 px a step until the held row reaches its target, with a 1000 px
        // cap (250 steps) so that a drag that never gets there still ends.
        for (; held.getBindingAdapterPosition() < to && dy < 1000; dy += 4) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
            // the list lays out its moved rows before the finger goes on
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        // The up event at the last point drops the row there.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + dy, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private TopicMetadata.Categories categories(int gid) {
        // The categories are read under the store's lock, since other threads work on the stub
        // server's state.
        synchronized (signedIn.server.store) {
            return signedIn.server.store.chats.get("G-" + gid).topicMetadata.getCategories();
        }
    }

    private static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The list's row (laid out as on a phone) that shows this text. */
    private static View row(RecyclerView list, String text) {
        // The list is laid out at phone size first so its children match the adapter's current
        // data; only laid-out children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The list's direct child is returned, the whole row rather than the matching TextView, so
        // clicks reach the row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static TextView find(View view, String text) {
        // Matches the whole text exactly, so "trails" matches neither "Trails" nor "trails 2"; the
        // first match in depth-first child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static RecyclerView recycler(View view) {
        // Returns the first RecyclerView met depth-first, since the view with id tcv holds the
        // list rather than being it.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void ownerCreatesTopicAndItShows() throws Exception {
        // Same setup as the category step, in a new group of its own.
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        ReqManager.getInstance(signedIn.userId).enableTopicSupport(gid, new TcpReqObserver<Void>(false) {
            @Override
            public Void parseFromPB(Packet pb) {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
            }
        });
        SignedInRule.waitFor("the group with topics", () -> {
            Conversation group = ConversationRouter.getInstance(signedIn.userId).getConversation("G-" + gid, true);
            return group != null && group.isTopicCategoryDialog()
                    && GroupManager.getInstance().getGroupWithOption(signedIn.userId, gid, true).isSupportTopic();
        });

        TopicListAct screen = Robolectric.buildActivity(TopicListAct.class, TopicListAct.createIntent(signedIn.home, gid, false)).setup().get();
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
            // Typed as "Trails", the topic shows as "trails".
            return find(list, "trails") != null;
        });
        synchronized (signedIn.server.store) {
            // As the group's first topic, the new topic has id "G-<gid>-1", and the group's member
            // Bob is among its members.
            Store.Chat topic = signedIn.server.store.chats.get("G-" + gid + "-1");
            assertEquals("trails", topic.topic.getName());
            assertTrue(topic.members.contains(bob));
        }

        // A tap on its row opens the topic as a chat on the home page.
        View row = find(list, "trails");
        while (row.getParent() != list) row = (View) row.getParent();
        // The climb above leaves the row, the list's direct child, so the click reaches the row
        // rather than its text.
        row.performClick();
        // The home page shows a chat window, and it holds this topic's dialog.
        SignedInRule.waitFor("the topic's chat", () -> signedIn.home.getVFragment() instanceof ChatWindowFragment
                && ("G-" + gid + "-1").equals(((ChatWindowFragment) signedIn.home.getVFragment()).getDialogId()));
        signedIn.settle();
    }

    private void pushedRenameReplacesName() throws Exception {
        String topicId = GroupTopicArchiveTest.topic(signedIn);
        SignedInRule.waitFor("the topic", () -> name(topicId).equals("trails"));

        // The rename is sent as this user, as another device would send it; the wait below checks
        // that this device's local name changes from "trails" to "paths".
        assertEquals(0, signedIn.server.request(signedIn.userId, 9, 360, UpdateTopicReq.newBuilder().setTopicId(topicId).setName("paths").build()));
        SignedInRule.waitFor("the new name", () -> name(topicId).equals("paths"));
    }

    private String name(String topicId) {
        // Before the topic is known locally, this returns "" so the waits can call equals with no
        // null check.
        Conversation topic = ConversationRouter.getInstance(signedIn.userId).getConversation(topicId, false);
        return topic == null ? "" : String.valueOf(topic.getDisplayName());
    }
}
