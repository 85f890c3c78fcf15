package com.im.chat.chatwindow;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelPollView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.chat.vote.PollResultDialog;
import com.im.main.MainActivity;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.ui.InputBoxStyleTest;
import com.zenlenix.database.Poll2;
import im.Message;
import im.PollInfo;
import im.content.Content;
import im.content.Poll;
import im.content.Text;
import im.notif.NewVoteNotif;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;
import com.im.chat.chatwindow.widgets.panels.input.vote.ui.PollCreateActivity;

/**
 * Polls in chats, three jobs in one session:
 * vote in a poll (a contact's poll, Bob's, shows its question and options in the chat; a tap on an option sends the
 * vote to the server, and the poll then shows the result with the user's own choice; the others' votes that the
 * server pushes update it live);
 * see poll results (once the user has voted in Carol's poll, a tap on it opens its results with each option's share
 * of the voters; a vote that the server pushes meanwhile updates the open results);
 * create a poll (in a group chat, the simple input box's "more" and its poll action open the poll screen; a question
 * and three options, each typed in its own field, the third one added, make Send put the poll on the server).
 */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {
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

    /** The poll screen's field of this option (as PollCreateActivityTest finds it). */
    private static EditText option(PollCreateActivity poll, int index) {
        android.widget.LinearLayout options = poll.findViewById(R.id.vote_create_option_container);
        return (EditText) ((android.widget.RelativeLayout) options.getChildAt(index)).getChildAt(2);
    }

    /** Closes the open chat page: back to the home page. */
    private void closeChat() throws InterruptedException {
        signedIn.settle();
        signedIn.home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(signedIn.home.getVFragment() instanceof ChatWindowFragment));
    }

    @Test
    public void voteSeeResultsAndCreateAPoll() throws Exception {
        // Vote in a poll: Bob's poll, voted on the server, the result shown and updated live.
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

        // See poll results: Carol's poll (her own chat), voted, its results opened and updated live.
        closeChat();
        int carol = ChatFixture.addChat(signedIn, "Carol");
        Message carols = ChatFixture.receive(signedIn, carol, poll, m -> m.setPollInfo(PollInfo.newBuilder()
                .setPollId(Store.pollId(m.getDialogId(), m.getMessageId())).setOwnerUid(carol).setOptionsCount(2)));
        String carolsPoll = carols.getPollInfo().getPollId();
        ChatFixture.arrived(signedIn, carols);
        ChatFixture.open(signedIn, carol);
        ChatListView hers = ChatFixture.list(home);
        SignedInRule.waitFor("Carol's poll", () -> {
            ChatFixture.layOut(home);
            return ChatFixture.rows(hers) == 1 && hers.getCell(0) != null && hers.get(0).getPoll() != null;
        });
        signedIn.settle();
        ChatFixture.layOut(home);
        ModelPollView card = hers.get(0).getInnerView(ModelPollView.class);
        Rect bounds = card.getRect();
        // The first option's row, just under the question: the user votes for it.
        tap(hers, bounds.centerX(), bounds.top + 12 + card.getTextLayout().getHeight() + 8 + 4);
        SignedInRule.waitFor("the vote shown", () -> hers.get(0).getPoll().hasVoted());
        signedIn.settle();
        ChatFixture.layOut(home);
        tap(hers, bounds.centerX(), bounds.centerY());
        SignedInRule.waitFor("the results", () -> ShadowDialog.getLatestDialog() instanceof PollResultDialog);
        PollResultDialog results = (PollResultDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lunch?", ((TextView) results.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("100%", percent(results, 0));
        assertEquals("0%", percent(results, 1));
        signedIn.server.push(signedIn.userId, -1, 79, NewVoteNotif.newBuilder().setPollId(carolsPoll).addOptionIndex(1).setVoter(carol)
                .setVotersTotal(2).build());
        SignedInRule.waitFor("Carol's vote in the results", () -> "50%".equals(percent(results, 1)));
        assertEquals("50%", percent(results, 0));

        // Create a poll: in a group's chat (the results closed by their "Cancel", back to the home page), from the simple input box.
        SignedInRule.tap(ChatFixture.withText(results.getWindow().getDecorView(), home.getString(R.string.cancel)));
        assertFalse(results.isShowing());
        closeChat();
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, GroupFixture.addUser(signedIn.server, "Dan")).getId());
        AppearanceManager.getInstance(signedIn.userId).setInputBoxStyle(1);
        signedIn.openChat(new MessageTarget(gid, true));
        InputBoxStyleTest.openMoreSheet(signedIn.home).findViewById(R.id.brief_more_vote).performClick();
        PollCreateActivity create = Robolectric.buildActivity(PollCreateActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        TextView send = create.findViewById(com.dorlalor.im.R.id.tv_send);
        ((EditText) create.findViewById(R.id.vote_create_question_editview)).setText("Lunch?");
        option(create, 0).setText("Pizza");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("one option is not a poll", send.isEnabled());
        option(create, 1).setText("Soup");
        create.findViewById(R.id.vote_create_option_add_option_view).performClick();
        option(create, 2).setText("Salad");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) assertTrue("option " + i + " has no room", option(create, i).getWidth() > 0 && option(create, i).isShown());
        assertTrue(send.isEnabled());
        send.performClick();
        Store.Chat chat = signedIn.server.store.chats.get("G-" + gid);
        SignedInRule.waitFor("the poll on the server", () -> {
            synchronized (signedIn.server.store) {
                return !chat.messages.isEmpty();
            }
        });
        synchronized (signedIn.server.store) {
            assertEquals(3, chat.messages.firstEntry().getValue().getPollInfo().getOptionsCount());
        }
    }
}
