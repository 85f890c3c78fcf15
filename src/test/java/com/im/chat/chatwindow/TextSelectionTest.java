package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
import com.im.chat.chatwindow.list.menu.BlurMenuDialog;
import com.im.chat.chatwindow.list.menu.TextSelectionHelper;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;

import stubs.server.SignedInRule;

/**
 * Select text, copy: in a message's long-press menu, a long press on a word of the shown message
 * selects that word and offers copy, forward and translate; "copy" puts just that word on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a touch falls on a character
public class TextSelectionTest {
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
    public void aLongPressedWordIsSelectedAndCopied() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "the code is 4711");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Collections.singletonList("the code is 4711")));
        ChatFixture.layOut(home);
        View menu = ChatFixture.longPress(list, 0).getWindow().getDecorView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);

        // The message as the menu shows it; a long press on "4711" (its 14th character), where the cell draws it.
        View shown = find(menu, BlurMenuDialog.CenterProxy.class);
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

        View selector = find(menu, TextSelectionHelper.TextSelectorMenu.class);
        assertNotNull("no selection menu", selector);
        ChatFixture.withText(selector, home.getString(R.string.copy_has_blank)).performClick();
        SignedInRule.idle();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
