package com.im.chat.topbarpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.pinMsg.blacklist.PinBlackManager;
import com.im.chat.topbarpin.ui.TopbarPinView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import im.SharedPreference;
import im.chat.PinMessageReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Hide pins on this account: "never show" on a pin in the bar hides it for this account while it
 * stays pinned on the server; the hidden pin is kept for the chat and synced to the account's
 * settings on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PinNeverShowTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aPinNeverShownLeavesTheBarAndIsSynced() throws Exception {
        MainActivity home = signedIn.home;
        int id = TopBarPinTest.sendInOwnChat(signedIn, "hide me");
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        assertEquals(0, signedIn.server.request(signedIn.userId, 2, 186, PinMessageReq.newBuilder().setDialogId(dialog).setMessageId(id).build()));
        TopbarPinView bar = ChatFixture.find(home.getWindow().getDecorView(), TopbarPinView.class);
        SignedInRule.waitFor("the pin bar", () -> bar.isShown() && ChatFixture.withText(bar.getRootView(), "hide me") != null);

        bar.findViewById(R.id.topbar_pin_item_menu_never_show).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the bar hidden", () -> bar.getVisibility() == View.GONE);
        SignedInRule.waitFor("the hidden pin on the server", () -> {
            synchronized (signedIn.server.store) {
                SharedPreference pref = signedIn.server.store.account(signedIn.userId).prefs
                        .get(SharedPreference.Type.DISMISSED_PIN_MESSAGE_VALUE + "/pinMessage_blacklist_" + dialog);
                return pref != null && pref.getValue().contains(String.valueOf(id));
            }
        });
        synchronized (signedIn.server.store) {
            assertEquals(Collections.singletonList(id), signedIn.server.store.chats.get(dialog).pinned);
        }
        assertTrue(PinBlackManager.getInstance(signedIn.userId).getDialogBlackPinListSync(dialog).contains((long) id));
    }
}
