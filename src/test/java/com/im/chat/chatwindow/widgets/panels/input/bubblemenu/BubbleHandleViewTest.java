package com.im.chat.chatwindow.widgets.panels.input.bubblemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.lorrotor.utilities.NoNativeBlur;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.Message;
import stubs.server.SignedInRule;

/**
 * Use the bubble overlay: a long press on Send shows the typed text over the page with the send
 * options; "send without sound" sends it muted and closes the overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoNativeBlur.class)
public class BubbleHandleViewTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void longPressOnSendSendsWithoutSound() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("quietly");
        SignedInRule.idle();
        assertTrue(home.findViewById(R.id.send_shadow).performLongClick());
        SignedInRule.idle();

        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay instanceof BubbleMenuWindow.BubbleMenuDialog);
        overlay.findViewById(R.id.mute_layout).performClick();
        SignedInRule.idle();
        assertTrue(!overlay.isShowing());

        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });
        Message sent = signedIn.server.store.chats.get(dialog).messages.firstEntry().getValue();
        assertEquals(signedIn.userId, sent.getSender());
        assertTrue(sent.getMute());
    }
}
