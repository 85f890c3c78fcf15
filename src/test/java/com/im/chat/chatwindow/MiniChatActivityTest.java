package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.lorrotor.ui.fits.FitsMode;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SignedInRule;

/**
 * Peek at a chat in a mini window: a long-press on a chat in the list opens it as a small card
 * (MiniChatActivity.openChatFromView) with its name, the chat itself and a menu of chat actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniChatActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void longPressedChatOpensAsCardWithMenu() throws Exception {
        AtomicReference<Conversation> own = new AtomicReference<>();
        ConversationRouter.getInstance(signedIn.userId).filterConversations(new MessageTarget(signedIn.userId, false), true, (c, code) -> own.set(c));
        SignedInRule.waitFor("the own chat", () -> own.get() != null);
        String dialogId = own.get().getNormalizedDialogId();
        SignedInRule.waitFor("the chat in the list", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, true) != null);

        // The home page as the user sees it, laid out on the screen.
        android.view.View decor = signedIn.home.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(470, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        MiniChatActivity.openChatFromView(signedIn.userId, signedIn.home, dialogId, null, FitsMode.SCALE_MIN, null, MiniChatActivity.MenuType.NORMAL);
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(MiniChatActivity.class.getName(), started.getComponent().getClassName());
        MiniChatActivity mini = Robolectric.buildActivity(MiniChatActivity.class, started).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(mini.getString(R.string.saved_messages), ((TextView) mini.findViewById(R.id.sessionName)).getText().toString());
        RecyclerView menu = mini.findViewById(R.id.menuRecycleView);
        // Pin, later, mute, archive, delete; "add to folder" needs a folder and "mark read" an
        // unread message.
        assertEquals(5, menu.getAdapter().getItemCount());
        ViewGroup chat = mini.findViewById(R.id.bottom_container);
        assertTrue("the chat is not shown in the card", chat.getChildCount() > 0 && chat.getChildAt(0) instanceof ChatMainView);
    }
}
