package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.recent.ChatListFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Peek at a chat in a mini window: a long press on a chat's row in the list opens it as a small card
 * (MiniChatActivity) with its name, the chat itself and a menu of chat actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // the phone-sized screen that the chat list's rows are laid out on
public class MiniChatActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void longPressedChatOpensAsCardWithMenu() throws Exception {
        ChatFixture.addChat(signedIn, "Bob");
        signedIn.settle();
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        // A finger held on the middle of Bob's row, then lifted.
        View row = ChatListFixture.waitForRow(signedIn, "Bob");
        RecyclerView list = ChatListFixture.chatList(signedIn);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(MiniChatActivity.class.getName(), started.getComponent().getClassName());
        MiniChatActivity mini = Robolectric.buildActivity(MiniChatActivity.class, started).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals("Bob", ((TextView) mini.findViewById(R.id.sessionName)).getText().toString());
        RecyclerView menu = mini.findViewById(R.id.menuRecycleView);
        // Mark as unread, pin, later, mute, archive, delete; "add to folder" needs a folder.
        assertEquals(6, menu.getAdapter().getItemCount());
        ViewGroup chat = mini.findViewById(R.id.bottom_container);
        assertTrue("the chat is not shown in the card", chat.getChildCount() > 0 && chat.getChildAt(0) instanceof ChatMainView);
    }
}
