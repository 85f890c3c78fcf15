package com.im.chat.chatwindow;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelSelfDestroyView;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.recent.ChatListFixture;
import com.im.chat.recent.ConversationRouter;
import com.lorrotor.ui.fits.FitsMode;
import im.content.Content;
import im.content.Text;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Peek at a chat in the mini window, two jobs in one session:
 * peek at a chat (a long press on a chat's row in the list, Bob's, opens it as a small card, MiniChatActivity, with
 * its name, the chat itself and a menu of chat actions; the finger lifted after the long press opens only the card,
 * not Bob's chat as well);
 * see self-destruct messages (peeking at Carol's chat, an unread timed message shows as the self-destruct notice,
 * not its text: peeking does not read it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // the phone-sized screen that the chat list's rows are laid out on
public class MiniChatPeekTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void longPressedChatOpensAsCardAndTimedMessageShowsTheNotice() throws Exception {
        // Peek at a chat: Bob's row long-pressed opens the card with its menu.
        ChatFixture.addChat(signedIn, "Bob");
        signedIn.settle();
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        // A finger held on the middle of Bob's row, then lifted (past the app's 500 ms wall-clock tap throttle, so that a
        // tap on release would count); a press that the app dropped as a double tap is made again.
        View row = ChatListFixture.waitForRow(signedIn, "Bob");
        RecyclerView list = ChatListFixture.chatList(signedIn);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        Runnable press = () -> {
            long down = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            LockSupport.parkNanos(510_000_000L);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        };
        press.run();
        SignedInRule.tapUntil(press, () -> shadowOf(signedIn.home).peekNextStartedActivity() != null);
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(MiniChatActivity.class.getName(), started.getComponent().getClassName());
        signedIn.settle();
        assertFalse("lifting the finger opened Bob's chat too", signedIn.home.getVFragment() instanceof ChatWindowFragment);
        MiniChatActivity mini = Robolectric.buildActivity(MiniChatActivity.class, started).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Bob", ((TextView) mini.findViewById(R.id.sessionName)).getText().toString());
        RecyclerView menu = mini.findViewById(R.id.menuRecycleView);
        // Mark as unread, pin, later, mute, archive, delete; "add to folder" needs a folder.
        assertEquals(6, menu.getAdapter().getItemCount());
        ViewGroup chat = mini.findViewById(R.id.bottom_container);
        assertTrue("the chat is not shown in the card", chat.getChildCount() > 0 && chat.getChildAt(0) instanceof ChatMainView);

        // See self-destruct messages: Carol's timed message peeked at (Bob's card closed first) shows the notice.
        mini.finish();
        signedIn.settle();
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        int carol = ChatFixture.addChat(signedIn, "Carol");
        ChatFixture.receive(signedIn, carol, Content.newBuilder().setText(Text.newBuilder().setText("burn after reading")).build(), m -> m.setTtl(10));
        String dialogId = Store.privateDialogId(signedIn.userId, carol);
        SignedInRule.waitFor("the chat in the list", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, true) != null);
        // The home page laid out on a screen whose snapshot fits the drawing cache.
        View decor = signedIn.home.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        MiniChatActivity.openChatFromView(signedIn.userId, signedIn.home, dialogId, null, FitsMode.SCALE_MIN, null, MiniChatActivity.MenuType.NORMAL);
        Intent peek = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(MiniChatActivity.class.getName(), peek.getComponent().getClassName());
        MiniChatActivity card = Robolectric.buildActivity(MiniChatActivity.class, peek).setup().get();
        ChatListView timed = ChatFixture.list(card);
        SignedInRule.waitFor("the timed message", () -> {
            View root = card.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return timed.size() > 0 && timed.getCell(0) != null && timed.get(0).getContent().getTtl() > 0;
        });
        assertNotNull("no self-destruct notice", timed.get(0).getInnerView(ModelSelfDestroyView.class));
    }
}
