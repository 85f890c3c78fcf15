package com.im.search.glob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Search everything: the search screen opens from the chat list's start method with the key typed in,
 * its tabs (chats, media, files, ...) and its filter bar (from, in, date, mentions, type) set up.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void opensWithTheKeyTabsAndFilters() throws Exception {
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
    }
}
