package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelPollView;
import com.im.chat.vote.PollResultDialog;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.PollInfo;
import im.content.Content;
import im.content.Poll;
import im.content.Text;
import im.notif.NewVoteNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * See poll results: once the user has voted, a tap on the poll opens its results with each option's
 * share of the voters; a vote that the server pushes meanwhile updates the open results.
 */
@RunWith(RobolectricTestRunner.class)
public class PollResultTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static Content text(String text) {
        return Content.newBuilder().setText(Text.newBuilder().setText(text)).build();
    }

    private static void tap(ChatListView list, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The percent shown in the result row of this option. */
    private static String percent(PollResultDialog dialog, int option) {
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The row's own text, not that of a voter tile in its grid (the tiles share the row's ids).
        android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(option);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getId() == R.id.tv_percent) return ((TextView) row.getChildAt(i)).getText().toString();
        }
        throw new AssertionError("no percent in row " + option);
    }

    @Test
    public void resultsOpenFromThePollAndUpdateLive() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        Content poll = Content.newBuilder().setPoll(Poll.newBuilder().setDesc(text("Lunch?")).addOptions(text("Pizza")).addOptions(text("Soup"))).build();
        String pollId = ChatFixture.receive(signedIn, bob, poll, m -> m.setPollInfo(PollInfo.newBuilder()
                .setPollId(Store.pollId(m.getDialogId(), m.getMessageId())).setOwnerUid(bob).setOptionsCount(2))).getPollInfo().getPollId();
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's poll", () -> {
            ChatFixture.layOut(home);
            return ChatFixture.rows(list) == 1 && list.getCell(0) != null && list.get(0).getPoll() != null;
        });
        signedIn.settle();
        ChatFixture.layOut(home);
        ModelPollView view = list.get(0).getInnerView(ModelPollView.class);
        Rect rect = view.getRect();
        // The first option's row, just under the question: the user votes for it.
        tap(list, rect.centerX(), rect.top + 12 + view.getTextLayout().getHeight() + 8 + 4);
        SignedInRule.waitFor("the vote shown", () -> list.get(0).getPoll().hasVoted());
        signedIn.settle();

        ChatFixture.layOut(home);
        tap(list, rect.centerX(), rect.centerY());
        SignedInRule.waitFor("the results", () -> ShadowDialog.getLatestDialog() instanceof PollResultDialog);
        PollResultDialog results = (PollResultDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lunch?", ((TextView) results.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("100%", percent(results, 0));
        assertEquals("0%", percent(results, 1));

        signedIn.server.push(signedIn.userId, -1, 79, NewVoteNotif.newBuilder().setPollId(pollId).addOptionIndex(1).setVoter(bob)
                .setVotersTotal(2).build());
        SignedInRule.waitFor("Bob's vote in the results", () -> "50%".equals(percent(results, 1)));
        assertEquals("50%", percent(results, 0));
    }
}
