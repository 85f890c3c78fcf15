package com.im.setting.dataManager.indexman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Index recommendations: an archived chat (Bob's) is counted under "archived chats" on the index
 * page; that category lists Bob, whose "add" puts him on the page's no-index list, which "save"
 * stores.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexRecommendTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void anArchivedChatIsRecommendedAndAdded() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob Stone");
        String dialog = Store.privateDialogId(signedIn.userId, bob);
        ConversationRouter.getConversationStore(signedIn.userId).setArchived(Collections.singletonList(dialog), true, null);
        SignedInRule.waitFor("Bob archived", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialog, true).isArchived());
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
        View[] bobRow = new View[1];
        SignedInRule.waitFor("Bob recommended", () -> {
            View name = ChatFixture.withText(rows.getRootView(), "Bob Stone");
            bobRow[0] = name == null ? null : (View) name.getParent().getParent();
            return bobRow[0] != null;
        });
        bobRow[0].findViewById(R.id.recommend_add_view).performClick();
        recommended.finish();
        shadowOf(page).receiveResult(open.intent, shadowOf(recommended).getResultCode(), shadowOf(recommended).getResultIntent());

        SignedInRule.waitFor("Bob on the no-index list", () -> ChatFixture.withText(list, "Bob Stone") != null);
        ((TextView) page.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview)).performClick();
        SignedInRule.waitFor("the list stored", () -> ChatIndexManager.getInstance(signedIn.userId).getNoIndexChatList().contains(dialog));
        assertEquals(Collections.singletonList(dialog), ChatIndexManager.getInstance(signedIn.userId).getNoIndexChatList());
    }
}
