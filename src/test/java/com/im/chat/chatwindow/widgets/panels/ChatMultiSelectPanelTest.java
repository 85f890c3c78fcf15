package com.im.chat.chatwindow.widgets.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;

/**
 * Act on several messages: "Select" in a message's menu starts the selection, a tap adds another
 * message, and "copy" puts both texts on the clipboard, in the order they were sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMultiSelectPanelTest {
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

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void selectedMessagesAreCopiedTogether() throws Exception {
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

        // The bar's buttons: cancel, delete, report, screenshot, copy, forward.
        panel.getChildAt(4).performClick();
        SignedInRule.idle();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first line\nsecond line", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
