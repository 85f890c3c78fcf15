package com.im.chat.chatwindow.widgets.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.menu.ListMenuDialog;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.zenlenix.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Make a long screenshot: two messages selected, the selection bar's screenshot button opens the
 * screenshot page; "done" offers the image's actions, and "save picture" composes one tall image of
 * the two messages, saves it and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenShotPanelTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void selectedMessagesAreSavedAsOnePicture() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "first line");
        ChatFixture.received(signedIn, bob, "Bob", "second line");
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(bob, false));
        View root = home.getWindow().getDecorView();
        ChatListView list = find(root, ChatListView.class);
        SignedInRule.waitFor("both messages", () -> ChatFixture.rows(list) == 2);
        ChatFixture.withText(root, "");

        // Long-press the older message, as the row's gesture handler takes it, then "Select" and the newer one.
        Rect text = list.get(1).getInners().get(0).getRect();
        long now = SystemClock.uptimeMillis();
        BaseActivity.instance = home;
        list.getCell(1).getGestureDetector().onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, text.centerX(), text.centerY(), 0));
        SignedInRule.waitFor("the message menu", () -> ShadowDialog.getLatestDialog() instanceof ListMenuDialog);
        Dialog menu = ShadowDialog.getLatestDialog();
        ChatFixture.withText(menu.getWindow().getDecorView(), home.getString(R.string.multiple_selection)).performClick();
        SignedInRule.idle();
        list.getCell(0).onModelClick();
        SignedInRule.idle();

        // The bar's buttons: cancel, delete, report, screenshot, copy, forward.
        find(root, ChatMultiSelectPanel.class).getChildAt(3).performClick();
        SignedInRule.idle();
        ChatScreenShotPanel shot = find(root, ChatScreenShotPanel.class);
        assertNotNull("no screenshot page", shot);
        ChatFixture.withText(shot, home.getString(R.string.str_done)).performClick();
        SignedInRule.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View save = ChatFixture.withText(sheet.getWindow().getDecorView(), home.getString(R.string.msg_op_save_picture));
        assertNotNull("no save button", save);
        save.performClick();

        SignedInRule.waitFor("the picture saved and the page closed", () -> find(root, ChatScreenShotPanel.class) == null);
        // one picture in the gallery that holds both messages (their snapshots are half-size)
        android.content.ContentValues picture = null;
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement insert
                : shadowOf(home.getContentResolver()).getInsertStatements()) {
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) picture = insert.getContentValues();
        }
        assertNotNull("no picture in the gallery", picture);
        assertEquals("image/jpeg", picture.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(picture.getAsInteger(MediaStore.Images.Media.HEIGHT) >= (list.getCell(0).getHeight() + list.getCell(1).getHeight()) / 2);
        signedIn.settle();
    }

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
}
