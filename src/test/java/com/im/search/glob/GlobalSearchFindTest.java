package com.im.search.glob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
 * Search everything: a word typed into the search screen (after the pause in typing) lists the contact of
 * that name from the signed-in user's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchFindTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void findsTheContactByName() throws Exception {
        ChatFixture.addChat(user, "Stone Bob");

        GlobalSearchActivity.start(user.home, "");
        Intent open = shadowOf(user.home).getNextStartedActivity();
        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class, open).setup().get();
        SearchResultAdapter adapter = (SearchResultAdapter) ((RecyclerView) screen.findViewById(R.id.rv_result)).getAdapter();
        EditText input = screen.getInputLayout().getInputEdit();

        input.setText("stone");
        // the screen searches once the typing has paused for half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.waitFor("the contact", () -> !results(adapter, false).isEmpty());
        assertEquals("Stone Bob", results(adapter, false).get(0).getName());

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
}
