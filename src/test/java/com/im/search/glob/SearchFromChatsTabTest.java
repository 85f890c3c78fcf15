package com.im.search.glob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.permission.AndroidMPermissionActivity;
import com.im.common.view.SearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Search from the chats tab: the search bar under the title opens the search screen, where a word that
 * matches nothing says so in each section (contacts, groups, messages).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFromChatsTabTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void theSearchBarOpensTheSearchThatSaysWhenNothingIsFound() throws Exception {
        while (shadowOf(user.home).getNextStartedActivity() != null) ; // screens that the home page opened before
        Intent[] opened = new Intent[1];
        SearchView bar = searchBar(user.home.findViewById(R.id.top_layout));
        SignedInRule.tapUntil(() -> SignedInRule.tap(bar), () -> {
            // the home page may have asked for a permission (a screen of its own) before the tap: passed over
            Intent open = shadowOf(user.home).getNextStartedActivity();
            while (open != null && open.getComponent().getClassName().equals(AndroidMPermissionActivity.class.getName())) open = shadowOf(user.home).getNextStartedActivity();
            return (opened[0] = open) != null;
        });
        Intent open = opened[0];
        assertNotNull("the search bar opened a screen", open);
        assertEquals(GlobalSearchActivity.class.getName(), open.getComponent().getClassName());
        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class, open).setup().get();
        EditText input = screen.getInputLayout().getInputEdit();
        RecyclerView results = screen.findViewById(R.id.rv_result);

        input.setText("qwxz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the search waits for a pause in typing
        String none = screen.getString(R.string.no_results);
        SignedInRule.waitFor("three sections without results", () -> shownRows(results, none) == 3);
    }

    private static SearchView searchBar(ViewGroup bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof SearchView) return (SearchView) bar.getChildAt(i);
        }
        throw new AssertionError("no search bar on the chats tab");
    }

    private static int shownRows(RecyclerView list, String text) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && row.isShown() && row.getHeight() > 0 && text.contentEquals(((TextView) row).getText())) count++;
        }
        return count;
    }
}
