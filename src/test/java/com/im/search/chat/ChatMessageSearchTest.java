package com.im.search.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.ChatTitlesView;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.common.adapter.MultiItem;
import com.im.search.SearchListActivity;
import com.im.search.glob.GlobalSearchActivity;
import com.im.search.glob.SearchResultAdapter;
import com.im.search.model.SearchFilter;
import com.im.search.model.SearchRemoteMessageResult;
import com.zenlenix.database.search.data.SearchData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Search a chat's messages, one job after the other:
 * <ul>
 * <li>Search everything, scoped to a super group (as the app's search field opens it from that chat): a typed word is
 * looked up on the server in that group's messages; the result names the group, with the one message that holds
 * it.</li>
 * <li>Search inside a chat, from the search pages: the server's hits in one chat (as the global search's message
 * result hands them over) open that chat's hit list, which shows each hit decrypted, the other messages not; its
 * "Cancel" closes it.</li>
 * <li>Search inside a chat: a long press on a super group's title opens the search bar; a word typed there is looked
 * up on the server (the chat's messages there are readable), and the hit list holds the two messages with that
 * word, each shown in a row under the bar with its sender's name.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageSearchTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void groupScopedSearchHitListAndInChatSearch() throws Exception {
        // The search screen scoped to a group finds its message on the server (was GlobalSearchInGroupTest)
        int bob = ChatFixture.addChat(user, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(user, "Hikers", user.userId, bob).getId());
        ChatFixture.postInGroup(user, bob, gid, "the budget draft is attached", "lunch at noon?");

        // scoped to the group, as the app's search field (SearchView) opens it from that chat
        GlobalSearchActivity.start(user.home, "", "G-" + gid);
        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        SearchResultAdapter adapter = (SearchResultAdapter) ((RecyclerView) screen.findViewById(R.id.rv_result)).getAdapter();
        screen.getInputLayout().getInputEdit().setText("budget");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SearchRemoteMessageResult[] hit = new SearchRemoteMessageResult[1];
        SignedInRule.waitFor("the group's hit", () -> {
            if (adapter.getData() != null) for (Object item : adapter.getData()) {
                Object data = ((MultiItem<?>) item).getData();
                if (data instanceof SearchRemoteMessageResult) hit[0] = (SearchRemoteMessageResult) data;
            }
            return hit[0] != null;
        });
        assertEquals("G-" + gid, hit[0].getDialogId());
        assertEquals(String.valueOf(bob), hit[0].getDecodeMessage().getFromUserId());

        // The server's hits of a chat are listed (was SearchListActivityTest)
        int stone = ChatFixture.addChat(user, "Bob Stone");
        int hitId = ChatFixture.receive(user, stone, "the budget draft is attached");
        ChatFixture.receive(user, stone, "lunch at noon?");
        String dialog = Store.privateDialogId(user.userId, stone);
        Message found;
        synchronized (user.server.store) {
            found = user.server.store.chats.get(dialog).messages.get(hitId);
        }

        while (shadowOf(user.home).getNextStartedActivity() != null) ; // screens opened before
        SearchListActivity.start(user.home, dialog, "budget", new SearchFilter(), Collections.singletonList(found));
        Intent open = shadowOf(user.home).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), open.getComponent().getClassName());
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, open).setup().get();
        RecyclerView hits = list.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("the hit in the list", () -> {
            layOut(list.getWindow().getDecorView());
            return holds(hits, "the budget draft is attached");
        });
        assertEquals(1, hits.getAdapter().getItemCount());
        assertEquals(false, holds(hits, "lunch at noon?"));
        // its "Cancel" closes the list, and the search with it
        SignedInRule.tap(ChatFixture.withText(list.getWindow().getDecorView(), list.getString(R.string.cancel)));
        assertTrue(list.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(list).getResultCode());

        // The group's search bar finds the messages on the server (was ChatSearchTest); the group and its messages
        // are the ones made above, and one more
        ChatFixture.postInGroup(user, bob, gid, "the budget is approved");
        user.openChat(new MessageTarget(gid, true));

        View root = user.home.getWindow().getDecorView();
        ChatMainView chat = find(root, ChatMainView.class);
        find(chat, ChatTitlesView.class).performLongClick();
        SignedInRule.waitFor("the search bar", () -> chat.searchPanel != null && chat.searchPanel.getVisibility() == View.VISIBLE);
        find(chat.searchPanel, ChatSearchEditText.class).setText("budget");
        ChatSearchManager search = find(root, ChatListView.class).getSearchHelper();
        SignedInRule.waitFor("the hits", () -> search.getResultCount() == 2);
        SignedInRule.waitFor("the hits' rows", () -> {
            layOut(root);
            return holds(chat.searchPanel, "the budget draft is attached") && holds(chat.searchPanel, "the budget is approved");
        });
        assertTrue("the rows name the sender", holds(chat.searchPanel, "Bob"));

        // The hits are listed newest first by server id, also when the ids lie more than the int range apart
        SearchResultItem older = new SearchResultItem(), newer = new SearchResultItem();
        older.setSearchData(new SearchData(dialog, "a", 1L, 0L, stone, 1L, 0, null, "the budget"));
        newer.setSearchData(new SearchData(dialog, "b", 3_000_000_001L, 0L, stone, 2L, 0, null, "the budget"));
        List<SearchResultItem> hitsInOrder = new ArrayList<>(Arrays.asList(older, newer));
        Collections.sort(hitsInOrder);
        assertSame(newer, hitsInOrder.get(0));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
