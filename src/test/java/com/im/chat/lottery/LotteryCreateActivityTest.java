package com.im.chat.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelLotteryView;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.zenlenix.database.RowLottery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import im.Lottery;
import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Create a red envelope: in a group chat, the "more" panel's Lottery item opens the lottery screen,
 * whose red-envelope form posts the envelope to the chat: the server keeps it (count and total in fen)
 * under an id that the message carries. A tap on the card in the chat draws a share from the server,
 * and the card shows the envelope as opened with that share.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryCreateActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    /** The first view under root that matches. */
    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aRedEnvelopeFromTheMorePanelReachesTheServerAndOpensOnTap() throws Exception {
        MainActivity home = signedIn.home;
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", bob, signedIn.userId).getId());
        signedIn.openChat(new MessageTarget(gid, true));
        home.findViewById(R.id.more_click).performClick();
        SignedInRule.idle();
        View root = home.getWindow().getDecorView();
        layOut(root);
        find(root, v -> v instanceof TextView && "Lottery".contentEquals(((TextView) v).getText())).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LotteryCreateActivity.class.getName(), next.getComponent().getClassName());

        LotteryCreateActivity screen = Robolectric.buildActivity(LotteryCreateActivity.class, next).setup().get();
        EditText count = screen.findViewById(R.id.red_env_number_edittext);
        SignedInRule.waitFor("the form ready for the group's members", () -> count.getHint() != null && count.getHint().length() > 0);
        count.setText("2");
        ((EditText) screen.findViewById(R.id.red_env_amount_edittext)).setText("3");
        screen.findViewById(R.id.red_env_done_view).performClick();

        Store store = signedIn.server.store;
        SignedInRule.waitFor("the red envelope on the server", () -> {
            synchronized (store) {
                return !store.lotteries.isEmpty();
            }
        });
        Lottery kept;
        Message posted;
        synchronized (store) {
            kept = store.lotteries.values().iterator().next();
            posted = store.chats.get("G-" + gid).messages.get(kept.getMessageId());
        }
        assertEquals("G-" + gid, kept.getDialogId());
        assertEquals(signedIn.userId, kept.getOwner());
        assertEquals(2, kept.getTotal());
        assertEquals(300, kept.getRedPacket().getAmount());
        assertEquals(kept.getId(), posted.getLotteryId());
        assertFalse(posted.getContent().isEmpty());

        // The card in the chat: a tap draws the user's share.
        ChatListView chat = (ChatListView) find(root, v -> v instanceof ChatListView);
        SignedInRule.waitFor("the card with the envelope's id", () -> {
            layOut(root);
            return chat.size() > 0 && chat.getCell(0) != null && chat.get(0).getLottery() != null
                    && kept.getId().equals(chat.get(0).getLottery().getLotteryId()) && chat.get(0).getInnerView(ModelLotteryView.class) != null;
        });
        signedIn.settle();
        layOut(root);
        Rect card = chat.get(0).getInnerView(ModelLotteryView.class).getRect();
        long now = SystemClock.uptimeMillis();
        chat.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, card.centerX(), card.centerY(), 0));
        SignedInRule.waitFor("the opened envelope on the card", () -> chat.get(0).getLottery().getParticipated());
        Lottery.RedPacket.Share drawn;
        synchronized (store) {
            drawn = store.lotteries.get(kept.getId()).getRedPacket().getResults(0);
        }
        assertEquals(signedIn.userId, drawn.getUserId());
        RowLottery shown = chat.get(0).getLottery();
        assertEquals(drawn.getAmount(), shown.getRedEnv().my_share.amount);
        assertTrue(shown.showParticipated());
    }
}
