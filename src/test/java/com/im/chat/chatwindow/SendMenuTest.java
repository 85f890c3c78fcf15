package com.im.chat.chatwindow;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.common.network.tcp.TcpClient;
import com.im.main.MainActivity;
import com.lorrotor.utilities.NoNativeBlur;
import im.Message;
import im.chat.ScheduledMessage;
import im.chat.SendMessageReq;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;

/**
 * The menu of a long press on Send, three jobs in one session in the signed-in user's own chat:
 * use the bubble overlay (the typed text shows over the page with the send options; "send without sound" sends it
 * muted and closes the overlay);
 * review scheduled messages (a text scheduled from the chat, the first preset, opens the chat's scheduled messages,
 * in history mode, where it shows as a row, neither sending nor failed once the server has it);
 * send later (typed text, "schedule" in the menu, then the first preset, tomorrow 08:00, puts one scheduled message
 * on the server, for this chat, at that time, holding the text's send request; when it is due, the server sends it
 * into the chat).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoNativeBlur.class)
public class SendMenuTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sendMutedReviewScheduledAndSendLater() throws Exception {
        // Use the bubble overlay: "send without sound".
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("quietly");
        SignedInRule.idle();
        assertTrue(home.findViewById(R.id.send_shadow).performLongClick());
        SignedInRule.idle();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay instanceof BubbleMenuWindow.BubbleMenuDialog);
        overlay.findViewById(R.id.mute_layout).performClick();
        SignedInRule.idle();
        assertTrue(!overlay.isShowing());
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });
        Message sent = signedIn.server.store.chats.get(dialog).messages.firstEntry().getValue();
        assertEquals(signedIn.userId, sent.getSender());
        assertTrue(sent.getMute());

        // Review scheduled messages: the own chat (closed first) opened again, a text scheduled, its list opened.
        signedIn.settle();
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("water the plants");
        SignedInRule.idle();
        assertTrue(home.findViewById(R.id.send_shadow).performLongClick());
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.schedule_layout).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        // Once the schedule is made, the chat opens its scheduled messages (other screens, such as a
        // permission request, may start before it).
        Intent[] open = new Intent[1];
        SignedInRule.waitFor("the scheduled messages", () -> {
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (ScheduledMessageActivity.class.getName().equals(next.getComponent().getClassName())) open[0] = next;
            }
            return open[0] != null;
        });
        // Opened once the server has the schedule, the list shows it as scheduled: neither sending nor failed.
        SignedInRule.waitFor("the schedule on the server", () -> {
            synchronized (signedIn.server.store) {
                return !signedIn.server.store.schedules.isEmpty();
            }
        });
        signedIn.settle();
        ScheduledMessageActivity scheduled = Robolectric.buildActivity(ScheduledMessageActivity.class, open[0]).setup().get();
        signedIn.settle();
        ChatFixture.layOut(scheduled);
        ChatListView list = ChatFixture.list(scheduled);
        SignedInRule.waitFor("the scheduled row", () -> ChatFixture.texts(list).equals(Collections.singletonList("water the plants")));
        assertFalse(list.get(0).isSending() || list.get(0).isFailed());

        // Send later: the scheduled list closed, another text scheduled from the open chat (the send button takes a
        // click 700 ms after the last one at the soonest), sent by the server when due.
        scheduled.finish();
        signedIn.settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("see you tomorrow");
        SignedInRule.idle();
        assertTrue(home.findViewById(R.id.send_shadow).performLongClick());
        SignedInRule.idle();
        // The bubble menu, a full-screen dialog over the page: its "schedule" row.
        View schedule = ShadowDialog.getLatestDialog().findViewById(R.id.schedule_layout);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        schedule.performClick();
        SignedInRule.idle();
        Dialog times = ShadowDialog.getLatestDialog();
        assertTrue(times instanceof ScheduleTimeDialog);
        times.findViewById(R.id.tv_done).performClick();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(TcpClient.getInstance(signedIn.userId).getServerTime());
        due.add(Calendar.DAY_OF_MONTH, 1);
        due.set(Calendar.HOUR_OF_DAY, 8);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        Store store = signedIn.server.store;
        // The second schedule (after "water the plants" above).
        SignedInRule.waitFor("the schedule on the server", () -> {
            synchronized (store) {
                return store.schedules.getOrDefault(signedIn.userId, java.util.Collections.emptyMap()).size() == 2;
            }
        });
        Map.Entry<String, Object[]> entry = null;
        synchronized (store) {
            for (Map.Entry<String, Object[]> one : store.schedules.get(signedIn.userId).entrySet()) entry = one;
        }
        ScheduledMessage later = (ScheduledMessage) entry.getValue()[0];
        assertEquals(dialog, later.getDialogId());
        assertEquals(due.getTimeInMillis(), later.getScheduleTime());
        assertEquals(1, later.getReq().getRequestsCount());
        SendMessageReq req = later.getReq().getRequests(0);
        assertEquals(dialog, req.getMessage().getDialogId());
        assertNotEquals("see you tomorrow", req.getMessage().getContent().toStringUtf8());
        // Time passes: the server sends it when due, not before (the chat holds the muted message above).
        synchronized (store) {
            assertEquals(1, store.chats.get(dialog).messages.size());
            entry.setValue(new Object[]{later.toBuilder().setScheduleTime(System.currentTimeMillis()).build(), entry.getValue()[1]});
        }
        SignedInRule.waitFor("the scheduled message in the chat", () -> {
            synchronized (store) {
                return store.chats.get(dialog).messages.size() == 2;
            }
        });
    }
}
