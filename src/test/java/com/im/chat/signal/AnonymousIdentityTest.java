package com.im.chat.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.activity.GroupEditTextActivity;
import com.im.chat.group.model.IMTeam;
import com.im.contact.GroupManager;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.KeyPairRow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.libsignal.ecc.Curve;

import im.Key;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Keep anonymous group identities: a new nickname in an anonymous group takes a new self uid with an
 * identity of its own: the app makes a fresh identity key and a signed key for it, the server keeps
 * them under the new uid, and the app takes the new uid as its self in the group and binds the kept
 * key pair to it for that group.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousIdentityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void newNicknameTakesAFreshIdentity() throws Exception {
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
