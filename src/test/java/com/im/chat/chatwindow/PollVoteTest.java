package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelPollView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.main.MainActivity;
import com.zenlenix.database.Poll2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import im.Message;
import im.PollInfo;
import im.content.Content;
import im.content.Poll;
import im.content.Text;
import im.notif.NewVoteNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Vote in a poll: a contact's poll shows its question and options in the chat; a tap on an option
 * sends the vote to the server, and the poll then shows the result with the user's own choice. The
 * others' votes that the server pushes update it live.
 */
@RunWith(RobolectricTestRunner.class)
public class PollVoteTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static Content text(String text) {
        return Content.newBuilder().setText(Text.newBuilder().setText(text)).build();
    }

    @Test
    public void aTappedOptionIsVotedOnTheServerAndTheResultShows() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        Content poll = Content.newBuilder().setPoll(Poll.newBuilder().setDesc(text("Lunch?")).addOptions(text("Pizza")).addOptions(text("Soup"))).build();
        Message sent = ChatFixture.receive(signedIn, bob, poll, m -> m.setPollInfo(PollInfo.newBuilder()
                .setPollId(Store.pollId(m.getDialogId(), m.getMessageId())).setOwnerUid(bob).setOptionsCount(2)));
        String pollId = sent.getPollInfo().getPollId();
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's poll with its options", () -> {
            ChatFixture.layOut(home);
            return ChatFixture.rows(list) == 1 && list.getCell(0) != null && list.get(0).getPoll() != null
                    && list.get(0).getPoll().getAllOptions().size() == 2;
        });
        assertEquals("Lunch?", list.get(0).getPoll().getDesc());

        signedIn.settle();
        ChatFixture.layOut(home);
        // A tap on the first option's row, just under the question.
        ModelPollView view = list.get(0).getInnerView(ModelPollView.class);
        Rect rect = view.getRect();
        float y = rect.top + BaseLayout.getDp12() + view.getTextLayout().getHeight() + BaseLayout.getDp8() + BaseLayout.getDp4();
        long now = SystemClock.uptimeMillis();
        list.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), y, 0));

        SignedInRule.waitFor("the vote on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.votes.containsKey(pollId);
            }
        });
        synchronized (signedIn.server.store) {
            assertEquals(Collections.singletonMap(signedIn.userId, Collections.singletonList(0)), signedIn.server.store.votes.get(pollId));
        }
        SignedInRule.waitFor("the poll's result in the chat", () -> {
            ChatFixture.layOut(home);
            Poll2 shown = list.get(0).getPoll();
            return shown.hasVoted() && Arrays.asList(1, 0).equals(shown.getCounts());
        });
        assertEquals(Collections.singletonList(0), list.get(0).getPoll().getMyVoteOptions());

        // Bob votes for the other option: the server's push of his vote updates the card live.
        signedIn.server.push(signedIn.userId, -1, 79, NewVoteNotif.newBuilder().setPollId(pollId).addOptionIndex(1).setVoter(bob)
                .setVotersTotal(2).build());
        SignedInRule.waitFor("Bob's vote on the card", () -> Arrays.asList(1, 1).equals(list.get(0).getPoll().getCounts()));
        assertEquals(2, list.get(0).getPoll().getTotalVoter());
        assertEquals(Collections.singletonList(0), list.get(0).getPoll().getMyVoteOptions());
    }
}
