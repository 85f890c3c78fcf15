package com.im.chat.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.im.R;
import com.im.chat.group.activity.GroupCreateActivity;
import com.im.chat.group.activity.GroupGroupManagementActivity;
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

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Keep anonymous group identities: a new anonymous group reserves key bundles for the owner's
 * identities and the owner acts under the first; the owner's reset (group management) moves it to a
 * new self uid that holds the next one, and the app binds that reserved key pair to the new uid.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousResetTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void resetMovesTheOwnerToTheNextReservedIdentity() throws Exception {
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
}
