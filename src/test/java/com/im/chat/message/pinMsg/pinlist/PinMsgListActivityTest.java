package com.im.chat.message.pinMsg.pinlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.chat.PinMessageReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Browse pinned messages: with a message of the user's own chat pinned (on another of their
 * devices), the pin bar's "more" (the bar expanded) opens the pinned-message list for that chat, which shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PinMsgListActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theBarsMoreListsThePins() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("pin me");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                Store.Chat chat = signedIn.server.store.chats.get(dialog);
                return chat != null && !chat.messages.isEmpty();
            }
        });
        int id = signedIn.server.store.chats.get(dialog).messages.firstKey();
        assertEquals(0, signedIn.server.request(signedIn.userId, 2, 186, PinMessageReq.newBuilder().setDialogId(dialog).setMessageId(id).build()));
        View expand = home.findViewById(R.id.topbarpin_expand_arrow);
        SignedInRule.waitFor("the pin bar", () -> expand.isShown());
        signedIn.settle();
        expand.performClick();
        View more = home.findViewById(R.id.topbarpin_more);
        SignedInRule.waitFor("the bar's \"more\"", () -> more.isShown());

        more.performClick();
        SignedInRule.idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PinMsgListActivity.class.getName(), started.getComponent().getClassName());
        PinMsgListActivity list = Robolectric.buildActivity(PinMsgListActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_pin_msg_list);
        SignedInRule.waitFor("the pinned row", () -> {
            View root = list.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && shows(rows, "pin me");
        });
    }
}
