package com.im.setting.dataManager.syncmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.setting.dataManager.SettingDataManagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Sync message history to this device: two of Bob's messages reached the server without a push to this
 * device; the data page's chat-history row opens the sync page, which counts them; its start has the server
 * export them, downloads and decrypts the file, and the messages then stand in Bob's chat here.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate
public class SyncMsgHistoryTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void missedMessagesAreDownloadedIntoTheChat() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        int first = ChatFixture.received(signedIn, bob, "Bob", "history");
        // Bob sends the same text twice more; this device is not told of either message.
        ChatFixture.missed(signedIn, bob, first, 2);
        signedIn.settle();
        ImMessageCache messages = ImMessageCache.getInstance(signedIn.userId);
        assertNull(messages.getMsgByServerIdOrDb(dialogId, 2));

        SettingDataManagerActivity data = Robolectric.buildActivity(SettingDataManagerActivity.class, new Intent(signedIn.home, SettingDataManagerActivity.class)).setup().get();
        data.findViewById(R.id.ll_chat_record).performClick();
        Intent open = shadowOf(data).getNextStartedActivity();
        assertEquals(SyncMsgActivity.class.getName(), open.getComponent().getClassName());
        SyncMsgActivity page = Robolectric.buildActivity(SyncMsgActivity.class, open).setup().get();
        TextView start = page.findViewById(R.id.right_green_action);
        TextView count = page.findViewById(R.id.encrypted_msg_quantity_count);
        SignedInRule.waitFor("the two missed messages counted", () -> "2".contentEquals(count.getText()) && start.getVisibility() == View.VISIBLE);
        start.performClick();
        TextView done = page.findViewById(R.id.left_blank_action);
        SignedInRule.waitFor("the sync finished", () -> page.getString(R.string.setting_sync_msg_sync_ok).contentEquals(done.getText()));
        // The decrypted messages move into Bob's chat on the loader's thread.
        SignedInRule.waitFor("messages 2 and 3 in Bob's chat", () -> messages.getMsgByServerIdOrDb(dialogId, 2) != null && messages.getMsgByServerIdOrDb(dialogId, 3) != null);
        assertEquals("history", messages.getMsgByServerIdOrDb(dialogId, 3).getRealShowText());
    }
}
