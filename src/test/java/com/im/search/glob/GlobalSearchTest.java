package com.im.search.glob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.adapter.MultiItem;
import com.im.search.model.SearchLocalMessageResult;
import com.im.search.model.SearchResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * The search screen (search everything), one job after the other:
 * <ul>
 * <li>Search everything: the search screen opens from the chat list's start method with the key typed in, its tabs
 * (chats, media, files, ...) and its filter bar (from, in, date, mentions, type) set up.</li>
 * <li>Search everything: a word typed into the search screen (after the pause in typing) lists the contact of that
 * name from the signed-in user's contacts.</li>
 * <li>See more results: with more than five contacts matching, the search screen shows five and a "more" row, whose
 * tap opens the detail page that lists all of them under the contacts title; the search screen's back key closes
 * it.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void opensWithTheKeyFindsAContactAndShowsMore() throws Exception {
        // Opens with the key, tabs and filters (was GlobalSearchActivityTest)
        GlobalSearchActivity.start(user.home, "Stone");
        Intent open = shadowOf(user.home).getNextStartedActivity();
        assertEquals(GlobalSearchActivity.class.getName(), open.getComponent().getClassName());
        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class, open).setup().get();
        SignedInRule.idle();

        EditText input = screen.getInputLayout().getInputEdit();
        assertEquals("Stone", input.getText().toString());
        assertNotNull(screen.findViewById(R.id.rv_result));
        for (int id : new int[]{R.id.from_item, R.id.in_item, R.id.data_item, R.id.mention_item, R.id.message_type_item}) {
            assertNotNull(screen.findViewById(R.id.filter_layout).findViewById(id));
        }

        // Finds the contact by name (was GlobalSearchFindTest)
        ChatFixture.addChat(user, "Stone Bob");

        while (shadowOf(user.home).getNextStartedActivity() != null) ; // screens opened before
        GlobalSearchActivity.start(user.home, "");
        Intent openFind = shadowOf(user.home).getNextStartedActivity();
        GlobalSearchActivity findScreen = Robolectric.buildActivity(GlobalSearchActivity.class, openFind).setup().get();
        SearchResultAdapter findAdapter = (SearchResultAdapter) ((RecyclerView) findScreen.findViewById(R.id.rv_result)).getAdapter();
        EditText findInput = findScreen.getInputLayout().getInputEdit();

        findInput.setText("stone");
        // the screen searches once the typing has paused for half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.waitFor("the contact", () -> !results(findAdapter, false).isEmpty());
        assertEquals("Stone Bob", results(findAdapter, false).get(0).getName());

        // The "more" row opens all matching contacts (was GlobalSearchDetailActivityTest); "Stone Bob" matches
        // "stone" already, so these six are "Reed 1" to "Reed 6"
        for (int i = 1; i <= 6; i++) ChatFixture.addChat(user, "Reed " + i);

        while (shadowOf(user.home).getNextStartedActivity() != null) ; // screens opened before
        GlobalSearchActivity.start(user.home, "");
        GlobalSearchActivity moreScreen = Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        RecyclerView list = moreScreen.findViewById(R.id.rv_result);
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        moreScreen.getInputLayout().getInputEdit().setText("reed");
        // the screen searches once the typing has paused for half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.waitFor("the more row", () -> moreRow(adapter) >= 0);
        assertEquals(5, contactRows(adapter));

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(moreRow(adapter)).itemView.performClick();
        Intent detailIntent = shadowOf(moreScreen).getNextStartedActivity();
        assertEquals(GlobalSearchDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(GlobalSearchDetailActivity.TYPE_CONTACTS, detailIntent.getStringExtra(GlobalSearchDetailActivity.EXTRA_TYPE));
        GlobalSearchDetailActivity detail = Robolectric.buildActivity(GlobalSearchDetailActivity.class, detailIntent).setup().get();
        RecyclerView all = detail.findViewById(R.id.recycler_view);
        // the title row and the six contacts
        assertEquals(7, all.getAdapter().getItemCount());

        // the search screen's back key closes it
        SignedInRule.tap(ChatFixture.withImage(moreScreen.getWindow().getDecorView(), R.drawable.common_back_new));
        assertTrue(moreScreen.isFinishing());
    }

    private static List<SearchResult> results(SearchResultAdapter adapter, boolean messages) {
        List<SearchResult> out = new ArrayList<>();
        if (adapter.getData() == null) return out;
        for (Object item : adapter.getData()) {
            Object data = ((MultiItem<?>) item).getData();
            if (data instanceof SearchResult && (data instanceof SearchLocalMessageResult) == messages) out.add((SearchResult) data);
        }
        return out;
    }

    private static int moreRow(SearchResultAdapter adapter) {
        List<?> data = adapter.getData() == null ? new ArrayList<>() : adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (((MultiItem<?>) data.get(i)).getItemType() == SearchResultAdapter.TYPE_MORE) return i;
        }
        return -1;
    }

    private static int contactRows(SearchResultAdapter adapter) {
        int n = 0;
        for (Object item : adapter.getData()) if (((MultiItem<?>) item).getData() instanceof SearchResult) n++;
        return n;
    }
}
