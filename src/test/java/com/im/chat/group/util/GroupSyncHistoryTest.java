package com.im.chat.group.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.ui.SyncMsgDialog;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.DeviceMessage;
import im.Group;
import im.PendingGroupMember;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Let new members see history: when the owner of an encrypted group accepts a join request, the sync
 * dialog asks how far back; syncing hands the new member's device the keys of the group's messages
 * (SYNC_HISTORY_MESSAGES).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSyncHistoryTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void acceptedMemberGetsTheKeysOfThreeDays() throws Exception {
        int gid = Integer.parseInt(GroupFixture.addGroup(rule, "Hikers", Group.Type.SECURED, rule.userId).getId());
        int bob = GroupFixture.addUser(rule.server, "Bob");
        Store store = rule.server.store;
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
        SignedInRule.idle();
        rule.home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (store) {
                return !store.chats.get("G-" + gid).messages.isEmpty();
            }
        });
        GroupFixture.reviewRequest(rule, gid, request);
        SignedInRule.waitFor("the sync dialog", () -> ShadowDialog.getLatestDialog() instanceof SyncMsgDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sync).performClick();

        SignedInRule.waitFor("the keys on Bob's phone", () -> {
            synchronized (store) {
                return !phone.inbox.isEmpty();
            }
        });
        DeviceMessage keys;
        synchronized (store) {
            keys = phone.inbox.firstEntry().getValue();
        }
        assertEquals(rule.userId, keys.getSourceUser());
        assertTrue(keys.getContent().size() > 0);
    }
}
