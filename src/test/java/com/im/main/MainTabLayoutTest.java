package com.im.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Show the home screen with three tabs: a tap on Contacts or Settings in the bottom bar turns the
 * home page to that page, a tap on Chats back to the chat list; the Chats tab shows the unread count
 * of a contact's new message.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabLayoutTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void tabsTurnThePagesAndChatsShowsTheUnreadCount() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "hi Alice");
        signedIn.settle();
        ViewPager pages = home.findViewById(R.id.vp_main);
        View chats = home.findViewById(R.id.nv_menu_session);
        TextView badge = chats.findViewById(R.id.tv_pop);
        SignedInRule.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));

        tap(home.findViewById(R.id.nv_menu_contacts));
        SignedInRule.waitFor("the contacts page", () -> pages.getCurrentItem() == 1);
        assertEquals(true, home.findViewById(R.id.nv_menu_contacts).isSelected());
        tap(home.findViewById(R.id.nv_menu_settings));
        SignedInRule.waitFor("the settings page", () -> pages.getCurrentItem() == 2);
        tap(chats);
        SignedInRule.waitFor("the chat list", () -> pages.getCurrentItem() == 0);
        assertEquals(true, chats.isSelected());
    }

    /** One tap: the bar waits a moment for a second tap before it takes a single one. */
    private static void tap(View tab) throws InterruptedException {
        tab.performClick();
        SignedInRule.waitFor("the tap taken", () -> {
            SignedInRule.idle();
            return !((MainTabLayout) tab.getParent()).handler.hasMessages(1);
        });
    }
}
