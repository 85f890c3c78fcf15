package app.history;

import static org.junit.Assert.assertNotSame;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.im.main.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Restore open pages: the chat open on the home page is kept in the history; when a night-mode
 * switch recreates the home page, the new one opens that chat again.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryStackManagerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void openChatComesBackAfterNightModeRecreate() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        MainActivity before = signedIn.home;
        signedIn.openChat(new MessageTarget(bob, false));
        HistoryStackManager history = HistoryStackManager.getHistoryManager(signedIn.userId);
        SignedInRule.waitFor("the chat in the history", () -> dialogId.equals(history.getOpenCurrentDialog()));

        // as the appearance settings do when night mode changes
        MyApplication.nightModeChanged = true;
        MainActivity after = signedIn.recreateHome();
        assertNotSame(before, after);
        SignedInRule.waitFor("Bob's chat open again", () -> after.getVFragment() instanceof ChatWindowFragment
                && dialogId.equals(((ChatWindowFragment) after.getVFragment()).getDialogId()));
        signedIn.settle();
    }
}
