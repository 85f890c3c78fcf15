/*
 * The test sets up a signed-in account with the contact Bob, a group and an invite token, and
 * stores a create-group answer that names Bob as a failed member. It then runs the group status
 * update that the chat window would run. It finds the dialog's controls by their text and taps the
 * invite action. Finally it polls the MsgCenter listener and the stub server's store until the
 * link message shows on both sides.
 */
package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.lorrotor.ui.fits.FitsMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import im.group.CreateGroupResp;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Add members, those who fail get a link: a contact that CREATE_GROUP could not add is offered on
 * the first entry to the new group's chat; "send invite link" sends the group's main link to them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAddMemberFailedDialogTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void failedMemberIsSentTheMainLink() throws Exception {
        int bob = GroupFixture.addContact(rule, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId);
        int gid = Integer.parseInt(team.getId());
        String token = GroupFixture.addInviteToken(rule, gid);
        // as GroupCreateActivity keeps the answer of CREATE_GROUP for the chat that it opens
        GroupPermissionManager.getInstance().saveCreateGroupRespTemporary(rule.userId,
                CreateGroupResp.newBuilder().setGroup(GroupFixture.serverGroup(rule, gid).group).addFailedMembers(bob).build());
        // A copy-on-write list, because sendMsg may be called on another thread while the test
        // reads the list.
        List<DefaultImplMessage> sent = new CopyOnWriteArrayList<>();
        MsgCenter.getInstance(rule.userId, false).addOnMsgCenterListener(new MsgCenter.MsgCenterListener(FitsMode.NORMAL) {
            @Override
            public void sendMsg(DefaultImplMessage message) {
                sent.add(message);
            }
        });

        // as the chat window does on entering the group's chat
        GroupUtils.updateGroupStatus(rule.home, gid);
        // The dialog's decor view is measured and laid out at exactly 1080 by 1920, so its
        // children have real sizes before their texts are searched.
        View root = GroupFixture.latestDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        SignedInRule.idle();
        assertTrue(holds(root, "Bob"));
        View label = withText(root, rule.home.getString(R.string.invite_send_link));
        // The label is only located by its text; the tap below goes to its parent view.
        assertNotNull(label);
        ((View) label.getParent()).performClick();

        SignedInRule.waitFor("the link sent", () -> !sent.isEmpty());
        // The message must go to the private dialog between the account and Bob, and its body must
        // contain the token made earlier.
        assertEquals(Store.privateDialogId(rule.userId, bob), sent.get(0).getDialogId());
        assertTrue(sent.get(0).getContent().contains(token));
        SignedInRule.waitFor("the link on the server", () -> onServer(sent.get(0).getDialogId()));
    }

    /**
     * Reads the stub store under its lock, since the server side also changes it. A dialog with no
     * chat yet, or with a chat that has no messages, counts as not there.
     */
    private boolean onServer(String dialog) {
        synchronized (rule.server.store) {
            Store.Chat chat = rule.server.store.chats.get(dialog);
            return chat != null && !chat.messages.isEmpty();
        }
    }

    private static boolean holds(View view, String text) {
        return withText(view, text) != null;
    }

    /**
     * A depth-first search that returns the first TextView whose text contains the string, or null
     * when none does. holds reduces the same search to a yes or no.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
