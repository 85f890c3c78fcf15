package com.im.user.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.im.chat.recent.folder.FolderMainFragment;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * A new user signs up as the screens lead (SignedInRule): the account is created on the server,
 * this device is signed in to it, and the home page shows the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void newUserSignsUpAndReachesTheChatList() {
        assertEquals(1, account.server.store.accounts.size());
        assertEquals("Alice", account.server.store.accounts.get(account.userId).name);
        assertTrue(UserAccountManager2.getInstance().isSessionLoggedIn());
        boolean chatList = false;
        for (Fragment fragment : account.home.getSupportFragmentManager().getFragments()) {
            chatList |= fragment instanceof FolderMainFragment && fragment.isResumed();
        }
        assertTrue("the chat list is not shown", chatList);
    }
}
