package com.im.search.glob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.adapter.MultiItem;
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
 * See more results: with more than five contacts matching, the search screen shows five and a "more" row, whose
 * tap opens the detail page that lists all of them under the contacts title.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchDetailActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void moreRowOpensAllMatchingContacts() throws Exception {
        for (int i = 1; i <= 6; i++) ChatFixture.addChat(user, "Stone " + i);

        GlobalSearchActivity.start(user.home, "");
        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_result);
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        screen.getInputLayout().getInputEdit().setText("stone");
        // the screen searches once the typing has paused for half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.waitFor("the more row", () -> moreRow(adapter) >= 0);
        assertEquals(5, contactRows(adapter));

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(moreRow(adapter)).itemView.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(GlobalSearchDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(GlobalSearchDetailActivity.TYPE_CONTACTS, open.getStringExtra(GlobalSearchDetailActivity.EXTRA_TYPE));
        GlobalSearchDetailActivity detail = Robolectric.buildActivity(GlobalSearchDetailActivity.class, open).setup().get();
        RecyclerView all = detail.findViewById(R.id.recycler_view);
        // the title row and the six contacts
        assertEquals(7, all.getAdapter().getItemCount());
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
