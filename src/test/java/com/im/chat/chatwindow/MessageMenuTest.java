package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.SignedInRule;

/**
 * Act on a message: a long press on a contact's message opens its menu with reply, copy, delete
 * and pin; "copy" puts the message's text on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void longPressOffersActionsAndCopies() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "the code is 4711");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Collections.singletonList("the code is 4711")));
        ChatFixture.layOut(home);

        Dialog menu = ChatFixture.longPress(list, 0);
        View root = menu.getWindow().getDecorView();
        for (int item : new int[]{R.string.msg_op_reply, R.string.delete_has_blank, R.string.action_msg_pin}) {
            assertNotNull(home.getString(item), ChatFixture.withText(root, home.getString(item)));
        }
        ChatFixture.withText(root, home.getString(R.string.copy_has_blank)).performClick();
        SignedInRule.idle();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("the code is 4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
