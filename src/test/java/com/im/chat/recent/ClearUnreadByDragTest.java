package com.im.chat.recent;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.bubble.DragFrameLayout;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Clear unread by dragging the badge: a chat with an unread message shows the unread badge; the badge
 * dragged far away and let go bursts, and the chat is read here and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearUnreadByDragTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void draggingTheBadgeAwayMarksTheChatRead() throws Exception {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        int bob = ChatFixture.addChat(user, "Bob");
        int message = ChatFixture.receive(user, bob, "Hello");
        SignedInRule.waitFor("the unread badge", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = ChatListFixture.row(ChatListFixture.chatList(user), "Bob");
            return row != null && row.findViewById(R.id.unread_number_tip).getVisibility() == View.VISIBLE;
        });

        View badge = ChatListFixture.row(ChatListFixture.chatList(user), "Bob").findViewById(R.id.unread_number_tip);
        DragFrameLayout layer = badge.getRootView().findViewById(R.id.drag_bubble_Layout);
        long now = SystemClock.uptimeMillis();
        badge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSame("the badge is dragged", badge, layer.getDragView());
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 1500, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 1500, 0));

        Store.Chat chat = user.server.store.chats.get(Store.privateDialogId(user.userId, bob));
        SignedInRule.waitFor("the chat read on the server", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            synchronized (user.server.store) {
                return chat.seat(user.userId).maxRead >= message;
            }
        });
        SignedInRule.waitFor("the badge gone", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ChatListFixture.row(ChatListFixture.chatList(user), "Bob").findViewById(R.id.unread_number_tip).getVisibility() != View.VISIBLE;
        });
    }
}
