package com.im.chat.chatwindow;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Read a chat's history, three jobs in one session:
 * read and scroll history (a chat with a long history, Bob's, missed on this device, opens on its newest page;
 * scrolled up, the older messages load from the server page by page);
 * read history (a tap on a contact's row in the chat list, Carol's, opens that chat, its input panel laid out, where
 * the messages that the contact sent show as rows, newest first);
 * open a combined (merged) message (a tap on the bundle that a contact, Dave, sent opens it in its own chat-like
 * window, which lists the bundled messages).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    /** Closes the open chat page: back to the home page. */
    private void closeChat() throws InterruptedException {
        signedIn.settle();
        signedIn.home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(signedIn.home.getVFragment() instanceof ChatWindowFragment));
    }

    @Test
    public void olderPagesHistoryRowsAndBundles() throws Exception {
        // Read and scroll history: Bob's long history loads page by page.
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int first = ChatFixture.received(signedIn, bob, "Bob", "message 1");
        // Bob's 149 later messages reach the server while this device is not told of them.
        assertEquals(150, ChatFixture.missed(signedIn, bob, first, 149));
        ChatFixture.open(signedIn, bob);
        ChatListView pages = ChatFixture.list(signedIn.home);
        SignedInRule.waitFor("the newest page", () -> pages.size() > 0 && pages.get(0).getId() == 150);
        int shown = pages.size();
        assertTrue("one page, not the whole history: " + shown, shown < 150);
        SignedInRule.waitFor("older pages", () -> {
            pages.scrollToPosition(pages.size() - 1);
            ChatFixture.layOut(signedIn.home);
            return pages.get(pages.size() - 1).getId() <= 2;
        });

        // Read history: Carol's chat (Bob's closed first) opened from its row shows her messages, newest first.
        closeChat();
        int carol = ChatFixture.addChat(signedIn, "Carol");
        ChatFixture.received(signedIn, carol, "Carol", "hi Alice");
        ChatFixture.received(signedIn, carol, "Carol", "are you there?");
        RecyclerView chats = ChatFixture.chatList(home);
        ChatFixture.row(chats, "Carol").findViewById(R.id.content_layout).performClick();
        SignedInRule.waitFor("the chat page", () -> home.getVFragment() instanceof ChatWindowFragment);
        assertEquals(Store.privateDialogId(signedIn.userId, carol), ((ChatWindowFragment) home.getVFragment()).getDialogId());
        ChatFixture.layOut(home);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Carol's messages, newest first", () -> ChatFixture.texts(list).equals(Arrays.asList("are you there?", "hi Alice")));
        // the whole history is shown: the chat's start, its "encrypted" title, heads it
        SignedInRule.waitFor("the chat's start", () -> list.get(list.size() - 1).isSecureMessage());

        // Open a combined message: Dave's bundle (Carol's chat closed first) opens with its messages.
        closeChat();
        int dave = ChatFixture.addChat(signedIn, "Dave");
        int combined = ChatFixture.receiveCombined(signedIn, dave, "first point", "second point");
        ChatFixture.arrived(signedIn, signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, dave)).messages.get(combined));
        ChatFixture.open(signedIn, dave);
        ChatListView bundles = ChatFixture.list(home);
        SignedInRule.waitFor("the bundle's row", () -> ChatFixture.rows(bundles) == 1 && bundles.get(0).isSuccess());
        ChatFixture.layOut(home);
        Rect bundle = bundles.get(0).getInners().get(0).getRect();
        long now = SystemClock.uptimeMillis();
        bundles.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bundle.centerX(), bundle.centerY(), 0));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CombinedMessageActivity.class.getName(), opened.getComponent().getClassName());
        CombinedMessageActivity window = Robolectric.buildActivity(CombinedMessageActivity.class, opened).setup().get();
        ChatFixture.layOut(window);
        ChatListView inner = ChatFixture.list(window);
        SignedInRule.waitFor("the bundled messages", () -> ChatFixture.texts(inner).equals(Arrays.asList("second point", "first point")));
    }
}
