/*
 * Runs one end-to-end share through the real screens against the stub server held by SignedInRule.
 * It first builds the server state (a chat with Bob, an anonymous group "Masks", an invite token)
 * and waits until the client sees the group as anonymous. Then it drives the success dialog, the
 * contact picker and the group card dialog by clicks. The result is checked twice: a MsgCenter
 * listener captures the local send, and the stub server's stored chat is read. Server state is
 * read and written while holding a lock on rule.server.store, and waitFor polls until each
 * asynchronous step has landed.
 */
package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.contact.GroupManager;
import com.im.search.SelectContactsActivity;
import com.lorrotor.ui.fits.FitsMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.protobuf.ByteString;

import org.whispersystems.libsignal.ecc.Curve;

import im.Group;
import im.Key;
import im.notif.GroupUpdatedNotif;
import im.group.CreateGroupResp;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Share a group: after an anonymous group is created, "share link" opens the "share to" picker; the
 * chosen chat gets the group card dialog, and its confirm sends the invite link into that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareContactsHandlerTest {
    /**
     * Supplies the signed-in user id, the home activity that the dialogs and pickers start from,
     * and the stub server with its store.
     */
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void confirmedShareSendsTheLinkToTheChosenChat() throws Exception {
        // addChat returns Bob's user id, which is used later to derive the private dialog id that
        // the link must land in.
        int bob = ChatFixture.addChat(rule, "Bob Stone");
        synchronized (rule.server.store) {
            // the sender encrypts for Bob's identity key
            rule.server.store.account(bob).ikey = Key.newBuilder().setVer(1).setPk(ByteString.copyFrom(Curve.generateKeyPair().getPublicKey().serialize())).build();
        }
        // Carol is a second member, so the group holds someone besides the signed-in user.
        int carol = GroupFixture.addUser(rule.server, "Carol");
        IMTeam team = GroupFixture.addGroup(rule, "Masks", rule.userId, carol);
        int gid = Integer.parseInt(team.getId());
        GroupFixture.updateGroup(rule, gid, g -> g.setAnonymous(true));
        Group view;
        synchronized (rule.server.store) {
            // The client's view of the group is the server group with "me" set to the signed-in
            // user's member entry; both reads of serverGroup happen under the one lock, so they
            // see the same state.
            view = GroupFixture.serverGroup(rule, gid).group.toBuilder().setMe(GroupFixture.serverGroup(rule, gid).members.get(rule.userId)).build();
        }
        // Pushes the group update to the signed-in user with -1 and 81 as given; the client learns
        // that the group is anonymous only through this push.
        rule.server.push(rule.userId, -1, 81, GroupUpdatedNotif.newBuilder().setGroup(view).build());
        // The dialog below must not be shown until the local GroupManager reports the group as
        // anonymous.
        SignedInRule.waitFor("the anonymous group", () -> GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true).isAnonymous());
        // The token is used twice below: as the response's token, and as the key that looks up the
        // server's invite-token entry.
        String token = GroupFixture.addInviteToken(rule, gid);

        // as GroupUtils shows it when CREATE_GROUP answers for an anonymous group
        AnonyCreateSuccessDialog.showSuccessDialog(rule.home, gid, CreateGroupResp.newBuilder().setToken(token)
                .setInviteToken(GroupFixture.serverGroup(rule, gid).tokens.get(token)).build());
        // latestDialog is the success dialog just shown; its share link starts an activity from
        // the home activity.
        GroupFixture.latestDialog().findViewById(R.id.vg_share_link).performClick();
        // Robolectric records the started intent instead of launching it, so the picker is built
        // by hand from that intent to keep its extras.
        Intent open = shadowOf(rule.home).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), open.getComponent().getClassName());
        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, open).setup().get();
        // The same action-bar text view is pressed twice: before searching, and again after Bob is
        // chosen to confirm the choice.
        TextView action = picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        action.performClick();
        ((EditText) picker.findViewById(R.id.searchView)).setText("bob");
        // the picker searches once the typing has paused for half a second
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView results = picker.findViewById(R.id.rv_result);
        // A one-element array lets the polling lambda hand the found row back out.
        View[] row = new View[1];
        // waitFor keeps polling while row returns null, that is, until the search results hold a
        // row for Bob.
        SignedInRule.waitFor("Bob in the results", () -> (row[0] = row(results, "Bob Stone")) != null);
        row[0].performClick();
        // idle runs the main-looper work queued by the click before the confirming press.
        SignedInRule.idle();
        action.performClick();
        SignedInRule.idle();

        View card = GroupFixture.latestDialog().getWindow().getDecorView();
        assertTrue(holds(card, "Masks"));
        // Copy-on-write, so the listener can add from another thread while the test reads the
        // list.
        List<DefaultImplMessage> sent = new CopyOnWriteArrayList<>();
        // The listener is registered before the confirm click; registering it after would miss the
        // send.
        MsgCenter.getInstance(rule.userId, false).addOnMsgCenterListener(new MsgCenter.MsgCenterListener(FitsMode.NORMAL) {
            @Override
            public void sendMsg(DefaultImplMessage message) {
                sent.add(message);
            }
        });
        card.findViewById(R.id.tv_ok).performClick();
        // The private dialog id of the signed-in user and Bob, the chat the link must reach.
        String dialog = Store.privateDialogId(rule.userId, bob);
        // The link is on the server once this chat holds any message at all.
        SignedInRule.waitFor("the link on the server", () -> onServer(dialog));
        // Exactly one send: the link goes as a single text message into Bob's chat and carries the
        // token.
        assertEquals(1, sent.size());
        assertEquals(dialog, sent.get(0).getDialogId());
        assertEquals(MsgTypeEnum.text, sent.get(0).getMsgTypeEnum());
        assertTrue(sent.get(0).getContent().contains(token));
        // The first stored message in that chat was sent by the signed-in user.
        assertEquals(rule.userId, rule.server.store.chats.get(dialog).messages.firstEntry().getValue().getSender());
    }

    /**
     * Reads under the store lock; it expects the chat entry to exist already, and reports whether
     * it holds any message.
     */
    private boolean onServer(String dialog) {
        synchronized (rule.server.store) {
            return !rule.server.store.chats.get(dialog).messages.isEmpty();
        }
    }

    /**
     * Lays out the whole window at 1080×1920 so that the RecyclerView creates its row views. It
     * then returns the first row whose views hold the name, or null so that waitFor keeps polling.
     */
    private static View row(RecyclerView list, String name) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) if (holds(list.getChildAt(i), name)) return list.getChildAt(i);
        return null;
    }

    /**
     * Depth-first search with a substring match. Any view that is neither a TextView nor a
     * ViewGroup counts as not holding the text.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
