package com.im.chat.topbarpin;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.recent.MessageTarget;
import com.im.chat.topbarpin.ui.TopbarPinView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.chat.PinMessageReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * See and manage pinned messages at the top: a message of the user's own chat that gets pinned
 * while the chat is open (on another of their devices: the server pins it and tells this one) shows
 * in the pin bar above the chat; unpinned from the bar, it leaves the server's pins and the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class TopBarPinTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aMessagePinnedElsewhereShowsInTheBarAndIsUnpinnedFromIt() throws Exception {
        MainActivity home = signedIn.home;
        int id = sendInOwnChat(signedIn, "pin me");
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        TopbarPinView bar = find(home.getWindow().getDecorView(), TopbarPinView.class);
        assertEquals(View.GONE, bar.getVisibility());

        assertEquals(0, signedIn.server.request(signedIn.userId, 2, 186, PinMessageReq.newBuilder().setDialogId(dialog).setMessageId(id).build()));
        SignedInRule.waitFor("the pin bar", () -> bar.isShown() && shows(bar, "pin me"));

        // Unpin from the bar's row menu, confirmed: the server drops the pin and the bar hides.
        bar.findViewById(R.id.topbar_pin_item_menu_unpin).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the pin gone from the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.get(dialog).pinned.isEmpty();
            }
        });
        SignedInRule.waitFor("the bar hidden", () -> bar.getVisibility() == View.GONE);
    }

    /** Opens the user's own chat, sends this text and waits until the server has it; its id there. */
    static int sendInOwnChat(SignedInRule signedIn, String text) throws InterruptedException {
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ChatFixture.send(signedIn.home, text);
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                Store.Chat chat = signedIn.server.store.chats.get(dialog);
                return chat != null && !chat.messages.isEmpty();
            }
        });
        synchronized (signedIn.server.store) {
            return signedIn.server.store.chats.get(dialog).messages.firstKey();
        }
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

    private static boolean shows(View root, String text) {
        View laidOut = root.getRootView();
        laidOut.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        laidOut.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    private static boolean find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (find(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
