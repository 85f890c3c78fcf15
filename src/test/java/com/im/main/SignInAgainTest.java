package com.im.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.chat.recent.folder.FolderMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * A sign-in that ends on a home page already shown (an account added, a password set) routes it again:
 * the pager is rebuilt and its chats page refreshed, the page that the pager shows (the refresh went to
 * a page that the pager never showed, and failed).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAgainTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void theShownChatsPageIsRefreshed() throws Exception {
        signedIn.settle();
        MainActivity.startMainAfterLogin(signedIn.home);
        for (Intent next; (next = shadowOf(signedIn.home).getNextStartedActivity()) != null; ) {
            if ("fromLogin".equals(next.getStringExtra("skip_type"))) signedIn.newIntent(next);
        }
        signedIn.settle();
        assertTrue(signedIn.home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FolderMainFragment && f.isResumed()));
    }
}
