/*
 * Each of three blocks writes a pending JOIN_BY_TOKEN request for Bob straight into the fake
 * server's store, then drives the signed-in owner's app. The accept block reviews the request
 * through GroupFixture and waits for Bob to be a member not marked deleted, with the request state
 * ACCEPTED. The ignore block pushes the request to the app, opens the pending-users screen from
 * group management, selects the row in edit mode and ignores it; it then waits for IGNORED with
 * Bob still outside the group. The sync block first sends a message in a secured group. It then
 * accepts Bob, confirms the sync dialog and waits for a device message from the owner in the inbox
 * of Bob's phone.
 */
package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.ui.SyncMsgDialog;
import com.im.chat.recent.MessageTarget;
import im.DeviceMessage;
import im.Group;
import im.GroupMember;
import im.PendingGroupMember;
import im.notif.PendingMemberUpdatedNotif;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Review join requests, three jobs in one signed-in session:
 * <ul>
 * <li>accept: a request that reached the owner (PENDING_MEMBER_UPDATED) is listed on the request screen; accepting it
 * sends HANDLE_PENDING_GROUP_MEMBERS and the asker becomes a member;</li>
 * <li>ignore: the owner opens the pending users from the group management screen, picks a request in edit mode and
 * ignores it (HANDLE_PENDING_GROUP_MEMBERS); the asker stays outside;</li>
 * <li>let new members see history: when the owner of an encrypted group accepts a join request, the sync dialog asks
 * how far back; syncing hands the new member's device the keys of the group's messages (SYNC_HISTORY_MESSAGES).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinRequestsTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerAcceptsIgnoresAndSyncsHistory() throws Exception {
        // Accept a request from the request list.
        {
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId);
            int gid = Integer.parseInt(team.getId());
            int bob = GroupFixture.addUser(rule.server, "Bob");
            PendingGroupMember request;
            synchronized (rule.server.store) {
                // Create and expiry times come from the store's clock; expiry is set 86,400,000
                // after creation, which is one day if the clock counts milliseconds.
                long now = rule.server.store.tick();
                request = PendingGroupMember.newBuilder().setGroupId(gid).setUserInfo(rule.server.store.user(bob))
                        .setType(PendingGroupMember.Type.JOIN_BY_TOKEN).setState(PendingGroupMember.State.PENDING)
                        .setDesc("I hike too").setCreateTime(now).setExpire(now + 86_400_000L).build();
                // The request is keyed by Bob's uid, the key that the state check after acceptance
                // reads.
                GroupFixture.serverGroup(rule, gid).pending.put(bob, request);
            }

            // reviewRequest drives the owner's acceptance of this request in the app.
            GroupFixture.reviewRequest(rule, gid, request);

            SignedInRule.waitFor("the new member on the server", () -> {
                synchronized (rule.server.store) {
                    GroupMember m = GroupFixture.serverGroup(rule, gid).members.get(bob);
                    // An entry marked deleted does not count as joined, so both the null check and
                    // the deleted flag are needed.
                    return m != null && !m.getDeleted();
                }
            });
            assertEquals(PendingGroupMember.State.ACCEPTED, GroupFixture.serverGroup(rule, gid).pending.get(bob).getState());
        }

        // Ignore a request picked among the pending users.
        {
            while (shadowOf(rule.home).getNextStartedActivity() != null) ; // screens opened before
            // The drain loop above empties intents recorded by the previous block so the screens
            // started here are the ones found.
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId);
            int gid = Integer.parseInt(team.getId());
            int bob = GroupFixture.addUser(rule.server, "Bob");
            PendingGroupMember request;
            synchronized (rule.server.store) {
                long now = rule.server.store.tick();
                request = PendingGroupMember.newBuilder().setGroupId(gid).setUserInfo(rule.server.store.user(bob))
                        .setType(PendingGroupMember.Type.JOIN_BY_TOKEN).setState(PendingGroupMember.State.PENDING)
                        .setDesc("I hike too").setCreateTime(now).setExpire(now + 86_400_000L).build();
                GroupFixture.serverGroup(rule, gid).pending.put(bob, request);
            }
            // Writing the store alone does not reach the app; the push delivers the request so the
            // app's pending list has it before the screens open.
            rule.server.push(rule.userId, -1, 88, PendingMemberUpdatedNotif.newBuilder().addPendingMembers(request).build());
            // The wait reads the app's local pending list for this group and request type, not the
            // server's.
            SignedInRule.waitFor("the request in the app", () ->
                    !GroupPermissionManager.getInstance().obtainPendingMembers(rule.userId, gid, PendingGroupMember.Type.JOIN_BY_TOKEN).isEmpty());

            GroupGroupManagementActivity management = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                    GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
            // Tapping the pending-users row must start GroupPendingUsersActivity; the recorded
            // intent is checked and then used to build that screen.
            management.findViewById(R.id.vg_pengding_users).performClick();
            Intent started = shadowOf(management).getNextStartedActivity();
            assertEquals(GroupPendingUsersActivity.class.getName(), started.getComponent().getClassName());
            GroupPendingUsersActivity screen = Robolectric.buildActivity(GroupPendingUsersActivity.class, started).setup().get();
            rule.settle();

            // The toolbar's right button switches the list to edit mode, in which tapping a row's
            // content selects it.
            screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
            RecyclerView list = screen.findViewById(R.id.rv_join_requests);
            // The list is measured 1000 wide and up to 2000 high, then laid out, so the holder at
            // position 0 exists; without this it would be null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            assertNotNull(row);
            row.itemView.findViewById(R.id.vg_content).performClick();
            SignedInRule.idle();
            // The ignore action works on the rows selected in edit mode, here Bob's request alone.
            screen.findViewById(R.id.tv_edit_ignore).performClick();

            SignedInRule.waitFor("the request ignored on the server", () -> {
                synchronized (rule.server.store) {
                    return GroupFixture.serverGroup(rule, gid).pending.get(bob).getState() == PendingGroupMember.State.IGNORED;
                }
            });
            // Ignoring changes only the request's state and must leave Bob without a member entry.
            assertTrue(GroupFixture.serverGroup(rule, gid).members.get(bob) == null);
        }

        // Let new members see history: the accepted member gets the keys of three days.
        {
            // The group is secured, so its messages carry keys that can be handed to a new member.
            int gid = Integer.parseInt(GroupFixture.addGroup(rule, "Hikers", Group.Type.SECURED, rule.userId).getId());
            int bob = GroupFixture.addUser(rule.server, "Bob");
            Store store = rule.server.store;
            // Bob gets a device whose inbox receives the history keys checked at the end.
            Store.Dev phone = GroupFixture.addDevice(rule, bob);
            PendingGroupMember request;
            synchronized (store) {
                long now = store.tick();
                request = PendingGroupMember.newBuilder().setGroupId(gid).setUserInfo(store.user(bob))
                        .setType(PendingGroupMember.Type.JOIN_BY_TOKEN).setState(PendingGroupMember.State.PENDING)
                        .setCreateTime(now).setExpire(now + 86_400_000L).build();
                GroupFixture.serverGroup(rule, gid).pending.put(bob, request);
            }
            // A message makes the group's first key.
            rule.openChat(new MessageTarget(gid, true));
            ((InputPanelEditText) rule.home.findViewById(R.id.edit)).setText("hello group");
            // Idling lets the typed text reach the input panel before send is tapped.
            SignedInRule.idle();
            rule.home.findViewById(R.id.send_shadow).performClick();
            // Waiting for the stored message makes sure a key exists before Bob is accepted; with
            // no message there would be nothing to sync.
            SignedInRule.waitFor("the message on the server", () -> {
                synchronized (store) {
                    return !store.chats.get("G-" + gid).messages.isEmpty();
                }
            });

            GroupFixture.reviewRequest(rule, gid, request);
            // For this secured group, accepting the request shows SyncMsgDialog, whose tv_sync
            // button starts the sync.
            SignedInRule.waitFor("the sync dialog", () -> ShadowDialog.getLatestDialog() instanceof SyncMsgDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sync).performClick();

            SignedInRule.waitFor("the keys on Bob's phone", () -> {
                synchronized (store) {
                    return !phone.inbox.isEmpty();
                }
            });
            DeviceMessage keys;
            synchronized (store) {
                // The inbox's first entry is read under the store lock, as the server side may
                // still be adding to it.
                keys = phone.inbox.firstEntry().getValue();
            }
            // The keys must come from the signed-in owner who accepted Bob, and must carry some
            // content.
            assertEquals(rule.userId, keys.getSourceUser());
            assertTrue(keys.getContent().size() > 0);
        }
    }
}
