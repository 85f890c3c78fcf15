package com.im.chat.message.imMsgCenter;

import android.view.View;
import android.view.ViewGroup;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Fill history gaps: messages that reached the server without a push to this device (the dialog
 * only tells that its last message moved on) are pulled from the server and show in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryGapTest {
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

    /** The open chat's rows that show this text, laid out on a phone-sized screen. */
    private int rows(ChatListView list, String text) {
        View root = signedIn.home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int rows = 0;
        for (int i = 0; i < list.size(); i++) if (text.equals(list.get(i).getContent().getRealShowText())) rows++;
        return rows;
    }

    @Test
    public void missedMessagesArePulledWhenTheChatOpens() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int first = ChatFixture.received(signedIn, bob, "Bob", "again");
        // Bob sends the same text twice more; this device is not told of either message.
        ChatFixture.missed(signedIn, bob, first, 2);

        signedIn.openChat(new MessageTarget(bob, false));
        ChatListView list = list(signedIn.home.getWindow().getDecorView());
        SignedInRule.waitFor("Bob's three messages", () -> rows(list, "again") == 3);
    }
}
