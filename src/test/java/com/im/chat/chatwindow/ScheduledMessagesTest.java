package com.im.chat.chatwindow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.lorrotor.utilities.NoNativeBlur;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.server.SignedInRule;

/**
 * Review scheduled messages: a text scheduled from the chat (long press on Send, the first
 * preset) opens the chat's scheduled messages, in history mode, where it shows as a row, neither
 * sending nor failed once the server has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoNativeBlur.class)
public class ScheduledMessagesTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void scheduledTextShowsInTheScheduledList() throws Exception {
        MainActivity home = signedIn.home;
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
    }
}
