/*
 * Signs in against the stub server through SignedInRule, adds a chat with Bob via ChatFixture,
 * opens it and searches the window's view tree. The title panel must come to show Bob, and a click
 * on its HeadImageView must start UsercardActivity with Bob's id. Both recursive helpers search
 * depth-first, the root first, then children in index order.
 */
package com.im.chat.chatwindow.widgets.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.recent.MessageTarget;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Show the chat header: a contact's chat shows the contact's name in its title; a tap on the
 * picture opens the contact's card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTitlePanelTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    /**
     * Returns the first view of the given type, or null if there is none.
     */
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

    /**
     * True when some shown TextView under root has exactly this text. contentEquals compares
     * against any CharSequence, so styled text matches too, and isShown skips a view hidden by
     * itself or by any ancestor.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void titleShowsTheContactAndOpensTheirCard() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(bob, false));
        View root = home.getWindow().getDecorView();
        ChatTitlePanel title = find(root, ChatTitlePanel.class);
        assertNotNull("no title", title);
        // The name is polled with waitFor rather than checked once.
        SignedInRule.waitFor("Bob in the title", () -> shows(title, "Bob"));

        find(title, HeadImageView.class).performClick();
        // Robolectric records started intents instead of launching them. getNextStartedActivity
        // takes the next one, or null if the click started none.
        Intent card = shadowOf(home).getNextStartedActivity();
        assertNotNull("no card opened", card);
        assertEquals(UsercardActivity.class.getName(), card.getComponent().getClassName());
        // The id is read as a long extra with 0 as its default; the int bob widens for the
        // comparison.
        assertEquals(bob, card.getLongExtra("contact_id", 0));
    }
}
