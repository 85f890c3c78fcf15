package com.im.chat.chatwindow;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.menu.BlurMenuDialog;
import com.im.chat.chatwindow.list.menu.TextSelectionHelper;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.main.MainActivity;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;
import java.util.Arrays;
import org.robolectric.shadows.ShadowDialog;

/**
 * A contact's message's long-press menu, three jobs in one session in the chat with Bob:
 * act on a message (the menu offers reply, copy, delete and pin; "copy" puts the message's text on the clipboard);
 * select text, copy (a long press on a word of the message shown in the menu selects that word and offers copy,
 * forward and translate; "copy" puts just that word on the clipboard);
 * react with emoji (a tap on an emoji of the menu's reaction bar sends the reaction to the server, and the message
 * shows it as a chip).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a touch falls on a character
public class ReceivedMessageMenuTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void menuCopiesSelectsAWordAndReacts() throws Exception {
        // Act on a message: the menu's actions, and "copy".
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

        // Select text, copy: the same message (the chat is open with it already), a long-pressed word copied.
        ChatFixture.layOut(home);
        View shownMenu = ChatFixture.longPress(list, 0).getWindow().getDecorView();
        shownMenu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shownMenu.layout(0, 0, 1080, 1920);
        // The message as the menu shows it; a long press on "4711" (its 14th character), where the cell draws it.
        View shown = find(shownMenu, BlurMenuDialog.CenterProxy.class);
        ChatMessageCell cell = list.getCell(0);
        ModelTextView text = list.get(0).getInnerView(ModelTextView.class);
        Layout layout = text.getDisplayLayout();
        float x = cell.getLeftOffset() + BaseLayout.getDp8() + layout.getPrimaryHorizontal(13);
        float y = text.offsetY() + text.getRenderer(text.getLayoutMode()).paddingTop(text, text.getLayoutMode()) + layout.getLineBaseline(0) - 2;
        long now = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        SignedInRule.idle();
        View selector = find(shownMenu, TextSelectionHelper.TextSelectorMenu.class);
        assertNotNull("no selection menu", selector);
        ChatFixture.withText(selector, home.getString(R.string.copy_has_blank)).performClick();
        SignedInRule.idle();
        assertEquals("4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // React with emoji: Bob's next message, the chat opened again from the home page (the menu closed first).
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) ShadowDialog.getLatestDialog().dismiss();
        SignedInRule.idle();
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        int id = ChatFixture.received(signedIn, bob, "Bob", "like me");
        ChatFixture.open(signedIn, bob);
        ChatListView again = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(again).equals(Arrays.asList("like me", "the code is 4711")));
        ChatFixture.layOut(home);
        Dialog reactions = ChatFixture.longPress(again, 0);
        View thumb = ChatFixture.withText(reactions.getWindow().getDecorView(), "\uD83D\uDC4D");
        // Laid out at screen size, the reaction bar takes room, so a finger can tap its emoji.
        assertTrue("the reaction bar has no height", ((View) thumb.getParent()).getHeight() > 0);
        thumb.performClick();
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the reaction on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.reactions.containsKey(id);
            }
        });
        Map<String, List<Integer>> given = chat.reactions.get(id);
        assertEquals(Collections.singletonList(signedIn.userId), given.get("\uD83D\uDC4D"));
        SignedInRule.waitFor("the chip on the message", () -> {
            MessageItemModel row = again.get(0);
            return row.getReactionView() != null && !row.getReactionView().hasNoReactions();
        });
    }
}
