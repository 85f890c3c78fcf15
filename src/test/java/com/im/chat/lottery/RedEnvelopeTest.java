package com.im.chat.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.LotteryDialog;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelLotteryView;
import com.im.chat.group.GroupFixture;
import com.im.chat.lottery.engine.LotteryManager;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.zenlenix.database.RowLottery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import im.Lottery;
import im.Message;
import im.content.Content;
import im.content.Text;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Red envelopes:
 * <ul>
 * <li>create a red envelope: in a group chat, the "more" panel's Lottery item opens the lottery screen, whose
 * red-envelope form (switched to the same amount for each) posts the envelope to the chat: the server keeps it
 * (count and total in fen) under an id that the message carries. A tap on the card in the chat draws a share from
 * the server, and the card shows the envelope as opened with that share;</li>
 * <li>red envelopes that can't be drawn any more, though the chat still shows them as open: Bob's envelope that has
 * expired by the server's clock, and his envelope whose only share someone else took meanwhile. A tap on each card asks
 * the server to draw, which gives the user nothing; the result dialog says "expired" or "finished", and the taken
 * one's card then says that all envelopes have been taken. (An envelope that the app already knows to be over opens
 * its record list instead: RowLotteryTest has those rules.)</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest {
    private static final long DAY = 24L * 3600 * 1000;
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void createDrawAndEnvelopesOver() throws Exception {
        // Create a red envelope, in a group chat (was LotteryCreateActivityTest)
        aRedEnvelopeFromTheMorePanelReachesTheServerAndOpensOnTap();
        // Red envelopes that can't be drawn any more, in Bob's chat (was RedEnvelopeStatesTest)
        expiredAndAllTakenEnvelopesSayWhy();
    }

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

    private void aRedEnvelopeFromTheMorePanelReachesTheServerAndOpensOnTap() throws Exception {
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
        EditText amount = screen.findViewById(R.id.red_env_amount_edittext);
        amount.setText("3");
        // the same amount for each: the total of 3 becomes 1.50 each
        View form = screen.getWindow().getDecorView();
        SignedInRule.tap(ChatFixture.withText(form, screen.getString(R.string.lottery_identical_amount)));
        ChatFixture.onScreen(ChatFixture.withText(form, screen.getString(R.string.lottery_amount_each)));
        assertEquals("1.50", amount.getText().toString());
        SignedInRule.tap(ChatFixture.withText(form, screen.getString(R.string.done)));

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

    private void expiredAndAllTakenEnvelopesSayWhy() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        long now = System.currentTimeMillis();
        String expired = envelope(bob, "Old one", l -> l.setCreateTime(now - 2 * DAY));
        String taken = envelope(bob, "Quick one", l -> l);

        LotteryManager lotteries = LotteryManager.getInstance(signedIn.userId);
        SignedInRule.waitFor("both envelopes' details on the device", () -> lotteries.findById(expired) != null && lotteries.findById(expired).getTtl() > 0
                && lotteries.findById(taken) != null && lotteries.findById(taken).getTtl() > 0);
        signedIn.openChat(new MessageTarget(bob, false));
        View root = signedIn.home.getWindow().getDecorView();
        ChatListView chat = (ChatListView) find(root, ChatListView.class);
        SignedInRule.waitFor("both cards with their envelopes' details", () -> {
            layOut(root);
            return card(chat, expired) >= 0 && card(chat, taken) >= 0
                    && chat.get(card(chat, expired)).getLottery().getTtl() > 0 && chat.get(card(chat, taken)).getLottery().getTtl() > 0;
        });
        synchronized (signedIn.server.store) {
            // Bob takes the only share of the second one himself
            Lottery open = signedIn.server.store.lotteries.get(taken);
            signedIn.server.store.lotteries.put(taken, open.toBuilder().setFinishTime(now).setRedPacket(open.getRedPacket().toBuilder()
                    .addResults(Lottery.RedPacket.Share.newBuilder().setUserId(bob).setAmount(100).setCreateTime(now))).build());
        }

        tapAndSee(chat, root, expired, R.string.red_envelope_expired, 0);
        tapAndSee(chat, root, taken, R.string.lottery_finished, R.string.lottery_none_left);
        synchronized (signedIn.server.store) {
            assertEquals(0, signedIn.server.store.lotteries.get(expired).getRedPacket().getResultsCount());
            assertEquals(1, signedIn.server.store.lotteries.get(taken).getRedPacket().getResultsCount());
        }
    }

    /** Bob's one-share envelope of 1.00 in his chat with the user, as the server keeps it (changed by more); returns its id. */
    private String envelope(int bob, String title, UnaryOperator<Lottery.Builder> more) throws Exception {
        Content content = Content.newBuilder().setLottery(im.content.Lottery.newBuilder()
                .setTitle(Content.newBuilder().setText(Text.newBuilder().setText(title)))).build();
        Store store = signedIn.server.store;
        return ChatFixture.receive(signedIn, bob, content, m -> {
            String id = "L" + m.getDialogId() + "/" + m.getMessageId();
            store.lotteries.put(id, more.apply(Lottery.newBuilder().setId(id).setDialogId(m.getDialogId()).setMessageId(m.getMessageId())
                    .setOwner(bob).setTotal(1).setCreateTime(System.currentTimeMillis()).setTtl(DAY)
                    .setRedPacket(Lottery.RedPacket.newBuilder().setAmount(100))).build());
            return m.setType(Message.Type.LOTTERY).setLotteryId(id);
        }).getLotteryId();
    }

    /** Taps the envelope's card: the result dialog shows dialogText, then the card cardText (0: not looked at). */
    private void tapAndSee(ChatListView chat, View root, String lotteryId, int dialogText, int cardText) throws InterruptedException {
        String inDialog = signedIn.home.getString(dialogText);
        signedIn.settle();
        layOut(root);
        int i = card(chat, lotteryId);
        Rect rect = chat.get(i).getInnerView(ModelLotteryView.class).getRect();
        long at = SystemClock.uptimeMillis();
        chat.getCell(i).getGestureDetector().onSingleTapUp(MotionEvent.obtain(at, at, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        SignedInRule.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() instanceof LotteryDialog && ShadowDialog.getLatestDialog().isShowing());
        LotteryDialog dialog = (LotteryDialog) ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        layOut(content);
        assertTrue(drawn(content).contains(inDialog.replaceAll("\\s", "")));
        dialog.dismiss();
        if (cardText == 0) return;

        SignedInRule.waitFor("the card's note", () -> {
            layOut(root);
            int at2 = card(chat, lotteryId);
            return at2 >= 0 && chat.getCell(at2) != null && drawn(chat.getCell(at2)).contains(signedIn.home.getString(cardText).replaceAll("\\s", ""));
        });
        RowLottery shown = chat.get(card(chat, lotteryId)).getLottery();
        assertFalse(shown.getParticipated());
        assertTrue(shown.showParticipated());
    }

    /** The index of the chat's card for this envelope, or -1. */
    private static int card(ChatListView chat, String lotteryId) {
        for (int i = 0; i < chat.size(); i++) {
            RowLottery lottery = chat.get(i).getLottery();
            if (lottery != null && lotteryId.equals(lottery.getLotteryId()) && chat.get(i).getInnerView(ModelLotteryView.class) != null) return i;
        }
        return -1;
    }

    /** The text that the view draws, as a canvas records it, without white space (lines break anywhere). */
    private static String drawn(View view) {
        StringBuilder text = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] chars, int index, int count, float x, float y, Paint paint) {
                text.append(chars, index, count).append('\n');
            }

            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(s).append('\n');
            }

            @Override
            public void drawText(String s, int start, int end, float x, float y, Paint paint) {
                text.append(s, start, end).append('\n');
            }

            @Override
            public void drawText(CharSequence s, int start, int end, float x, float y, Paint paint) {
                text.append(s, start, end).append('\n');
            }

            @Override
            public void drawTextRun(char[] chars, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
                text.append(chars, index, count).append('\n');
            }

            @Override
            public void drawTextRun(CharSequence s, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
                text.append(s, start, end).append('\n');
            }
        };
        view.draw(canvas);
        return text.toString().replaceAll("\\s", "");
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
