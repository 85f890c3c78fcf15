package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.chat.message.ttl.TtlConfigDialog;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Self-destructing messages: the "more" panel's self-destruct timer, switched on at its first
 * preset (10 s), is the chat's setting here and on the server; a text sent then carries it, and
 * once the peer has read it, its row goes from the open chat when the time is up.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDestructTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static <T extends View> T find(View root, Class<T> type, CharSequence text) {
        if (type.isInstance(root) && (text == null || text.toString().contentEquals(((android.widget.TextView) root).getText()))) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void timedMessageGoesWhenItsTimeIsUp() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        MainActivity home = signedIn.home;
        ChatWindowFragment page = ChatFixture.open(signedIn, bob);
        String dialogId = page.getDialogId();
        home.findViewById(R.id.more_click).performClick();
        SignedInRule.idle();
        ChatFixture.withText(home.getWindow().getDecorView(), "Self-destruct").performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        assertEquals(TtlConfigDialog.class, timer.getClass());
        View content = timer.getWindow().getDecorView();
        find(content, MNewUISwitchButton.class, null).setChecked(true);
        find(content, Button.class, home.getString(R.string.ok)).performClick();
        Store store = signedIn.server.store;
        SignedInRule.waitFor("the chat's timer", () -> {
            synchronized (store) {
                return store.chats.get(dialogId).selfDestructTime == 10
                        && ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, false).getUnreadMentionCount() == 10;
            }
        });

        // The send button takes a click 700 ms after the last one (the panel's item) at the soonest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("secret");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the sent row with its timer", () -> {
            ChatFixture.layOut(home);
            return ChatFixture.rows(list) == 1 && list.get(0).isSuccess();
        });
        assertEquals(10, list.get(0).getContent().getTtl());
        long sent;
        synchronized (store) {
            im.Message onServer = store.chats.get(dialogId).messages.firstEntry().getValue();
            assertEquals(10, onServer.getTtl());
            sent = onServer.getMessageId();
        }
        // The app keeps it with its timer (the row shows before the store is written).
        SignedInRule.waitFor("the message stored with its timer", () -> {
            java.util.List<?> timed = ImMessageCache.getInstance(signedIn.userId).queryRangeMsgs(dialogId, sent, sent, true);
            return timed != null && !timed.isEmpty();
        });
        // Bob reads it: the app's timer code starts its countdown then (as ChatMsgLoader.markConversationRead does).
        MessageTtlManager.getInstance(signedIn.userId).processTtlRange(dialogId, sent, sent, TcpClient.getInstance(signedIn.userId).getServerTime(), true, false);
        SignedInRule.waitFor("the row gone", () -> {
            ChatFixture.layOut(home);
            return ChatFixture.rows(list) == 0;
        });
    }
}
