package com.im.chat.message.ttl;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.chat.ConfirmMessageReq;
import im.chat.UpdateSelfDestructTimeReq;
import im.content.Content;
import im.content.Text;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Self-destructing messages go from both sides once read: with the chat's timer at 10 s (set by the
 * peer), the peer's message stamped with it shows in the open chat and goes when its time is up; the
 * user's own message goes once the peer has read it (the server tells the sender, push 63).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDestructReadTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static ChatListView list(View root) {
        if (root instanceof ChatListView) return (ChatListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ChatListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The open chat's message rows (not its "encrypted" title), laid out on a phone-sized screen. */
    private int rows(ChatListView list) {
        View root = signedIn.home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int rows = 0;
        for (int i = 0; i < list.size(); i++) if (!list.get(i).isSecureMessage()) rows++;
        return rows;
    }

    @Test
    public void timedMessagesGoOnceRead() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        assertEquals(0, signedIn.server.request(bob, 1, 183, UpdateSelfDestructTimeReq.newBuilder().setDialogId(dialogId).setTime(10).build()));
        SignedInRule.waitFor("the chat's timer", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, false).getTtlTime() == 10);
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(bob, false));
        ChatListView list = list(home.getWindow().getDecorView());

        // Bob's message, stamped with the chat's timer: it shows, is read in the open chat and goes.
        Content boo = Content.newBuilder().setText(Text.newBuilder().setText("boo")).build();
        ChatFixture.receive(signedIn, bob, boo, m -> m.setTtl(10));
        SignedInRule.waitFor("Bob's row", () -> rows(list) == 1 && "boo".equals(list.get(0).getContent().getRealShowText()));
        SignedInRule.waitFor("Bob's row gone", () -> rows(list) == 0);

        // The user's own message goes once Bob has read it.
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("secret");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the sent row", () -> rows(list) == 1 && list.get(0).isSuccess());
        int sent;
        synchronized (signedIn.server.store) {
            sent = signedIn.server.store.chats.get(dialogId).messages.lastKey();
        }
        assertEquals(0, signedIn.server.request(bob, 1, 74, ConfirmMessageReq.newBuilder().setDialogId(dialogId).setMessageId(sent).build()));
        SignedInRule.waitFor("the sent row gone", () -> rows(list) == 0);
    }
}
