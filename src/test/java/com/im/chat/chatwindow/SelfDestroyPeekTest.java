package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelSelfDestroyView;
import com.im.chat.recent.ConversationRouter;
import com.lorrotor.ui.fits.FitsMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import im.content.Content;
import im.content.Text;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * See self-destruct messages: peeking at a chat in the mini window, an unread timed message shows as
 * the self-destruct notice, not its text (peeking does not read it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfDestroyPeekTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void peekedTimedMessageShowsTheNotice() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.receive(signedIn, bob, Content.newBuilder().setText(Text.newBuilder().setText("burn after reading")).build(), m -> m.setTtl(10));
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        SignedInRule.waitFor("the chat in the list", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, true) != null);

        // The home page laid out on a screen whose snapshot fits the drawing cache.
        View decor = signedIn.home.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        MiniChatActivity.openChatFromView(signedIn.userId, signedIn.home, dialogId, null, FitsMode.SCALE_MIN, null, MiniChatActivity.MenuType.NORMAL);
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(MiniChatActivity.class.getName(), started.getComponent().getClassName());
        MiniChatActivity mini = Robolectric.buildActivity(MiniChatActivity.class, started).setup().get();
        ChatListView list = ChatFixture.list(mini);
        SignedInRule.waitFor("the timed message", () -> {
            View root = mini.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return list.size() > 0 && list.getCell(0) != null && list.get(0).getContent().getTtl() > 0;
        });
        assertNotNull("no self-destruct notice", list.get(0).getInnerView(ModelSelfDestroyView.class));
    }
}
