package com.im.chat.chatwindow.widgets.panels;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.menu.ListMenuDialog;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.zenlenix.BaseActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;

/**
 * Act on several selected messages, two jobs in one session:
 * act on several messages (in Bob's chat, "Select" in a message's menu starts the selection, a tap adds another
 * message, and "copy" puts both texts on the clipboard, in the order they were sent);
 * make a long screenshot (in Carol's chat, two messages selected, the selection bar's screenshot button opens the
 * screenshot page; "done" offers the image's actions, and "save picture" composes one tall image of the two
 * messages, saves it and closes the page);
 * delete several messages (in Dave's chat, two of three messages selected, the selection bar's delete button shows
 * the confirmation, whose "Delete" removes both from the chat and leaves the third).
 * The bar's buttons are found by their images.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The selection bar's button that shows this image, laid out on the phone-sized screen. */
    private static View barButton(View root, int image) {
        assertNotNull("no selection bar", find(root, ChatMultiSelectPanel.class));
        View button = ChatFixture.withImage(root, image);
        assertNotNull("no button with that image in the selection bar", button);
        return button;
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void selectedMessagesAreCopiedAndSavedAsOnePicture() throws Exception {
        // Act on several messages: two selected in Bob's chat, copied together.
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "first line");
        ChatFixture.received(signedIn, bob, "Bob", "second line");
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(bob, false));
        View root = home.getWindow().getDecorView();
        ChatListView list = find(root, ChatListView.class);
        SignedInRule.waitFor("both messages", () -> ChatFixture.rows(list) == 2);
        layOut(root);
        // Long-press the older message, as the row's gesture handler takes it, then "Select".
        ChatMessageCell older = list.getCell(1);
        Rect text = list.get(1).getInners().get(0).getRect();
        long now = SystemClock.uptimeMillis();
        BaseActivity.instance = home;
        older.getGestureDetector().onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, text.centerX(), text.centerY(), 0));
        SignedInRule.waitFor("the message menu", () -> ShadowDialog.getLatestDialog() instanceof ListMenuDialog);
        Dialog menu = ShadowDialog.getLatestDialog();
        layOut(menu.getWindow().getDecorView());
        withText(menu.getWindow().getDecorView(), home.getString(R.string.multiple_selection)).performClick();
        SignedInRule.idle();
        ChatMultiSelectPanel panel = find(root, ChatMultiSelectPanel.class);
        assertNotNull("no selection bar", panel);
        list.getCell(0).onModelClick();
        SignedInRule.idle();
        assertEquals(2, panel.getSelectModels().size());
        SignedInRule.tap(barButton(root, R.drawable.msg_select_copy));
        SignedInRule.idle();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first line\nsecond line", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Make a long screenshot: two of Carol's messages (Bob's chat closed first) saved as one picture.
        signedIn.settle();
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        int carol = ChatFixture.addChat(signedIn, "Carol");
        ChatFixture.received(signedIn, carol, "Carol", "first line");
        ChatFixture.received(signedIn, carol, "Carol", "second line");
        signedIn.openChat(new MessageTarget(carol, false));
        View page = home.getWindow().getDecorView();
        ChatListView hers = find(page, ChatListView.class);
        SignedInRule.waitFor("both messages", () -> ChatFixture.rows(hers) == 2);
        ChatFixture.withText(page, "");
        // Long-press the older message, as the row's gesture handler takes it, then "Select" and the newer one.
        Rect older2 = hers.get(1).getInners().get(0).getRect();
        long then = SystemClock.uptimeMillis();
        BaseActivity.instance = home;
        hers.getCell(1).getGestureDetector().onLongPress(MotionEvent.obtain(then, then, MotionEvent.ACTION_DOWN, older2.centerX(), older2.centerY(), 0));
        SignedInRule.waitFor("the message menu", () -> ShadowDialog.getLatestDialog() instanceof ListMenuDialog && ShadowDialog.getLatestDialog() != menu);
        Dialog menu2 = ShadowDialog.getLatestDialog();
        ChatFixture.withText(menu2.getWindow().getDecorView(), home.getString(R.string.multiple_selection)).performClick();
        SignedInRule.idle();
        hers.getCell(0).onModelClick();
        SignedInRule.idle();
        SignedInRule.tap(barButton(page, R.drawable.msg_screenshot));
        SignedInRule.idle();
        ChatScreenShotPanel shot = find(page, ChatScreenShotPanel.class);
        assertNotNull("no screenshot page", shot);
        ChatFixture.withText(shot, home.getString(R.string.str_done)).performClick();
        SignedInRule.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View save = ChatFixture.withText(sheet.getWindow().getDecorView(), home.getString(R.string.msg_op_save_picture));
        assertNotNull("no save button", save);
        save.performClick();
        SignedInRule.waitFor("the picture saved and the page closed", () -> find(page, ChatScreenShotPanel.class) == null);
        // one picture in the gallery that holds both messages (their snapshots are half-size)
        android.content.ContentValues picture = null;
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement insert
                : shadowOf(home.getContentResolver()).getInsertStatements()) {
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) picture = insert.getContentValues();
        }
        assertNotNull("no picture in the gallery", picture);
        assertEquals("image/jpeg", picture.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(picture.getAsInteger(MediaStore.Images.Media.HEIGHT) >= (hers.getCell(0).getHeight() + hers.getCell(1).getHeight()) / 2);
        signedIn.settle();

        // Delete several messages: two of Dave's three selected (Carol's chat closed first), deleted through the confirmation.
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        int dave = ChatFixture.addChat(signedIn, "Dave");
        ChatFixture.received(signedIn, dave, "Dave", "first line");
        ChatFixture.received(signedIn, dave, "Dave", "second line");
        ChatFixture.received(signedIn, dave, "Dave", "third line");
        signedIn.openChat(new MessageTarget(dave, false));
        View his = home.getWindow().getDecorView();
        ChatListView davesList = find(his, ChatListView.class);
        SignedInRule.waitFor("the three messages", () -> ChatFixture.rows(davesList) == 3);
        ChatFixture.withText(his, "");
        // Long-press the oldest message, then "Select" and the second one.
        Rect oldest = davesList.get(2).getInners().get(0).getRect();
        long at = SystemClock.uptimeMillis();
        BaseActivity.instance = home;
        davesList.getCell(2).getGestureDetector().onLongPress(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, oldest.centerX(), oldest.centerY(), 0));
        SignedInRule.waitFor("the message menu", () -> ShadowDialog.getLatestDialog() instanceof ListMenuDialog && ShadowDialog.getLatestDialog() != menu2);
        Dialog menu3 = ShadowDialog.getLatestDialog();
        SignedInRule.tap(ChatFixture.withText(menu3.getWindow().getDecorView(), home.getString(R.string.multiple_selection)));
        davesList.getCell(1).onModelClick();
        SignedInRule.idle();
        SignedInRule.tap(barButton(his, R.drawable.msg_select_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        View confirmation = confirm.getWindow().getDecorView();
        assertNotNull("no confirmation", ChatFixture.withText(confirmation, home.getString(R.string.msg_delete_selected_confirm)));
        SignedInRule.tap(ChatFixture.withText(confirmation, home.getString(R.string.delete)));
        assertFalse("the confirmation stays", confirm.isShowing());
        SignedInRule.waitFor("the two messages deleted", () -> ChatFixture.rows(davesList) == 1);
        for (int i = 0; i < davesList.size(); i++) {
            if (!davesList.get(i).isSecureMessage()) assertEquals("third line", davesList.get(i).getContent().getRealShowText());
        }
        signedIn.settle();
    }
}
