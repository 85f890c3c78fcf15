package com.im.chat.chatwindow;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelReceiptView;
import com.im.chat.chatwindow.list.modelview.ModelStickerView;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.widgets.span.LinkClickSpan;
import com.im.chat.chatwindow.widgets.span.PhoneSpan;
import com.im.chat.session.extension.StickerAttachment;
import com.im.main.MainActivity;
import im.Receipt;
import im.content.Content;
import im.content.FileThumb;
import im.content.Sticker;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * What a contact's message carries, three jobs in one session:
 * a received sticker (a sticker from a contact, Bob, shows in the chat as a sticker row whose attachment names the
 * sticker's server file and pack);
 * acknowledge a read receipt (a contact's message that asks for a receipt, Carol's, shows an acknowledge button; a
 * tap on it, confirmed in the warning, records this user as a reader on the server);
 * tap links and phone numbers (a long press on a link in a message opens the link sheet, whose copy puts the link on
 * the clipboard; on a phone number the sheet's call opens the dialer with it; a long press on a link in a long message
 * sent in a chat opened at an unread message opens the sheet too).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMessageContentTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void stickerReceiptAndLinks() throws Exception {
        // A received sticker shows as a sticker row.
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.arrived(signedIn, ChatFixture.receive(signedIn, bob, Content.newBuilder().setSticker(Sticker.newBuilder().setPid(7001).setShortcut("😺").setWidth(256).setHeight(256)
                .setStickerFile(ChatFixture.file("cat1", "cat1.webp")).setThumb(FileThumb.newBuilder().setThumbFile(ChatFixture.file("cat1t", "t.webp")))).build(), b -> b));
        ChatFixture.open(signedIn, bob);
        signedIn.settle();
        ChatListView list = ChatFixture.list(signedIn.home);
        StickerAttachment[] shown = {null};
        SignedInRule.waitFor("the sticker row", () -> {
            ChatFixture.layOut(signedIn.home);
            for (int i = 0; i < list.size(); i++) {
                ModelStickerView sticker = list.get(i).getInnerView(ModelStickerView.class);
                if (sticker != null && sticker.getAttachment3() != null) shown[0] = sticker.getAttachment3();
            }
            return shown[0] != null;
        });
        assertEquals("cat1", shown[0].getFileId());
        assertEquals(7001, shown[0].getPid());
        assertEquals("😺", shown[0].getShortcut());

        // Acknowledge a read receipt: Carol's message (Bob's chat closed first) asks for one.
        MainActivity home = signedIn.home;
        signedIn.settle();
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        int carol = ChatFixture.addChat(signedIn, "Carol");
        int asked = ChatFixture.receive(signedIn, carol, "please confirm", true);
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, carol));
        ChatFixture.arrived(signedIn, chat.messages.get(asked));
        ChatFixture.open(signedIn, carol);
        ChatListView hers = ChatFixture.list(home);
        SignedInRule.waitFor("the receipt button", () -> ChatFixture.rows(hers) == 1 && ((MessageItemModel) hers.get(0)).getInnerView(ModelReceiptView.class) != null);
        ChatFixture.layOut(home);
        Rect button = ((MessageItemModel) hers.get(0)).getInnerView(ModelReceiptView.class).getRect();
        long now = SystemClock.uptimeMillis();
        com.zenlenix.BaseActivity.instance = home;
        hers.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
        SignedInRule.idle();
        ChatFixture.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.general_ok)).performClick();
        SignedInRule.waitFor("the receipt on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.receipts.containsKey(asked);
            }
        });
        Receipt receipt = chat.receipts.get(asked);
        assertEquals(signedIn.userId, receipt.getAttendees(0).getUserId());

        // Tap links and phone numbers: a message's link copied, its number dialled (screens started before set aside).
        signedIn.settle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        TextView message = new TextView(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(message);
        assertTrue(new LinkClickSpan(signedIn.userId, "https://example.org/page", false).onLongClick(message));
        SignedInRule.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LinkActionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        new PhoneSpan(signedIn.userId, "Bob", "5550123").onLongClick(message);
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550123", dial.getDataString());

        // A link in a long message (over 1228 characters) sent in Carol's chat, opened at her unread message: a long
        // press on the link where the cell draws it.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) ShadowDialog.getLatestDialog().dismiss();
        SignedInRule.idle();
        StringBuilder news = new StringBuilder();
        for (int day = 1; news.length() < 1300; day++) news.append("day ").append(day).append(": all the news from our trip\n");
        int at = news.length();
        String url = "https://example.org/trip";
        news.append(url);
        ChatFixture.send(home, news.toString());
        SignedInRule.waitFor("the long message's row", () -> {
            ChatFixture.layOut(home);
            return longMessage(hers) >= 0 && hers.getCell(longMessage(hers)) != null;
        });
        signedIn.settle();
        ChatFixture.layOut(home);
        int row = longMessage(hers);
        ModelTextView text = hers.get(row).getInnerView(ModelTextView.class);
        Layout layout = text.getDisplayLayout();
        int line = layout.getLineForOffset(at + 2);
        float x = text.getTextDrawOffsetX() + layout.getPrimaryHorizontal(at + 2);
        float y = text.offsetY() + text.getRenderer(text.getLayoutMode()).paddingTop(text, text.getLayoutMode()) + layout.getLineBaseline(line) - 2;
        now = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        hers.getCell(row).getGestureDetector().onDown(press);
        hers.getCell(row).getGestureDetector().onLongPress(press);
        SignedInRule.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LinkActionDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy).performClick();
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The row of the open chat's long text message, or -1. */
    private static int longMessage(ChatListView list) {
        for (int i = 0; i < list.size(); i++) {
            ModelTextView text = list.get(i).getInnerView(ModelTextView.class);
            if (text != null && text.getDisplayLayout() != null && text.getDisplayLayout().getText().length() > 1228) return i;
        }
        return -1;
    }
}
