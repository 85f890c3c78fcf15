package com.im.chat.group;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;

import com.google.protobuf.ByteString;

import org.whispersystems.libsignal.ecc.Curve;

import im.Contact;
import im.Group;
import im.GroupMember;
import im.Key;
import im.notif.ContactUpdatedNotif;
import im.notif.GroupMemberUpdatedNotif;
import im.notif.GroupUpdatedNotif;
import stubs.server.ImServer;
import stubs.server.SignedInRule;
import stubs.server.Store;

import org.robolectric.shadows.ShadowDialog;

/** Test helper for the group tests: other users and groups on the IM server replacement, known to the signed-in app. */
public final class GroupFixture {
    private GroupFixture() {
    }

    /** A new account on the server (no device). */
    public static int addUser(ImServer server, String name) {
        synchronized (server.store) {
            Store.Account a = new Store.Account();
            a.id = server.store.nextUid++;
            a.name = name;
            // A real account has an identity key; group key bundles carry each member's.
            a.ikey = Key.newBuilder().setVer(1).setPk(ByteString.copyFrom(Curve.generateKeyPair().getPublicKey().serialize())).build();
            a.updateTime = server.store.tick();
            server.store.accounts.put(a.id, a);
            return a.id;
        }
    }

    /** Makes a new user a contact of the signed-in user on the server, pushes it, and waits until the app holds it. */
    public static int addContact(SignedInRule rule, String name) throws InterruptedException {
        int other = addUser(rule.server, name);
        Contact contact;
        synchronized (rule.server.store) {
            contact = Contact.newBuilder().setUser(rule.server.store.user(other)).setUpdateTime(rule.server.store.tick()).build();
            rule.server.store.account(rule.userId).contacts.put(other, contact);
        }
        rule.server.push(rule.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        SignedInRule.waitFor("contact " + name, () -> ContactManager.getInstance(rule.userId).getAnyContact(other) != null);
        return other;
    }

    /**
     * A group on the server as CREATE_GROUP leaves it (owner first, then the other members), told to
     * the app with the group-updated push; waits until the app holds it with its members.
     */
    public static IMTeam addGroup(SignedInRule rule, String name, int owner, int... others) throws InterruptedException {
        return addGroup(rule, name, Group.Type.SUPER, owner, others);
    }

    public static IMTeam addGroup(SignedInRule rule, String name, Group.Type type, int owner, int... others) throws InterruptedException {
        int gid = addGroupOnServer(rule, name, type, owner, others);
        Store store = rule.server.store;
        Group view;
        GroupMemberUpdatedNotif added;
        synchronized (store) {
            Store.GroupData g = store.groups.get(gid);
            view = g.group.toBuilder().setMemberCount(g.members.size()).setMe(g.members.get(rule.userId)).build();
            added = GroupMemberUpdatedNotif.newBuilder().setGroupId(gid).setLastUpdated(g.group.getMembersUpdateTime())
                    .addAllTargetUids(g.members.keySet()).setType(GroupMemberUpdatedNotif.Type.MEMBER_ADDED).build();
        }
        // As the server tells a member who was added: who joined, then the group.
        rule.server.push(rule.userId, -1, 82, added);
        rule.server.push(rule.userId, -1, 81, GroupUpdatedNotif.newBuilder().setGroup(view).build());
        int expected = others.length + 1;
        SignedInRule.waitFor("group " + name, () -> {
            IMTeam team = GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true);
            return team != null && team.getMembers() != null && team.getMembers().size() >= expected
                    && ConversationRouter.getInstance(rule.userId).queryConversation("G-" + gid, true) != null;
        });
        return GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true);
    }

    /** The group on the server only; returns its id. */
    public static int addGroupOnServer(SignedInRule rule, String name, Group.Type type, int owner, int... others) {
        Store store = rule.server.store;
        synchronized (store) {
            long now = store.tick();
            Store.GroupData g = new Store.GroupData();
            int gid = store.nextGroupId++;
            g.group = Group.newBuilder().setGroupId(gid).setOwnerUid(owner).setName(name).setType(type).setGlobalPermissions(1)
                    .setCreateTime(now).setUpdateTime(now).build();
            g.dialogId = "G-" + gid;
            Store.Chat chat = new Store.Chat();
            chat.id = g.dialogId;
            chat.groupId = gid;
            chat.updateTime = now;
            store.chats.put(chat.id, chat);
            store.groups.put(gid, g);
            put(store, g, owner, owner, GroupMember.Type.OWNER);
            for (int uid : others) put(store, g, uid, owner, GroupMember.Type.NORMAL);
            g.group = g.group.toBuilder().setMembersUpdateTime(store.tick()).build(); // members changed last, as CREATE_GROUP leaves it
            return gid;
        }
    }

    private static void put(Store store, Store.GroupData g, int uid, int inviter, GroupMember.Type type) {
        long now = store.tick();
        g.members.put(uid, GroupMember.newBuilder().setUserId(uid).setType(type).setInviter(inviter).setCreateTime(now).setUpdateTime(now).build());
        Store.Chat chat = store.chats.get(g.dialogId);
        chat.members.add(uid);
    }

    /** A live invite link of the group, made by its owner, as CREATE_INVITE_TOKEN leaves it. */
    public static String addInviteToken(SignedInRule rule, int gid) {
        synchronized (rule.server.store) {
            Store.GroupData g = rule.server.store.groups.get(gid);
            String token = "t" + gid + "x" + rule.server.store.tick();
            g.tokens.put(token, im.GroupInviteToken.newBuilder().setToken(token).setGroupId(gid).setOwner(g.group.getOwnerUid())
                    .setCreateTime(rule.server.store.tick()).build());
            return token;
        }
    }

    /** Tells the user of the server's copy of the group, as the server tells a member of a change. */
    public static void pushGroup(SignedInRule rule, int gid) {
        Group view;
        synchronized (rule.server.store) {
            Store.GroupData g = rule.server.store.groups.get(gid);
            view = g.group.toBuilder().setMemberCount(g.members.size()).setMe(g.members.get(rule.userId)).build();
        }
        rule.server.push(rule.userId, -1, 81, GroupUpdatedNotif.newBuilder().setGroup(view).build());
    }

    /** Changes the server's copy of the group (as the owner's UPDATE_GROUP would). */
    public static void updateGroup(SignedInRule rule, int gid, java.util.function.UnaryOperator<Group.Builder> change) {
        synchronized (rule.server.store) {
            Store.GroupData g = rule.server.store.groups.get(gid);
            g.group = change.apply(g.group.toBuilder()).setUpdateTime(rule.server.store.tick()).build();
        }
    }

    /** Without the server: the account's group data set up (as at login) and the team kept in it; returns the kept team. */
    public static IMTeam keepGroup(long uid, IMTeam team) {
        com.im.ModuleManager.Companion.getLazyInstance().login(uid);
        com.im.ModuleManager.Companion.getLazyInstance().getModule(uid, TeamGroupDataManager.class).putGroupToCache(Long.parseLong(team.getId()), team);
        return GroupManager.getInstance().getGroupWithOption(uid, Long.parseLong(team.getId()), true);
    }

    /** A device of this user on the server with its identity and signed keys, as the user's app registers them. */
    public static Store.Dev addDevice(SignedInRule rule, int uid) throws Exception {
        Store store = rule.server.store;
        Store.Dev phone = new Store.Dev();
        synchronized (store) {
            Store.Account account = store.account(uid);
            org.whispersystems.libsignal.ecc.ECKeyPair identity = Curve.generateKeyPair();
            byte[] signedPk = Curve.generateKeyPair().getPublicKey().serialize();
            account.ikey = Key.newBuilder().setVer(1).setPk(ByteString.copyFrom(identity.getPublicKey().serialize())).build();
            phone.id = account.nextDevice++;
            phone.device = im.Device.newBuilder().setDeviceId(phone.id).setAvailable(true).build();
            phone.skey = Key.newBuilder().setVer(3).setPk(ByteString.copyFrom(signedPk))
                    .setSign(ByteString.copyFrom(Curve.calculateSignature(identity.getPrivateKey(), signedPk))).build();
            account.devices.put(phone.id, phone);
        }
        return phone;
    }

    /** Adds this contact to the group through GroupManager (ADD_GROUP_MEMBERS); returns the list that its callback fills with the new members. */
    public static java.util.List<IMTeamMember> addMembers(SignedInRule rule, int gid, int contact) {
        IMTeamMember member = TeamUtils.contactToTeamMember(rule.userId, ContactManager.getInstance(rule.userId).getAnyContact(contact), gid);
        java.util.List<IMTeamMember> added = new java.util.ArrayList<>();
        GroupManager.getInstance().addGroupMembers(rule.userId, gid, "G-" + gid, java.util.Collections.singletonList(member), true,
                0L, null, true, new GroupManager.AddMembersCallback() {
                    @Override
                    public void onError(int code, String errMsg) {
                        throw new AssertionError(code + " " + errMsg);
                    }

                    @Override
                    public void onSuccess(java.util.List<IMTeamMember> newMembers, Object from) {
                        added.addAll(newMembers);
                    }
                });
        return added;
    }

    /** The server's copy of the group. */
    public static Store.GroupData serverGroup(SignedInRule rule, int gid) {
        synchronized (rule.server.store) {
            return rule.server.store.groups.get(gid);
        }
    }

    /** Waits until the list lays out the row whose name holds this text; returns the row's content view (vg_content). */
    public static View memberRow(RecyclerView list, String name) throws InterruptedException {
        View[] found = new View[1];
        SignedInRule.waitFor("the row of " + name, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
                if (label != null && label.getText().toString().contains(name)) found[0] = list.getChildAt(i).findViewById(R.id.vg_content);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The dialog shown last; fails when none was. */
    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** The server tells of this join request; once the app has it, the group's join-request page opens and its first row's "review" is tapped. */
    public static void reviewRequest(SignedInRule rule, int gid, im.PendingGroupMember request) throws InterruptedException {
        rule.server.push(rule.userId, -1, 88, im.notif.PendingMemberUpdatedNotif.newBuilder().addPendingMembers(request).build());
        SignedInRule.waitFor("the request in the app", () ->
                !GroupPermissionManager.getInstance().obtainPendingMembers(rule.userId, gid, im.PendingGroupMember.Type.JOIN_BY_TOKEN).isEmpty());

        com.im.chat.group.activity.GroupJoinRequestListActivity screen = org.robolectric.Robolectric.buildActivity(com.im.chat.group.activity.GroupJoinRequestListActivity.class,
                com.im.chat.group.activity.GroupJoinRequestListActivity.getStartIntent(rule.home, gid)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.findViewById(R.id.tv_review).performClick();
    }

    /**
     * Opens the group's chat and taps its title's picture, as a user opens the group's profile; returns the profile
     * that the tap starts, once it shows the group's name.
     */
    public static com.im.chat.group.activity.GroupInfoActivity openProfile(SignedInRule rule, int gid, String name) throws InterruptedException {
        rule.openChat(new com.im.chat.recent.MessageTarget(gid, true));
        while (org.robolectric.Shadows.shadowOf(rule.home).getNextStartedActivity() != null) ; // screens opened before
        com.im.chat.chatwindow.ChatFixture.layOut(rule.home);
        View title = com.im.chat.chatwindow.ChatFixture.find(rule.home.getWindow().getDecorView(), com.im.chat.chatwindow.widgets.panels.ChatTitlePanel.class);
        SignedInRule.tap(com.im.chat.chatwindow.ChatFixture.find(title, com.im.common.widget.imageview.HeadImageView.class));
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(rule.home).getNextStartedActivity();
        assertNotNull("no profile opened", opened);
        com.im.chat.group.activity.GroupInfoActivity profile = org.robolectric.Robolectric.buildActivity(com.im.chat.group.activity.GroupInfoActivity.class, opened).setup().get();
        SignedInRule.waitFor("the profile", () -> name.contentEquals(((TextView) profile.findViewById(R.id.tv_group_name)).getText()));
        return profile;
    }
}
