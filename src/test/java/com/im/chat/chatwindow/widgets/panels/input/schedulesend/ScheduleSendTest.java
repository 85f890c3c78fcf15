package com.im.chat.chatwindow.widgets.panels.input.schedulesend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.common.network.tcp.TcpClient;
import com.im.main.MainActivity;
import com.lorrotor.utilities.NoNativeBlur;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import im.chat.ScheduledMessage;
import im.chat.SendMessageReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Send later: typed text, a long press on Send and "schedule" in its menu, then the first preset
 * (tomorrow 08:00) puts one scheduled message on the server, for this chat, at that time, holding
 * the text's send request; when it is due, the server sends it into the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoNativeBlur.class)
public class ScheduleSendTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void scheduledTextReachesTheServerAndIsSentWhenDue() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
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
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        Store store = signedIn.server.store;
        SignedInRule.waitFor("the schedule on the server", () -> {
            synchronized (store) {
                return !store.schedules.getOrDefault(signedIn.userId, java.util.Collections.emptyMap()).isEmpty();
            }
        });
        Map.Entry<String, Object[]> entry;
        synchronized (store) {
            entry = store.schedules.get(signedIn.userId).entrySet().iterator().next();
        }
        ScheduledMessage scheduled = (ScheduledMessage) entry.getValue()[0];
        assertEquals(dialog, scheduled.getDialogId());
        assertEquals(due.getTimeInMillis(), scheduled.getScheduleTime());
        assertEquals(1, scheduled.getReq().getRequestsCount());
        SendMessageReq req = scheduled.getReq().getRequests(0);
        assertEquals(dialog, req.getMessage().getDialogId());
        assertNotEquals("see you tomorrow", req.getMessage().getContent().toStringUtf8());

        // Time passes: the server sends it when due, not before.
        synchronized (store) {
            assertTrue(!store.chats.containsKey(dialog) || store.chats.get(dialog).messages.isEmpty());
            entry.setValue(new Object[]{scheduled.toBuilder().setScheduleTime(System.currentTimeMillis()).build(), entry.getValue()[1]});
        }
        SignedInRule.waitFor("the scheduled message in the chat", () -> {
            synchronized (store) {
                return store.chats.containsKey(dialog) && !store.chats.get(dialog).messages.isEmpty();
            }
        });
    }
}
