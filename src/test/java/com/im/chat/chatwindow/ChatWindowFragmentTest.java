package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Open a chat: the home page opens the signed-in user's own chat (BaseUI.openChatActivity, as the
 * app's links and profiles do); the chat page slides in as a ChatWindowFragment with its title,
 * message list and input.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowFragmentTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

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
    public void ownChatOpensWithTitleListAndInput() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        SignedInRule.idle();

        ChatWindowFragment chat = (ChatWindowFragment) home.getVFragment();
        assertEquals("C-" + signedIn.userId + "-" + signedIn.userId, chat.getDialogId());
        View page = home.getWindow().getDecorView();
        assertTrue("no title", shows(page, home.getString(R.string.my_storage)));
        assertNotNull("no message list", find(page, ChatListView.class));
        InputPanelEditText input = home.findViewById(R.id.edit);
        assertNotNull("no input", input);

        // Typed text brings up the send button.
        input.setText("hello");
        SignedInRule.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.send_layout).getVisibility());
    }
}
