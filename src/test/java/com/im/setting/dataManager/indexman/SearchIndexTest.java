package com.im.setting.dataManager.indexman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.search.SelectContactsActivity;
import com.im.setting.dataManager.SettingDataManagerActivity;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Choose chats for the search index, in one signed-in session:
 * <ul>
 * <li>From the data page the index page opens; "add chats" opens the chat picker, the chat (Bob's) picked there
 * shows on the page's no-index list, and "save" stores it as a chat that is kept out of the local search index.
 * The user is new: "my storage" has never been opened, so there is no self chat yet.</li>
 * <li>Index recommendations: an archived chat (Carol's) is counted under "archived chats" on the index
 * page; that category lists Carol, whose "add" puts her on the page's no-index list, which "save"
 * stores (next to Bob's).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class SearchIndexTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pickedAndRecommendedChatsAreSavedAsNotIndexed() throws Exception {
        String bobDialog;

        // Choose chats for the search index: Bob picked in the chat picker.
        {
            int bob = ChatFixture.addChat(signedIn, "Bob Stone");
            SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class, new Intent(signedIn.home, SettingDataManagerActivity.class)).setup().get();
            data.findViewById(R.id.ll_chat_index_manager).performClick();
            Intent open = shadowOf(data).getNextStartedActivity();
            assertEquals(IndexManRootActivity.class.getName(), open.getComponent().getClassName());
            IndexManRootActivity page = Robolectric.buildActivity(IndexManRootActivity.class, open).setup().get();
            signedIn.settle();
            RecyclerView list = page.findViewById(R.id.index_man_rv);

            ChatFixture.withText(list, page.getString(R.string.add_chats)).performClick();
            Intent pick = shadowOf(page).getNextStartedActivity();
            assertEquals(SelectContactsActivity.class.getName(), pick.getComponent().getClassName());
            SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
            ((EditText) picker.findViewById(R.id.searchView)).setText("bob");
            // the picker searches once the typing has paused for half a second
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            RecyclerView results = picker.findViewById(R.id.rv_result);
            View[] row = new View[1];
            SignedInRule.waitFor("Bob in the results", () -> (row[0] = row(results, "Bob Stone")) != null);
            row[0].performClick();
            SignedInRule.idle();
            picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
            SignedInRule.waitFor("Bob on the no-index list", () -> ChatFixture.withText(list, "Bob Stone") != null);
            assertTrue(picker.isFinishing());

            ((TextView) page.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview)).performClick();
            String dialog = Store.privateDialogId(signedIn.userId, bob);
            bobDialog = dialog;
            SignedInRule.waitFor("the list stored", () -> ChatIndexManager.getInstance(signedIn.userId).getNoIndexChatList().contains(dialog));
            assertEquals(Collections.singletonList(dialog), ChatIndexManager.getInstance(signedIn.userId).getNoIndexChatList());
        }

        // Index recommendations: Carol's archived chat recommended and added.
        {
            int carol = ChatFixture.addChat(signedIn, "Carol Stone");
            String dialog = Store.privateDialogId(signedIn.userId, carol);
            ConversationRouter.getConversationStore(signedIn.userId).setArchived(Collections.singletonList(dialog), true, null);
            SignedInRule.waitFor("Carol archived", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialog, true).isArchived());
            signedIn.settle();

            IndexManRootActivity page = Robolectric.buildActivity(IndexManRootActivity.class, new Intent(signedIn.home, IndexManRootActivity.class)).setup().get();
            RecyclerView list = page.findViewById(R.id.index_man_rv);
            View[] archived = new View[1];
            SignedInRule.waitFor("one archived chat counted", () -> {
                View name = ChatFixture.withText(list, page.getString(R.string.index_archived_chat));
                archived[0] = name == null ? null : (View) name.getParent();
                return archived[0] != null && "1".contentEquals(((TextView) archived[0].findViewById(R.id.recommend_category_total)).getText());
            });
            archived[0].performClick();
            ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
            assertNotNull("no recommendation list", open);
            IndexRecommendListActivity recommended = Robolectric.buildActivity(IndexRecommendListActivity.class, open.intent).setup().get();
            RecyclerView rows = recommended.findViewById(R.id.recommend_rv);
            View[] carolRow = new View[1];
            SignedInRule.waitFor("Carol recommended", () -> {
                View name = ChatFixture.withText(rows.getRootView(), "Carol Stone");
                carolRow[0] = name == null ? null : (View) name.getParent().getParent();
                return carolRow[0] != null;
            });
            carolRow[0].findViewById(R.id.recommend_add_view).performClick();
            recommended.finish();
            shadowOf(page).receiveResult(open.intent, shadowOf(recommended).getResultCode(), shadowOf(recommended).getResultIntent());

            SignedInRule.waitFor("Carol on the no-index list", () -> ChatFixture.withText(list, "Carol Stone") != null);
            ((TextView) page.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview)).performClick();
            SignedInRule.waitFor("the list stored", () -> ChatIndexManager.getInstance(signedIn.userId).getNoIndexChatList().contains(dialog));
            // Bob, whom the first part kept out of the index, stays on the list
            assertEquals(new HashSet<>(Arrays.asList(bobDialog, dialog)), new HashSet<>(ChatIndexManager.getInstance(signedIn.userId).getNoIndexChatList()));
        }
    }

    /** The picker's row that shows this text. */
    private static View row(RecyclerView list, String text) {
        if (ChatFixture.withText(list.getRootView(), text) == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatFixture.withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }
}
