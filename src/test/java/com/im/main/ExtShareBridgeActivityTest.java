package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.contact.dialog.ContactListDialog;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Receive shares from other apps: text and a file that another app shares (ACTION_SEND) reach
 * ExtShareBridgeActivity, which, the home page running, opens the "share to" picker and closes; the
 * picked contact, confirmed, gets the text and the uploaded file as messages from this user.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtShareBridgeActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sharedTextAndFileGoToThePickedChat() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        File notes = folder.newFile("notes.txt");
        Files.write(notes.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes)).setClass(signedIn.home, ExtShareBridgeActivity.class);
        ExtShareBridgeActivity bridge = Robolectric.buildActivity(ExtShareBridgeActivity.class, share).setup().get();
        assertTrue("the bridge stays open", bridge.isFinishing());
        pickBob(bridge);

        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the shared text and file in Bob's chat", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.size() == 2;
            }
        });
        synchronized (signedIn.server.store) {
            for (im.Message m : chat.messages.values()) assertEquals(signedIn.userId, m.getSender());
            assertTrue("the file is not uploaded", signedIn.server.store.files.values().stream().anyMatch(f -> f.complete && f.size == notes.length()));
        }
        signedIn.settle();
    }

    /** The contact picker that the share bridge opens: "bob" searched, Bob's row tapped and the confirm's OK. */
    static void pickBob(ExtShareBridgeActivity bridge) throws InterruptedException {
        SignedInRule.waitFor("the picker", () -> shadowOf(bridge).peekNextStartedActivity() != null);
        Intent open = shadowOf(bridge).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), open.getComponent().getClassName());

        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, open).setup().get();
        ((EditText) picker.findViewById(R.id.searchView)).setText("bob");
        // the picker searches once the typing has paused for half a second
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView results = picker.findViewById(R.id.rv_result);
        View[] row = new View[1];
        SignedInRule.waitFor("Bob in the results", () -> {
            for (int i = 0; i < results.getChildCount(); i++) {
                if (ChatFixture.withText(results.getChildAt(i), "Bob") != null) row[0] = results.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        SignedInRule.idle();
        SignedInRule.waitFor("the confirm", () -> ShadowDialog.getLatestDialog() instanceof ContactListDialog);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok);
        assertNotNull(ok);
        ok.performClick();
    }
}
