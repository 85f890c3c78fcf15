package com.im.chat.chatwindow.widgets.panels;

import android.view.View;
import android.view.ViewGroup;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.MessageTarget;
import com.im.contact.ContactFixture;
import com.im.main.MainActivity;
import im.notif.FocusStatusUpdatedNotif;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import stubs.server.SignedInRule;
import com.im.chat.chatwindow.ChatWindowFragment;

/**
 * The banners over a one-to-one chat, three jobs in one session:
 * see context banners, focus mode (in the open chat with a contact, Bob, no focus tip shows; once Bob turns focus
 * mode on, the server telling his contacts, the chat shows the tip with his name);
 * track scams (a stranger whom the server flags as a suspected scammer until tomorrow, Carol, gets the scam warning
 * in her chat, opened the way the app does);
 * open a contact's chat (a one-to-one chat opened the way the app does shows the add-contact / report banner only
 * when the other user is not a contact, Frank; a contact's chat, Erin's, and the user's own chat have none).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBannersTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    /** Closes the open chat page: back to the home page. */
    private void closeChat() throws InterruptedException {
        signedIn.settle();
        signedIn.home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(signedIn.home.getVFragment() instanceof ChatWindowFragment));
    }

    @Test
    public void focusTipScamWarningAndReportBanner() throws Exception {
        // See context banners, focus mode: Bob's focus mode shows the tip in his chat.
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.openChat(new MessageTarget(bob, false));
        View root = signedIn.home.getWindow().getDecorView();
        FocusModeTipView tip = find(root, FocusModeTipView.class);
        assertNotNull("no focus tip in the chat", tip);
        assertEquals(View.GONE, tip.getVisibility());
        synchronized (signedIn.server.store) {
            signedIn.server.store.focusUntil.put(bob, Long.MAX_VALUE);
        }
        signedIn.server.push(signedIn.userId, -1, 46, FocusStatusUpdatedNotif.newBuilder().setUserId(bob).setFocusUntil(Long.MAX_VALUE).build());
        SignedInRule.waitFor("the focus tip", () -> tip.getVisibility() == View.VISIBLE);
        SignedInRule.waitFor("Bob in the tip", () -> tip.getText().toString().contains("Bob"));
        signedIn.settle();

        // Track scams: a flagged stranger's chat (Bob's closed first) warns.
        closeChat();
        int carol = ContactFixture.addUser(signedIn.server, "Carol", "carol_1", "5550124");
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(carol).suspiciousUntil = System.currentTimeMillis() + 86_400_000L;
        }
        signedIn.home.openChatActivity(signedIn.userId, MainActivity.class, new MessageTarget(carol, false), true);
        List<ScamWarningView> warnings = new ArrayList<>();
        SignedInRule.waitFor("the scam warning", () -> {
            warnings.clear();
            collect(signedIn.home.getWindow().getDecorView(), warnings);
            return warnings.size() == 1 && warnings.get(0).getVisibility() == View.VISIBLE;
        });
        assertEquals(1, warnings.size());

        // Open a contact's chat: the report banner in a stranger's chat only (Carol's closed first; other users,
        // Erin a contact and Frank a stranger).
        closeChat();
        int erin = ContactFixture.addUser(signedIn.server, "Erin", "erin_1", "5550125");
        int frank = ContactFixture.addUser(signedIn.server, "Frank", "frank_1", "5550126");
        ContactFixture.befriend(signedIn, erin);
        assertEquals("the contact's chat shows the banner", View.GONE, open(erin).getVisibility());
        assertEquals("the stranger's chat has no banner", View.VISIBLE, open(frank).getVisibility());
        assertEquals("the user's own chat shows the banner", View.GONE, open(signedIn.userId).getVisibility());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<ScamWarningView> found) {
        if (view instanceof ScamWarningView) found.add((ScamWarningView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Opens the one-to-one chat with the user and returns its banner. */
    private ChatReportSpamPanel open(int peer) throws InterruptedException {
        signedIn.home.openChatActivity(signedIn.userId, MainActivity.class, new MessageTarget(peer, false), true);
        ChatReportSpamPanel[] panel = new ChatReportSpamPanel[1];
        SignedInRule.waitFor("the chat with " + peer, () -> (panel[0] = find(signedIn.home.getWindow().getDecorView(), peer)) != null);
        return panel[0];
    }

    private static ChatReportSpamPanel find(View view, int peer) {
        if (view instanceof ChatReportSpamPanel && ((ChatReportSpamPanel) view).conversation.getTargetId() == peer) {
            return (ChatReportSpamPanel) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ChatReportSpamPanel found = find(((ViewGroup) view).getChildAt(i), peer);
                if (found != null) return found;
            }
        }
        return null;
    }
}
