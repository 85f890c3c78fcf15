package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import im.SharedPreference;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Choose random-preview chats: the lab's random-preview page starts empty; "add chats" opens the
 * chat picker, and the chat picked there is uploaded to the server as the JSON list of the page
 * before the page lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomMsgPreviewTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pickedChatIsUploadedAndListed() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob Stone");
        RandomMsgPreviewActivity.start(signedIn.home);
        RandomMsgPreviewActivity page = Robolectric.buildActivity(RandomMsgPreviewActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        signedIn.settle();

        page.findViewById(R.id.add_chat).performClick();
        Intent pick;
        do pick = shadowOf(page).getNextStartedActivity();
        while (pick != null && !SelectContactsActivity.class.getName().equals(pick.getComponent().getClassName()));
        assertNotNull("no chat picker", pick);
        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
        picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        ((EditText) picker.findViewById(R.id.searchView)).setText("bob");
        // the picker searches once the typing has paused for half a second
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView results = picker.findViewById(R.id.rv_result);
        View[] row = new View[1];
        SignedInRule.waitFor("Bob in the results", () -> (row[0] = row(results, "Bob Stone")) != null);
        row[0].performClick();
        SignedInRule.idle();
        picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        String dialog = Store.privateDialogId(signedIn.userId, bob);
        SignedInRule.waitFor("Bob on the page", () -> ChatFixture.withText(page.findViewById(R.id.root_container), "Bob Stone") != null);
        SharedPreference stored;
        synchronized (signedIn.server.store) {
            stored = signedIn.server.store.account(signedIn.userId).prefs.get(SharedPreference.Type.RANDOM_PREVIEW_VALUE + "/RandomMessagePreviewKey");
        }
        assertNotNull("nothing uploaded", stored);
        assertEquals("[\"" + dialog + "\"]", stored.getValue());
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
