package com.im.chat.topbarpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.message.pinMsg.blacklist.PinBlackManager;
import com.im.chat.message.pinMsg.pinlist.PinMsgListActivity;
import com.im.chat.recent.MessageTarget;
import com.im.chat.topbarpin.ui.TopbarPinView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import im.SharedPreference;
import im.chat.PinMessageReq;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Pinned messages of the user's own chat, pinned on another of the user's devices (the server pins them and tells this
 * one):
 * <ul>
 * <li>see and manage pinned messages at the top: a message that gets pinned while the chat is open shows in the pin bar
 * above the chat; unpinned from the bar, it leaves the server's pins and the bar; in the user's own chat the bar's row
 * shows its unpin button;</li>
 * <li>hide pins on this account: "never show" on a pin in the bar hides it for this account while it stays pinned on
 * the server; the hidden pin is kept for the chat and synced to the account's settings on the server;</li>
 * <li>browse pinned messages: with a message pinned, the pin bar's "more" (the bar expanded) opens the pinned-message
 * list for that chat, which shows it; with two pins, one found by a search and unpinned there leaves the other listed
 * once the search is cleared.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedMessagesTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void pinBarNeverShowAndPinList() throws Exception {
        // See and manage pinned messages at the top (was TopBarPinTest)
        aMessagePinnedElsewhereShowsInTheBarAndIsUnpinnedFromIt();
        // Hide pins on this account (was PinNeverShowTest)
        aPinNeverShownLeavesTheBarAndIsSynced();
        // Browse pinned messages; the pin hidden above is unpinned first, so that the list's one pin is this job's (was PinMsgListActivityTest)
        unpinOwnChat();
        theBarsMoreListsThePins();
        aPinUnpinnedFromASearchLeavesTheOther();
    }

    private void aMessagePinnedElsewhereShowsInTheBarAndIsUnpinnedFromIt() throws Exception {
        MainActivity home = signedIn.home;
        int id = sendInOwnChat(signedIn, "pin me");
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        TopbarPinView bar = find(home.getWindow().getDecorView(), TopbarPinView.class);
        assertEquals(View.GONE, bar.getVisibility());

        assertEquals(0, signedIn.server.request(signedIn.userId, 2, 186, PinMessageReq.newBuilder().setDialogId(dialog).setMessageId(id).build()));
        SignedInRule.waitFor("the pin bar", () -> bar.isShown() && shows(bar, "pin me"));

        // Unpin from the bar's row menu, confirmed: the server drops the pin and the bar hides.
        assertTrue("the row's unpin button shows", bar.findViewById(R.id.topbar_pin_item_menu_unpin).isShown());
        bar.findViewById(R.id.topbar_pin_item_menu_unpin).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the pin gone from the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.get(dialog).pinned.isEmpty();
            }
        });
        SignedInRule.waitFor("the bar hidden", () -> bar.getVisibility() == View.GONE);
    }

    /** Opens the user's own chat, sends this text and waits until the server has it (after those sent before); its id there. */
    private static int sendInOwnChat(SignedInRule signedIn, String text) throws InterruptedException {
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        int before = sentInOwnChat(signedIn);
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ChatFixture.send(signedIn.home, text);
        SignedInRule.waitFor("the message on the server", () -> sentInOwnChat(signedIn) > before);
        synchronized (signedIn.server.store) {
            return signedIn.server.store.chats.get(dialog).messages.lastKey();
        }
    }

    /** How many messages the server holds in the user's own chat. */
    private static int sentInOwnChat(SignedInRule signedIn) {
        synchronized (signedIn.server.store) {
            Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, signedIn.userId));
            return chat == null ? 0 : chat.messages.size();
        }
    }

    /** Unpins (as another device does) every message still pinned in the user's own chat. */
    private void unpinOwnChat() throws Exception {
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        List<Integer> pinned;
        synchronized (signedIn.server.store) {
            pinned = new ArrayList<>(signedIn.server.store.chats.get(dialog).pinned);
        }
        for (int id : pinned) {
            assertEquals(0, signedIn.server.request(signedIn.userId, 2, 186, PinMessageReq.newBuilder().setDialogId(dialog).setMessageId(id).setCancel(true).build()));
        }
        signedIn.settle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        View laidOut = root.getRootView();
        laidOut.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        laidOut.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    private static boolean find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (find(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void aPinNeverShownLeavesTheBarAndIsSynced() throws Exception {
        MainActivity home = signedIn.home;
        int id = sendInOwnChat(signedIn, "hide me");
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        assertEquals(0, signedIn.server.request(signedIn.userId, 2, 186, PinMessageReq.newBuilder().setDialogId(dialog).setMessageId(id).build()));
        TopbarPinView bar = ChatFixture.find(home.getWindow().getDecorView(), TopbarPinView.class);
        SignedInRule.waitFor("the pin bar", () -> bar.isShown() && ChatFixture.withText(bar.getRootView(), "hide me") != null);

        bar.findViewById(R.id.topbar_pin_item_menu_never_show).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the bar hidden", () -> bar.getVisibility() == View.GONE);
        SignedInRule.waitFor("the hidden pin on the server", () -> {
            synchronized (signedIn.server.store) {
                SharedPreference pref = signedIn.server.store.account(signedIn.userId).prefs
                        .get(SharedPreference.Type.DISMISSED_PIN_MESSAGE_VALUE + "/pinMessage_blacklist_" + dialog);
                return pref != null && pref.getValue().contains(String.valueOf(id));
            }
        });
        synchronized (signedIn.server.store) {
            assertEquals(Collections.singletonList(id), signedIn.server.store.chats.get(dialog).pinned);
        }
        assertTrue(PinBlackManager.getInstance(signedIn.userId).getDialogBlackPinListSync(dialog).contains((long) id));
    }

    private static boolean listShows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (listShows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void theBarsMoreListsThePins() throws Exception {
        MainActivity home = signedIn.home;
        int before = sentInOwnChat(signedIn);
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("list me");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        SignedInRule.waitFor("the message on the server", () -> sentInOwnChat(signedIn) > before);
        int id = signedIn.server.store.chats.get(dialog).messages.lastKey();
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
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && listShows(rows, "list me");
        });
    }

    /** "list me" is still pinned; a second pin, "beta", is found by a search in the list and unpinned there. */
    private void aPinUnpinnedFromASearchLeavesTheOther() throws Exception {
        MainActivity home = signedIn.home;
        int id = sendInOwnChat(signedIn, "beta");
        String dialog = Store.privateDialogId(signedIn.userId, signedIn.userId);
        assertEquals(0, signedIn.server.request(signedIn.userId, 2, 186, PinMessageReq.newBuilder().setDialogId(dialog).setMessageId(id).build()));
        TopbarPinView bar = find(home.getWindow().getDecorView(), TopbarPinView.class);
        SignedInRule.waitFor("the pin bar", () -> home.findViewById(R.id.topbarpin_expand_arrow).isShown());
        signedIn.settle();
        SignedInRule.tap(home.findViewById(R.id.topbarpin_expand_arrow));
        SignedInRule.waitFor("both pins in the bar", () -> home.findViewById(R.id.topbarpin_more).isShown() && shows(bar, "beta") && shows(bar, "list me"));
        SignedInRule.tap(home.findViewById(R.id.topbarpin_more));
        PinMsgListActivity list = Robolectric.buildActivity(PinMsgListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_pin_msg_list);
        SignedInRule.waitFor("both pins listed", () -> rows.getAdapter().getItemCount() == 2);

        ((TextView) list.findViewById(R.id.searchView)).setText("beta");
        SignedInRule.waitFor("the found pin", () -> { ChatFixture.layOut(list); return rows.getAdapter().getItemCount() == 1 && listShows(rows, "beta"); });
        rows.getChildAt(0).performLongClick();
        SignedInRule.idle();
        ChatFixture.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Unpin");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the pin gone from the server", () -> {
            synchronized (signedIn.server.store) {
                return !signedIn.server.store.chats.get(dialog).pinned.contains(id);
            }
        });
        SignedInRule.waitFor("the found pin gone", () -> rows.getAdapter().getItemCount() == 0);

        SignedInRule.tap(list.findViewById(R.id.edit_text_del_iv));
        SignedInRule.waitFor("the search cleared", () -> rows.getAdapter().getItemCount() == 1);
        ChatFixture.layOut(list);
        assertTrue("the other pin is listed", listShows(rows, "list me"));
    }
}
