package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelReceiptView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.Receipt;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Acknowledge a read receipt: a contact's message that asks for a receipt shows an acknowledge
 * button; a tap on it, confirmed in the warning, records this user as a reader on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadReceiptTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void acknowledgedReceiptNamesTheReader() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int asked = ChatFixture.receive(signedIn, bob, "please confirm", true);
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the receipt button", () -> ChatFixture.rows(list) == 1 && ((MessageItemModel) list.get(0)).getInnerView(ModelReceiptView.class) != null);
        ChatFixture.layOut(home);

        Rect button = ((MessageItemModel) list.get(0)).getInnerView(ModelReceiptView.class).getRect();
        long now = SystemClock.uptimeMillis();
        com.zenlenix.BaseActivity.instance = home;
        list.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
        SignedInRule.idle();
        ChatFixture.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.general_ok)).performClick();

        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the receipt on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.receipts.containsKey(asked);
            }
        });
        Receipt receipt = chat.receipts.get(asked);
        assertEquals(signedIn.userId, receipt.getAttendees(0).getUserId());
    }
}
