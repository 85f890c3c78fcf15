package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.Message;
import im.chat.SendMessageReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Open a message's discussion thread: a sent group message shows "Comment" below it; tapping it
 * opens the thread, where a typed comment goes to the server under that message, shows in the
 * thread and counts as a reply below the message in the group chat; the thread opened again lists
 * it from the server. Unfollowing the thread reaches the server. A member's comment counts below the message too.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void commentInTheThreadOfAMessage() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(gid, true));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("trail tomorrow");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        Store.Chat chat = signedIn.server.store.chats.get("G-" + gid);
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return !chat.messages.isEmpty();
            }
        });
        int top = chat.messages.firstKey();
        signedIn.settle();
        ChatFixture.layOut(home);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the row", () -> list.size() > 0 && "trail tomorrow".equals(list.get(0).getContent().getRealShowText()));
        SignedInRule.waitFor("the comment button", () -> {
            ChatFixture.layOut(home);
            return list.get(0).getDiscussView() != null && list.getCell(0) != null;
        });

        DiscussionActivity thread = openThread(home, list);

        ((InputPanelEditText) thread.findViewById(R.id.edit)).setText("count me in");
        SignedInRule.idle();
        thread.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the comment on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.size() == 2;
            }
        });
        Message comment = chat.messages.lastEntry().getValue();
        assertEquals(top, comment.getDiscussionId());
        assertEquals(1, comment.getDiscussionSeq());
        ChatListView threadList = ChatFixture.list(thread);
        SignedInRule.waitFor("the comment in the thread", () -> ChatFixture.texts(threadList).contains("count me in"));
        SignedInRule.waitFor("one reply below the message", () -> list.get(messageRow(list)).getDiscussCount() == 1);

        // Opened again, the thread lists its comment as the server keeps it.
        thread.finish();
        ChatListView again = ChatFixture.list(openThread(home, list));
        SignedInRule.waitFor("the comment in the thread opened again", () -> ChatFixture.texts(again).contains("count me in"));

        // Unfollowed, as the thread's follow button does (no list places that button, so it is driven
        // at the manager it calls): the server drops the follower and the message shows it.
        assertTrue(list.get(messageRow(list)).isInFollowed());
        DiscussionManager.getInstance(signedIn.userId).refreshDiscussion(chat.id, top, false);
        SignedInRule.waitFor("the server to drop the follower", () -> {
            synchronized (signedIn.server.store) {
                return !chat.followers.get(top).contains(signedIn.userId);
            }
        });
        SignedInRule.waitFor("the message unfollowed", () -> !list.get(messageRow(list)).isInFollowed());

        // Bob comments too (the server tells the group): the message counts his comment.
        Message his = Message.newBuilder().setDialogId(chat.id).setClientMessageId(bob + "_1_1_0").setDiscussionId(top).setShowInDiscussionOnly(true).build();
        assertEquals(0, signedIn.server.request(bob, 1, 65, SendMessageReq.newBuilder().setMessage(his).build()));
        SignedInRule.waitFor("two replies below the message", () -> list.get(messageRow(list)).getDiscussCount() == 2);
    }

    /** Taps the discussion bar below the group message and opens the thread that it starts. */
    private DiscussionActivity openThread(MainActivity home, ChatListView list) throws InterruptedException {
        ChatFixture.layOut(home);
        Rect bar = list.get(messageRow(list)).getDiscussView().getRect();
        long now = SystemClock.uptimeMillis();
        // The tap acts for the activity in front.
        com.zenlenix.BaseActivity.instance = home;
        list.getCell(messageRow(list)).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.centerX(), bar.centerY(), 0));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DiscussionActivity.class.getName(), open.getComponent().getClassName());
        DiscussionActivity thread = Robolectric.buildActivity(DiscussionActivity.class, open).setup().get();
        signedIn.settle();
        return thread;
    }

    /** The group message's row: a comment sent to the chat too shows as a newer row. */
    private static int messageRow(ChatListView list) {
        for (int i = 0; i < list.size(); i++) if ("trail tomorrow".equals(list.get(i).getContent().getRealShowText())) return i;
        throw new AssertionError("no row of the group message");
    }
}
