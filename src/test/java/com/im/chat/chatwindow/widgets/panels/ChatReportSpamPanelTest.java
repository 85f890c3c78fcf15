package com.im.chat.chatwindow.widgets.panels;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.im.chat.recent.MessageTarget;
import com.im.contact.ContactFixture;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Open a contact's chat: a one-to-one chat opened the way the app does shows the add-contact /
 * report banner only when the other user is not a contact (Carol); a contact's chat (Bob) and the
 * user's own chat have none.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReportSpamPanelTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void bannerShowsInStrangersChatOnly() throws Exception {
        int bob = ContactFixture.addUser(signedIn.server, "Bob", "bob_1", "5550123");
        int carol = ContactFixture.addUser(signedIn.server, "Carol", "carol_1", "5550124");
        ContactFixture.befriend(signedIn, bob);

        assertEquals("the contact's chat shows the banner", View.GONE, open(bob).getVisibility());
        assertEquals("the stranger's chat has no banner", View.VISIBLE, open(carol).getVisibility());
        assertEquals("the user's own chat shows the banner", View.GONE, open(signedIn.userId).getVisibility());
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
