package com.im.chat.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.activity.GroupCreateActivity;
import com.im.chat.group.activity.GroupEditTextActivity;
import com.im.chat.group.activity.GroupGroupManagementActivity;
import com.im.chat.group.model.IMTeam;
import com.im.common.dialog.CommonDialog;
import com.im.contact.GroupManager;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.KeyPairRow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.libsignal.ecc.Curve;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import im.Key;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * The account's keys:
 * <ul>
 * <li>maintain prekeys and device keys: when the server reports that the device's one-time prekeys run low (push 31),
 * the app uploads a batch of 100 new public prekeys with the versions that follow the highest one (none yet: 1 to
 * 100);</li>
 * <li>side data kept on the server encrypted (contact remarks): sealed with a key derived from the account's own
 * identity key and a salt; opened again with the same salt, not with another one;</li>
 * <li>keep anonymous group identities, reset: a new anonymous group reserves key bundles for the owner's identities and
 * the owner acts under the first; the owner's reset (group management) moves it to a new self uid that holds the next
 * one, and the app binds that reserved key pair to the new uid;</li>
 * <li>keep anonymous group identities, nickname: a new nickname in an anonymous group takes a new self uid with an
 * identity of its own: the app makes a fresh identity key and a signed key for it, the server keeps them under the new
 * uid, and the app takes the new uid as its self in the group and binds the kept key pair to it for that group.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class SignalKeysTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void prekeysRemarksAndAnonymousIdentities() throws Exception {
        // Maintain prekeys and device keys (was PreKeyRefillTest)
        lowPrekeysAreRefilled();
        // Side data kept on the server encrypted (was SideDataCipherTest)
        remarksOpenOnlyWithTheirSalt();
        // Keep anonymous group identities: the owner's reset, in the first group (was AnonymousResetTest)
        resetMovesTheOwnerToTheNextReservedIdentity();
        // Keep anonymous group identities: a new nickname, in another group (was AnonymousIdentityTest)
        newNicknameTakesAFreshIdentity();
    }

    private void lowPrekeysAreRefilled() throws Exception {
        Store store = signedIn.server.store;
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        Store.Dev device;
        synchronized (store) {
            device = store.account(signedIn.userId).devices.get(1);
            device.okeys.clear();
        }

        signedIn.server.pushDevice(signedIn.userId, 1, 31, null);
        SignedInRule.waitFor("the new prekeys", () -> {
            synchronized (store) {
                return device.okeys.size() >= 100;
            }
        });
        synchronized (store) {
            assertEquals(1, (int) device.okeys.firstKey());
            assertEquals(100, (int) device.okeys.headMap(101).lastKey());
            assertEquals(100, device.okeys.headMap(101).size());
            for (Key key : device.okeys.values()) assertEquals(33, key.getPk().size());
        }
    }

    private void remarksOpenOnlyWithTheirSalt() {
        byte[] remark = "Bob from the harbour".getBytes(StandardCharsets.UTF_8);
        SignalManager.RootKeyPair sealed = RemarkCipher.encryptRemarkContent(signedIn.userId, remark, null);
        assertNotNull(sealed);
        assertFalse(Arrays.equals(remark, sealed.first));
        assertEquals("Bob from the harbour", RemarkCipher.decryptRemarkContent(signedIn.userId, sealed.first, sealed.second));

        SignalManager.RootKeyPair other = RemarkCipher.encryptRemarkContent(signedIn.userId, remark, "another salt".getBytes());
        assertFalse(Arrays.equals(sealed.first, other.first));
        assertNotEquals("Bob from the harbour", RemarkCipher.decryptRemarkContent(signedIn.userId, sealed.first, "another salt".getBytes()));
    }

    private void resetMovesTheOwnerToTheNextReservedIdentity() throws Exception {
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class,
                GroupCreateActivity.createIntent(signedIn.home, 0, true, false)).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Masks");
        create.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        Store store = signedIn.server.store;
        SignedInRule.waitFor("the anonymous group", () -> {
            synchronized (store) {
                return !store.groups.isEmpty() && store.groups.values().iterator().next().anonymousUids.containsKey(signedIn.userId);
            }
        });
        int gid;
        int first;
        synchronized (store) {
            Store.GroupData g = store.groups.values().iterator().next();
            gid = g.group.getGroupId();
            first = g.anonymousUids.get(signedIn.userId);
        }
        SignedInRule.waitFor("the first identity in the app", () -> {
            com.im.chat.group.model.IMTeam team = GroupManager.getInstance().getGroupWithOption(signedIn.userId, gid, true);
            return team != null && team.getSelfUid() == first;
        });
        signedIn.settle();

        GroupGroupManagementActivity manage = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(signedIn.home, gid)).setup().get();
        signedIn.settle();
        manage.findViewById(R.id.tv_reset_anony).performClick();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_right).performClick();

        SignedInRule.waitFor("the new identity", () -> {
            synchronized (store) {
                return store.groups.get(gid).anonymousUids.get(signedIn.userId) != first;
            }
        });
        int next;
        synchronized (store) {
            next = store.groups.get(gid).anonymousUids.get(signedIn.userId);
            assertNotEquals(store.account(first).ikey.getPk(), store.account(next).ikey.getPk());
        }
        SignedInRule.waitFor("the new identity in the app", () -> GroupManager.getInstance().getGroupWithOption(signedIn.userId, gid, true).getSelfUid() == next);
        SignedInRule.waitFor("the key pair bound to the new uid", () -> bound(next) != null);
        assertEquals(gid, bound(next).getVersion());
        assertNotNull(bound(first));
    }

    private KeyPairRow bound(int owner) {
        for (KeyPairRow row : DatabaseHelper.getUserSession(signedIn.userId, DatabaseHelper.DBCategory.signal.name()).getRowKeyPairDao().loadAll()) {
            if (row.getOwnerId() == owner) return row;
        }
        return null;
    }

    private void newNicknameTakesAFreshIdentity() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Masks", bob, signedIn.userId).getId());
        GroupFixture.updateGroup(signedIn, gid, group -> group.setAnonymous(true));
        GroupFixture.pushGroup(signedIn, gid);
        SignedInRule.waitFor("the anonymous group", () -> GroupManager.getInstance().getGroupWithOption(signedIn.userId, gid, true).isAnonymous());
        signedIn.settle();

        GroupEditTextActivity nick = Robolectric.buildActivity(GroupEditTextActivity.class,
                GroupEditTextActivity.createTeamNickIntent(signedIn.home, gid, signedIn.userId)).setup().get();
        ((EditText) nick.findViewById(R.id.et)).setText("Shadow");
        nick.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        SignedInRule.waitFor("the nickname screen to close", nick::isFinishing);
        signedIn.settle();

        int self;
        Key identity;
        Key signed;
        Key own;
        synchronized (signedIn.server.store) {
            Store store = signedIn.server.store;
            self = store.groups.get(gid).anonymousUids.get(signedIn.userId);
            identity = store.account(self).ikey;
            signed = store.account(self).devices.values().iterator().next().skey;
            own = store.account(signedIn.userId).ikey;
            assertEquals("Shadow", store.groups.get(gid).members.get(signedIn.userId).getNickname());
        }
        assertNotEquals(own.getPk(), identity.getPk());
        assertTrue(Curve.verifySignature(Curve.decodePoint(identity.getPk().toByteArray(), 0), signed.getPk().toByteArray(), signed.getSign().toByteArray()));
        IMTeam team = GroupManager.getInstance().getGroupWithOption(signedIn.userId, gid, true);
        assertEquals(self, team.getSelfUid());
        KeyPairRow bound = null;
        for (KeyPairRow row : DatabaseHelper.getUserSession(signedIn.userId, DatabaseHelper.DBCategory.signal.name()).getRowKeyPairDao().loadAll()) {
            if (row.getOwnerId() == self) bound = row;
        }
        assertNotNull("the key pair bound to the new self uid", bound);
        assertEquals(gid, bound.getVersion());
    }
}
