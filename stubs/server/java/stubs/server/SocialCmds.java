// Stand-in (stubs/server): the IM server replacement's contacts, contact requests, blocking, privacy
// settings and groups (members, admins, invite tokens, group dialogs "G-<id>" and their key bundles),
// with the pushes that tell the users concerned.
package stubs.server;

import com.google.protobuf.Descriptors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import im.Contact;
import im.ContactRequest;
import im.Empty;
import im.Group;
import im.GroupMember;
import im.notif.ContactRequestUpdatedNotif;
import im.notif.ContactUpdatedNotif;
import im.notif.GroupMemberUpdatedNotif;
import im.notif.GroupUpdatedNotif;
import im.notif.RemovedFromGroupNotif;
import im.notif.UserBlockedNotif;
import im.notif.UserUnblockedNotif;
import im.group.AddGroupMembersReq;
import im.group.AddGroupMembersResp;
import im.group.BlockGroupMembersReq;
import im.group.CreateGroupReq;
import im.group.CreateGroupResp;
import im.group.CreateInviteTokenReq;
import im.group.DismissGroupReq;
import im.group.GetGroupByTokenReq;
import im.group.GetGroupByTokenResp;
import im.group.GetGroupReq;
import im.group.GetGroupResp;
import im.group.GroupTransferReq;
import im.group.JoinGroupByTokenReq;
import im.group.JoinGroupByTokenResp;
import im.group.LeaveGroupReq;
import im.group.ListCommonGroupsReq;
import im.group.ListCommonGroupsResp;
import im.group.ListGroupMemberUpdatesReq;
import im.group.ListGroupMemberUpdatesResp;
import im.group.ListGroupMembersByIdReq;
import im.group.ListGroupMembersByIdResp;
import im.group.ListGroupMembersByPageReq;
import im.group.ListGroupMembersByPageResp;
import im.group.ListGroupsReq;
import im.group.ListGroupsResp;
import im.group.RemoveGroupMembersReq;
import im.group.RemoveGroupMembersResp;
import im.group.UnblockGroupMembersReq;
import im.group.UpdateGroupAdminReq;
import im.group.UpdateGroupReq;
import im.group.UpdateNicknameReq;
import im.user.DeleteContactReq;
import im.user.GetGroupKeyBundleReq;
import im.user.GetKeyBundleResp;
import im.user.HandleContactRequestReq;
import im.user.HandleContactRequestResp;
import im.user.ListBlockedUsersResp;
import im.user.ListContactsReq;
import im.user.ListContactsResp;
import im.user.ListPrivacySettingsResp;
import im.user.SendContactRequestReq;
import im.user.TryAddContactReq;
import im.user.TryAddContactResp;
import im.user.UpdateContactReq;
import im.user.UpdatePrivacySettingReq;

final class SocialCmds {
    private final ImServer server;
    private final Store store;
    private final ChatCmds chats;
    private final AccountCmds accounts;
    private final Map<Integer, ListPrivacySettingsResp> privacy = new java.util.HashMap<>();
    /** Per user: the permission bits given to single other users (UPDATE_PRIVACY_FOR_USER, or with an accepted request). */
    private final Map<Integer, Map<Integer, Integer>> permissions = new java.util.HashMap<>();

    SocialCmds(ImServer server, ChatCmds chats, AccountCmds accounts) {
        this.server = server;
        this.store = server.store;
        this.chats = chats;
        this.accounts = accounts;
        // contacts
        server.on(51, (c, b) -> {
            long offset = ListContactsReq.parseFrom(b).getOffset();
            ListContactsResp.Builder resp = ListContactsResp.newBuilder().setOffset(offset);
            for (Contact contact : store.account(c.uid).contacts.values()) {
                if (contact.getUpdateTime() > offset) {
                    resp.addContacts(contact.toBuilder().setUser(store.user(contact.getUser().getUserId())));
                    resp.setOffset(Math.max(resp.getOffset(), contact.getUpdateTime()));
                }
            }
            return resp.build();
        });
        server.on(52, (c, b) -> {
            UpdateContactReq req = UpdateContactReq.parseFrom(b);
            Contact contact = contactOf(c.uid, req.getContactUid());
            if (req.getRemark().length() > 64) throw new ImServer.Fail(5201);
            putContact(c.uid, contact.toBuilder().setAlias(req.getRemark()).build(), -1);
            return Empty.getDefaultInstance();
        });
        server.on(53, (c, b) -> {
            DeleteContactReq req = DeleteContactReq.parseFrom(b);
            Contact contact = contactOf(c.uid, req.getContactUid());
            putContact(c.uid, contact.toBuilder().setDeleted(true).build(), -1);
            Contact back = store.account(req.getContactUid()).contacts.get(c.uid);
            if (req.getBothSides() && back != null && !back.getDeleted()) {
                putContact(req.getContactUid(), back.toBuilder().setDeleted(true).build(), -1);
            }
            return Empty.getDefaultInstance();
        });
        server.on(54, (c, b) -> {
            TryAddContactReq req = TryAddContactReq.parseFrom(b);
            Store.Account target = store.account(req.getContactUid());
            if (target.blocked.contains(c.uid)) throw new ImServer.Fail(6101);
            Contact back = target.contacts.get(c.uid);
            boolean auto = privacy(target.id).getAutoAcceptContact() || back != null && !back.getDeleted();
            if (!auto) return TryAddContactResp.newBuilder().setSucc(false).build();
            Contact contact = befriend(c.uid, target.id, req.getReferer());
            return TryAddContactResp.newBuilder().setSucc(true).setContact(contact).build();
        });
        server.on(55, (c, b) -> {
            SendContactRequestReq req = SendContactRequestReq.parseFrom(b);
            if (req.getContactUid() == c.uid) throw new ImServer.Fail(400);
            Store.Account target = store.account(req.getContactUid());
            if (target.blocked.contains(c.uid)) throw new ImServer.Fail(6101);
            if (req.getDesc().length() > 200) throw new ImServer.Fail(5202);
            ContactRequest mine = store.account(c.uid).requests.get(target.id);
            if (mine != null && mine.getState() == ContactRequest.State.PENDING) {
                // Both asked each other: that is an accepted request.
                befriend(c.uid, target.id, req.getReferer());
                return Empty.getDefaultInstance();
            }
            long now = store.tick();
            ContactRequest request = ContactRequest.newBuilder().setSender(store.user(c.uid)).setReferer(req.getReferer())
                    .setDesc(req.getDesc()).setState(ContactRequest.State.PENDING).setUpdateTime(now)
                    .setExpire(now + 30L * 86_400_000L).build();
            target.requests.put(c.uid, request);
            server.push(target.id, -1, 52, ContactRequestUpdatedNotif.newBuilder().setContactRequest(request).build());
            return Empty.getDefaultInstance();
        });
        server.on(57, (c, b) -> {
            HandleContactRequestReq req = HandleContactRequestReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            ContactRequest request = me.requests.get(req.getContactUid());
            if (request == null) throw new ImServer.Fail(404);
            if (request.getState() != ContactRequest.State.PENDING && request.getState() != ContactRequest.State.READ) {
                throw new ImServer.Fail(5701);
            }
            if (request.getExpire() < System.currentTimeMillis()) throw new ImServer.Fail(5702);
            HandleContactRequestResp.Builder resp = HandleContactRequestResp.newBuilder();
            if (req.getState() == ContactRequest.State.ACCEPTED) {
                if (req.hasPermissionsBitmap()) {
                    permissions.computeIfAbsent(c.uid, k -> new java.util.HashMap<>()).put(req.getContactUid(), req.getPermissionsBitmap().getValue());
                }
                resp.setContact(befriend(c.uid, req.getContactUid(), request.getReferer()));
            } else {
                updateRequest(c.uid, req.getContactUid(), req.getState());
            }
            return resp.build();
        });
        server.on(56, (c, b) -> {
            long offset = im.user.ListContactRequestsReq.parseFrom(b).getOffset();
            im.user.ListContactRequestsResp.Builder resp = im.user.ListContactRequestsResp.newBuilder().setOffset(offset);
            for (ContactRequest request : store.account(c.uid).requests.values()) {
                if (request.getUpdateTime() > offset) {
                    resp.addRequests(request.toBuilder().setSender(store.user(request.getSender().getUserId())))
                            .setOffset(Math.max(resp.getOffset(), request.getUpdateTime()));
                }
            }
            return resp.build();
        });
        server.on(59, (c, b) -> {
            im.user.DeleteContactRequestReq.Type type = im.user.DeleteContactRequestReq.parseFrom(b).getType();
            for (ContactRequest request : new ArrayList<>(store.account(c.uid).requests.values())) {
                boolean open = request.getState() == ContactRequest.State.PENDING || request.getState() == ContactRequest.State.READ;
                if (request.getState() != ContactRequest.State.DELETED && (type == im.user.DeleteContactRequestReq.Type.ALL
                        || open == (type == im.user.DeleteContactRequestReq.Type.UNHANDLED))) {
                    updateRequest(c.uid, request.getSender().getUserId(), ContactRequest.State.DELETED);
                }
            }
            return Empty.getDefaultInstance();
        });
        server.on(45, (c, b) -> {
            String query = im.user.SearchUserReq.parseFrom(b).getQuery().trim();
            im.user.SearchUserResp.Builder resp = im.user.SearchUserResp.newBuilder();
            for (Store.Account a : store.accounts.values()) {
                ListPrivacySettingsResp settings = privacy(a.id);
                im.UserReferer.Type how = null;
                if (!a.imId.isEmpty() && a.imId.equalsIgnoreCase(query) && settings.getFindMeById()) how = im.UserReferer.Type.IM_ID;
                boolean byPhone = !a.phone.isEmpty() && (query.equals(a.phone) || query.replace(" ", "").equals(a.countryCode + a.phone));
                if (byPhone && settings.getFindMeByPhone()) how = im.UserReferer.Type.PHONE;
                if (how != null && !a.blocked.contains(c.uid)) {
                    resp.addEntries(im.user.SearchUserResultEntry.newBuilder().setUser(store.user(a.id))
                            .setReferer(im.UserReferer.newBuilder().setType(how).setRelatedName(query)));
                }
            }
            return resp.build();
        });
        server.on(58, (c, b) -> {
            for (int uid : im.user.ReadContactRequestsReq.parseFrom(b).getContactUidsList()) {
                ContactRequest request = store.account(c.uid).requests.get(uid);
                if (request != null && request.getState() == ContactRequest.State.PENDING) updateRequest(c.uid, uid, ContactRequest.State.READ);
            }
            return Empty.getDefaultInstance();
        });
        server.on(510, (c, b) -> {
            int uid = im.user.CancelContactRequestReq.parseFrom(b).getContactUid();
            ContactRequest request = store.account(uid).requests.get(c.uid);
            if (request == null) throw new ImServer.Fail(404);
            updateRequest(uid, c.uid, ContactRequest.State.DELETED);
            return Empty.getDefaultInstance();
        });
        // blocking and privacy
        server.on(123, (c, b) -> {
            ListBlockedUsersResp.Builder resp = ListBlockedUsersResp.newBuilder();
            for (int uid : store.account(c.uid).blocked) resp.addBlockedUsers(store.user(uid));
            return resp.build();
        });
        server.on(124, (c, b) -> {
            int uid = im.user.BlockUserReq.parseFrom(b).getUserId();
            store.account(uid);
            store.account(c.uid).blocked.add(uid);
            server.push(c.uid, c.did, 42, UserBlockedNotif.newBuilder().setUserId(uid).build());
            return Empty.getDefaultInstance();
        });
        server.on(125, (c, b) -> {
            int uid = im.user.UnblockUserReq.parseFrom(b).getUserId();
            if (!store.account(c.uid).blocked.remove(uid)) throw new ImServer.Fail(404);
            server.push(c.uid, c.did, 43, UserUnblockedNotif.newBuilder().setUserId(uid).build());
            Contact contact = store.account(c.uid).contacts.get(uid);
            im.user.UnblockUserResp.Builder resp = im.user.UnblockUserResp.newBuilder();
            if (contact != null) resp.setContact(contact);
            return resp.build();
        });
        server.on(121, (c, b) -> privacy(c.uid));
        server.on(122, (c, b) -> {
            UpdatePrivacySettingReq req = UpdatePrivacySettingReq.parseFrom(b);
            ListPrivacySettingsResp.Builder settings = privacy(c.uid).toBuilder();
            for (Map.Entry<Descriptors.FieldDescriptor, Object> field : req.getAllFields().entrySet()) {
                Descriptors.FieldDescriptor target = settings.getDescriptorForType().findFieldByNumber(field.getKey().getNumber());
                if (target == null) throw new ImServer.Fail(400);
                settings.setField(target, field.getValue());
            }
            privacy.put(c.uid, settings.build());
            return Empty.getDefaultInstance();
        });
        // what one contact may see or do (last seen, status, call, forward, photo: bits 1, 2, 4, 8, 16)
        server.on(156, (c, b) -> {
            int target = im.user.EvalPrivacySettingReq.parseFrom(b).getTargetUser();
            store.account(target);
            return im.user.EvalPrivacySettingResp.newBuilder().setPermissionsBitmap(permissions(c.uid, target)).build();
        });
        server.on(157, (c, b) -> {
            im.user.UpdatePrivacyForUserReq req = im.user.UpdatePrivacyForUserReq.parseFrom(b);
            store.account(req.getUserId());
            permissions.computeIfAbsent(c.uid, k -> new java.util.HashMap<>()).put(req.getUserId(), req.getPermissionsBitmap().getValue());
            return Empty.getDefaultInstance();
        });
        // groups
        server.on(81, (c, b) -> createGroup(c, CreateGroupReq.parseFrom(b)));
        server.on(89, (c, b) -> GetGroupResp.newBuilder().setGroup(view(group(c.uid, GetGroupReq.parseFrom(b).getGroupId()), c.uid)).build());
        server.on(181, (c, b) -> {
            long offset = ListGroupsReq.parseFrom(b).getOffset();
            ListGroupsResp.Builder resp = ListGroupsResp.newBuilder().setOffset(offset);
            for (Store.GroupData g : store.groups.values()) {
                if (g.members.containsKey(c.uid) && g.group.getUpdateTime() > offset) {
                    resp.addGroups(view(g, c.uid)).setOffset(Math.max(resp.getOffset(), g.group.getUpdateTime()));
                }
            }
            return resp.build();
        });
        server.on(94, (c, b) -> {
            int other = ListCommonGroupsReq.parseFrom(b).getTargetUid();
            ListCommonGroupsResp.Builder resp = ListCommonGroupsResp.newBuilder();
            for (Store.GroupData g : store.groups.values()) {
                if (member(g, c.uid) && member(g, other)) resp.addGroups(view(g, c.uid));
            }
            return resp.build();
        });
        server.on(82, (c, b) -> {
            AddGroupMembersReq req = AddGroupMembersReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            AddGroupMembersResp.Builder resp = AddGroupMembersResp.newBuilder();
            List<Integer> added = new ArrayList<>();
            for (int uid : req.getTargetUidsList()) {
                boolean ok = store.accounts.containsKey(uid) && !g.blocked.containsKey(uid) && !store.account(uid).blocked.contains(c.uid);
                if (ok && !member(g, uid)) {
                    addMember(g, uid, c.uid, GroupMember.Type.NORMAL);
                    added.add(uid);
                }
                if (ok) resp.addSuccMembers(uid);
            }
            chats.deliver(c, req.getDeviceMessagesList());
            if (req.getKeyVer() > 0) store.chats.get(g.dialogId).keyVer = Math.max(store.chats.get(g.dialogId).keyVer, req.getKeyVer());
            if (!added.isEmpty()) logAction(g, c.uid, a -> a.setAddMembers(im.group.ListRecentActionsV2Resp.AddMembers.newBuilder().addAllTargets(added)));
            membersChanged(g, added, GroupMemberUpdatedNotif.Type.MEMBER_ADDED);
            return resp.build();
        });
        server.on(83, (c, b) -> {
            RemoveGroupMembersReq req = RemoveGroupMembersReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            admin(g, c.uid);
            RemoveGroupMembersResp.Builder resp = RemoveGroupMembersResp.newBuilder();
            List<Integer> removed = new ArrayList<>();
            for (int uid : req.getTargetUidsList()) {
                boolean ok = member(g, uid) && uid != g.group.getOwnerUid();
                if (ok) {
                    removeMember(g, uid);
                    removed.add(uid);
                    resp.addSuccMembers(uid);
                }
            }
            if (!removed.isEmpty()) logAction(g, c.uid, a -> a.setRemoveMembers(im.group.ListRecentActionsV2Resp.RemoveMembers.newBuilder().addAllTargets(removed)));
            membersChanged(g, removed, GroupMemberUpdatedNotif.Type.MEMBER_REMOVED);
            return resp.build();
        });
        server.on(84, (c, b) -> {
            for (int gid : LeaveGroupReq.parseFrom(b).getGroupIdsList()) {
                Store.GroupData g = group(c.uid, gid);
                if (g.group.getOwnerUid() == c.uid && g.members.size() > 1) throw new ImServer.Fail(412);
                removeMember(g, c.uid);
                logAction(g, c.uid, a -> a.setMemberLeft(im.group.ListRecentActionsV2Resp.MemberLeft.getDefaultInstance()));
                membersChanged(g, java.util.Collections.singletonList(c.uid), GroupMemberUpdatedNotif.Type.MEMBER_REMOVED);
            }
            return Empty.getDefaultInstance();
        });
        server.on(86, (c, b) -> {
            UpdateGroupReq req = UpdateGroupReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            if (!g.group.getAllIsAdmin()) admin(g, c.uid);
            Group.Builder group = g.group.toBuilder();
            for (Map.Entry<Descriptors.FieldDescriptor, Object> field : req.getAllFields().entrySet()) {
                Descriptors.FieldDescriptor target = group.getDescriptorForType().findFieldByName(field.getKey().getName());
                if (target != null && field.getKey().getNumber() != 1) group.setField(target, field.getValue());
            }
            if (req.getTargetFieldCase() == UpdateGroupReq.TargetFieldCase.NAME && (req.getName().isEmpty() || req.getName().length() > 64)) throw new ImServer.Fail(8601);
            // A join question or review comes alone (the fields share a oneof) and makes joining restricted.
            if (req.getTargetFieldCase() == UpdateGroupReq.TargetFieldCase.VERIFICATION) group.setRestricted(true);
            if (req.hasGlobalPermissionsBitmap()) group.setGlobalPermissions(withBits(g.group.getGlobalPermissions(), req.getGlobalPermissionsBitmap()));
            g.group = group.setUpdateTime(store.tick()).build();
            logUpdate(g, c.uid, req);
            chats.deliver(c, req.getDeviceMessagesForSecureKeyList());
            groupChanged(g);
            return Empty.getDefaultInstance();
        });
        server.on(87, (c, b) -> {
            UpdateGroupAdminReq req = UpdateGroupAdminReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            if (g.group.getOwnerUid() != c.uid) throw new ImServer.Fail(403);
            GroupMember m = g.members.get(req.getTargetUid());
            if (m == null || m.getType() == GroupMember.Type.OWNER) throw new ImServer.Fail(404);
            g.members.put(m.getUserId(), m.toBuilder().setType(req.getAdmin() ? GroupMember.Type.ADMIN : GroupMember.Type.NORMAL)
                    .setUpdateTime(store.tick()).build());
            if (req.getAdmin() && req.hasPermissionsBitmap()) {
                putPermission(g, m.getUserId(), withBits(0, req.getPermissionsBitmap()), 0, false);
            }
            logAction(g, c.uid, a -> a.setUpdateAdmin(im.group.ListRecentActionsV2Resp.UpdateAdmins.newBuilder().addTargets(m.getUserId()).setCancel(!req.getAdmin())));
            membersChanged(g, java.util.Collections.singletonList(m.getUserId()), null);
            for (GroupMember each : g.members.values()) {
                if (!each.getDeleted()) server.push(each.getUserId(), -1, 86, im.notif.GroupMemberRoleUpdatedNotif.newBuilder()
                        .setGroupId(g.group.getGroupId()).addGroupMembers(g.members.get(m.getUserId())).build());
            };
            return Empty.getDefaultInstance();
        });
        server.on(97, (c, b) -> {
            UpdateNicknameReq req = UpdateNicknameReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            g.members.put(c.uid, g.members.get(c.uid).toBuilder().setNickname(req.getNickname()).setUpdateTime(store.tick()).build());
            membersChanged(g, java.util.Collections.singletonList(c.uid), null);
            return Empty.getDefaultInstance();
        });
        server.on(99, (c, b) -> {
            GroupTransferReq req = GroupTransferReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            if (g.group.getOwnerUid() != c.uid) throw new ImServer.Fail(403);
            GroupMember next = g.members.get(req.getTargetOwnerId());
            if (next == null) throw new ImServer.Fail(404);
            long now = store.tick();
            g.members.put(c.uid, g.members.get(c.uid).toBuilder().setType(GroupMember.Type.ADMIN).setUpdateTime(now).build());
            g.members.put(next.getUserId(), next.toBuilder().setType(GroupMember.Type.OWNER).setUpdateTime(now).build());
            g.group = g.group.toBuilder().setOwnerUid(next.getUserId()).setUpdateTime(now).build();
            logAction(g, c.uid, a -> a.setOwnerTransfer(im.group.ListRecentActionsV2Resp.OwnerTransfer.newBuilder().setNewOwner(next.getUserId())));
            groupChanged(g);
            return Empty.getDefaultInstance();
        });
        server.on(188, (c, b) -> {
            DismissGroupReq req = DismissGroupReq.parseFrom(b);
            for (int gid : req.getGroupIdsList()) {
                Store.GroupData g = group(c.uid, gid);
                if (g.group.getOwnerUid() != c.uid) throw new ImServer.Fail(403);
                g.group = g.group.toBuilder().setDeleted(true).setUpdateTime(store.tick()).build();
                groupChanged(g);
                for (int uid : new ArrayList<>(g.members.keySet())) removeMember(g, uid);
            }
            return Empty.getDefaultInstance();
        });
        server.on(91, (c, b) -> {
            ListGroupMembersByIdReq req = ListGroupMembersByIdReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            ListGroupMembersByIdResp.Builder resp = ListGroupMembersByIdResp.newBuilder();
            for (int uid : req.getMemberIdsList()) if (g.members.containsKey(uid)) resp.addMembers(memberView(g, uid));
            return resp.build();
        });
        server.on(118, (c, b) -> {
            ListGroupMembersByPageReq req = ListGroupMembersByPageReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            List<Integer> uids = new ArrayList<>();
            for (GroupMember m : g.members.values()) {
                if (!m.getDeleted() && (!req.getAdminOnly() || m.getType() == GroupMember.Type.ADMIN || m.getType() == GroupMember.Type.OWNER)) uids.add(m.getUserId());
            }
            int from = Math.max(0, req.getPageNo()) * 100;
            ListGroupMembersByPageResp.Builder resp = ListGroupMembersByPageResp.newBuilder().setHasRemaining(uids.size() > from + 100);
            for (int uid : uids.subList(Math.min(from, uids.size()), Math.min(from + 100, uids.size()))) resp.addMembers(memberView(g, uid));
            return resp.build();
        });
        server.on(182, (c, b) -> {
            ListGroupMemberUpdatesReq req = ListGroupMemberUpdatesReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            ListGroupMemberUpdatesResp.Builder resp = ListGroupMemberUpdatesResp.newBuilder().setOffset(req.getOffset());
            for (GroupMember m : g.members.values()) {
                if (m.getUpdateTime() > req.getOffset()) {
                    resp.addMembers(memberView(g, m.getUserId())).setOffset(Math.max(resp.getOffset(), m.getUpdateTime()));
                }
            }
            return resp.build();
        });
        server.on(192, (c, b) -> {
            BlockGroupMembersReq req = BlockGroupMembersReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            admin(g, c.uid);
            for (int uid : req.getUserIdsList()) {
                g.blocked.put(uid, c.uid);
                if (member(g, uid)) removeMember(g, uid);
            }
            logAction(g, c.uid, a -> a.setBlockGroupMembers(im.group.ListRecentActionsV2Resp.BlockGroupMembers.newBuilder().addAllTargets(req.getUserIdsList())));
            membersChanged(g, req.getUserIdsList(), GroupMemberUpdatedNotif.Type.MEMBER_REMOVED);
            return Empty.getDefaultInstance();
        });
        server.on(193, (c, b) -> {
            UnblockGroupMembersReq req = UnblockGroupMembersReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            admin(g, c.uid);
            g.blocked.keySet().removeAll(req.getUserIdsList());
            logAction(g, c.uid, a -> a.setUnblockGroupMembers(im.group.ListRecentActionsV2Resp.UnBlockGroupMembers.newBuilder().addAllTargets(req.getUserIdsList())));
            return Empty.getDefaultInstance();
        });
        server.on(194, (c, b) -> {
            im.group.ListBlockedGroupMembersReq req = im.group.ListBlockedGroupMembersReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            admin(g, c.uid);
            int size = req.getPageSize() > 0 ? req.getPageSize() : 50;
            int from = (int) Math.max(0, req.getPageId());
            List<im.BlockedGroupMember> all = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : g.blocked.entrySet()) {
                String name = store.user(e.getKey()).getName();
                if (name.toLowerCase(java.util.Locale.ROOT).contains(req.getKeyword().toLowerCase(java.util.Locale.ROOT))) {
                    all.add(im.BlockedGroupMember.newBuilder().setUserId(e.getKey()).setUserNick(name).setGroupId(g.group.getGroupId())
                            .setBlockedBy(e.getValue()).build());
                }
            }
            im.group.ListBlockedGroupMembersResp.Builder resp = im.group.ListBlockedGroupMembersResp.newBuilder()
                    .addAllBlockedGroupMembers(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
            if (from + size < all.size()) resp.setNextPageId(from + size);
            return resp.build();
        });
        server.on(95, (c, b) -> {
            CreateInviteTokenReq req = CreateInviteTokenReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            admin(g, c.uid);
            im.GroupInviteToken main = null;
            for (im.GroupInviteToken token : g.tokens.values()) if (!token.getAdditional() && token.getRevokedTime() == 0) main = token;
            if (main == null || req.getRenew()) {
                if (main != null) g.tokens.put(main.getToken(), main.toBuilder().setRevokedTime(System.currentTimeMillis()).build());
                main = newToken(g, c.uid, im.GroupInviteToken.getDefaultInstance());
            }
            return im.group.CreateOrUpdateInviteTokenResp.newBuilder().setToken(main).build();
        });
        server.on(96, (c, b) -> {
            Store.GroupData g = byToken(GetGroupByTokenReq.parseFrom(b).getToken());
            GetGroupByTokenResp.Builder resp = GetGroupByTokenResp.newBuilder().setJoined(member(g, c.uid)).setGroup(view(g, c.uid))
                    .setInviter(store.user(g.group.getOwnerUid()));
            for (GroupMember m : g.members.values()) if (!m.getDeleted() && resp.getSampleMembersCount() < 5) resp.addSampleMembers(memberView(g, m.getUserId()));
            return resp.build();
        });
        server.on(93, (c, b) -> {
            JoinGroupByTokenReq req = JoinGroupByTokenReq.parseFrom(b);
            Store.GroupData g = byToken(req.getToken());
            if (g.blocked.containsKey(c.uid)) throw new ImServer.Fail(9302);
            if (!member(g, c.uid)) {
                im.GroupInviteToken token = g.tokens.get(req.getToken());
                if (token.getCapacity() > 0 && token.getCount() >= token.getCapacity()) throw new ImServer.Fail(8101);
                Group.Verification check = g.group.getVerification();
                if (g.group.getRestricted() && check.getMode() == Group.Verification.Mode.ANSWER_QUESTION
                        && !req.getAnswer().trim().equalsIgnoreCase(check.getAnswer().trim())) throw new ImServer.Fail(9303);
                if (g.group.getRestricted() && check.getMode() == Group.Verification.Mode.ADMIN_REVIEW) {
                    long now = store.tick();
                    putPending(g, im.PendingGroupMember.newBuilder().setGroupId(g.group.getGroupId()).setUserInfo(store.user(c.uid))
                            .setType(im.PendingGroupMember.Type.JOIN_BY_TOKEN).setState(im.PendingGroupMember.State.PENDING)
                            .setDesc(req.getDesc()).setQuestion(check.getQuestion()).setInviterId(token.getOwner())
                            .setCreateTime(now).setExpire(now + 7 * 86_400_000L).build());
                    return JoinGroupByTokenResp.newBuilder().setGroup(view(g, c.uid)).setWaitingForApproval(true).build();
                }
                g.tokens.put(token.getToken(), token.toBuilder().setCount(token.getCount() + 1).build());
                addMember(g, c.uid, g.group.getOwnerUid(), GroupMember.Type.NORMAL);
                if (!req.getNickname().isEmpty()) g.members.put(c.uid, g.members.get(c.uid).toBuilder().setNickname(req.getNickname()).build());
                logAction(g, c.uid, a -> a.setAddMembers(im.group.ListRecentActionsV2Resp.AddMembers.newBuilder().addTargets(c.uid).setByLink(true)));
                g.invitees.computeIfAbsent(token.getToken(), k -> new ArrayList<>())
                        .add(im.Invitee.newBuilder().setUserId(c.uid).setJoinTime(g.members.get(c.uid).getCreateTime()).build());
                membersChanged(g, java.util.Collections.singletonList(c.uid), GroupMemberUpdatedNotif.Type.MEMBER_ADDED);
            }
            return JoinGroupByTokenResp.newBuilder().setGroup(view(g, c.uid)).setDialog(chats.view(store.chats.get(g.dialogId), c.uid))
                    .setSelf(memberView(g, c.uid)).build();
        });
        // requests to join
        server.on(116, (c, b) -> {
            long offset = im.group.ListPendingGroupMemberUpdatesReq.parseFrom(b).getOffset();
            im.group.ListPendingGroupMembersResp.Builder resp = im.group.ListPendingGroupMembersResp.newBuilder();
            for (Store.GroupData g : store.groups.values()) {
                GroupMember m = g.members.get(c.uid);
                boolean admin = m != null && !m.getDeleted() && (m.getType() == GroupMember.Type.ADMIN || m.getType() == GroupMember.Type.OWNER);
                for (im.PendingGroupMember p : g.pending.values()) if (admin && p.getCreateTime() > offset) resp.addPendingMembers(p);
            }
            return resp.build();
        });
        server.on(114, (c, b) -> {
            im.group.HandlePendingGroupMembersReq req = im.group.HandlePendingGroupMembersReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            admin(g, c.uid);
            im.group.HandlePendingGroupMembersResp.Builder resp = im.group.HandlePendingGroupMembersResp.newBuilder();
            List<Integer> added = new ArrayList<>();
            for (int uid : req.getUserIdList()) {
                im.PendingGroupMember p = g.pending.get(uid);
                if (p == null) continue;
                im.PendingGroupMember.Builder next = p.toBuilder().setOperator(c.uid);
                if (req.getAction() == im.group.HandlePendingGroupMembersReq.Action.ACCEPT) {
                    next.setState(im.PendingGroupMember.State.ACCEPTED);
                    if (!member(g, uid) && store.accounts.containsKey(uid)) {
                        addMember(g, uid, c.uid, GroupMember.Type.NORMAL);
                        added.add(uid);
                    }
                } else if (req.getAction() == im.group.HandlePendingGroupMembersReq.Action.IGNORE) {
                    next.setState(im.PendingGroupMember.State.IGNORED);
                } else {
                    next.setDeleted(true);
                }
                resp.addPendingMembers(putPending(g, next.build()));
            }
            chats.deliver(c, req.getDeviceMessagesForSecureKeyList());
            logAction(g, c.uid, a -> a.setHandlePendingMembers(im.group.ListRecentActionsV2Resp.HandlePendingMembers.newBuilder().addAllTargets(req.getUserIdList())
                    .setActionValue(req.getActionValue())));
            membersChanged(g, added, GroupMemberUpdatedNotif.Type.MEMBER_ADDED);
            return resp.build();
        });
        server.on(117, (c, b) -> {
            for (im.PendingGroupMember p : im.group.ReadPendingGroupMembersReq.parseFrom(b).getPendingMembersList()) {
                Store.GroupData g = group(c.uid, p.getGroupId());
                im.PendingGroupMember mine = g.pending.get(p.getUserInfo().getUserId());
                if (mine != null && mine.getState() == im.PendingGroupMember.State.PENDING) {
                    putPending(g, mine.toBuilder().setState(im.PendingGroupMember.State.READ).build());
                }
            }
            return Empty.getDefaultInstance();
        });
        server.on(301, (c, b) -> {
            im.group.CreateOrUpdateInviteTokenReq req = im.group.CreateOrUpdateInviteTokenReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getToken().getGroupId());
            admin(g, c.uid);
            im.GroupInviteToken old = g.tokens.get(req.getToken().getToken());
            // Resetting without a token string renews the group's main link (as CREATE_INVITE_TOKEN with renew).
            if (old == null && req.getReset() && !req.getToken().getAdditional()) {
                for (im.GroupInviteToken t : g.tokens.values()) if (!t.getAdditional() && t.getRevokedTime() == 0) old = t;
            }
            im.GroupInviteToken token;
            if (old == null || req.getReset()) {
                if (old != null) g.tokens.put(old.getToken(), old.toBuilder().setRevokedTime(System.currentTimeMillis()).build());
                token = newToken(g, c.uid, req.getToken());
            } else {
                token = req.getToken().toBuilder().setOwner(old.getOwner()).setCreateTime(old.getCreateTime()).setCount(old.getCount()).build();
                g.tokens.put(token.getToken(), token);
            }
            return im.group.CreateOrUpdateInviteTokenResp.newBuilder().setToken(token).build();
        });
        server.on(302, (c, b) -> {
            Store.GroupData g = group(c.uid, im.group.ListInviteTokensReq.parseFrom(b).getGroupId());
            admin(g, c.uid);
            return im.group.ListInviteTokensResp.newBuilder().addAllTokens(g.tokens.values()).build();
        });
        server.on(303, (c, b) -> {
            im.group.DeleteInviteTokensReq req = im.group.DeleteInviteTokensReq.parseFrom(b);
            if (req.getDeleteAllByGroupId() != 0) {
                Store.GroupData g = group(c.uid, req.getDeleteAllByGroupId());
                admin(g, c.uid);
                g.tokens.values().removeIf(t -> t.getRevokedTime() > 0); // "delete all" clears the revoked links
            }
            for (im.GroupInviteToken token : req.getTokensList()) {
                Store.GroupData g = group(c.uid, token.getGroupId());
                admin(g, c.uid);
                im.GroupInviteToken kept = g.tokens.get(token.getToken());
                if (kept == null) throw new ImServer.Fail(9301);
                // A live link is revoked (it stays, listed as revoked); a revoked one is deleted.
                if (kept.getRevokedTime() == 0) g.tokens.put(kept.getToken(), kept.toBuilder().setRevokedTime(store.tick()).build());
                else g.tokens.remove(kept.getToken());
            }
            return Empty.getDefaultInstance();
        });
        server.on(85, (c, b) -> {
            Store.GroupData g = group(c.uid, im.group.UpgradeGroupReq.parseFrom(b).getGroupId());
            if (g.group.getOwnerUid() != c.uid) throw new ImServer.Fail(403);
            long now = store.tick();
            g.group = g.group.toBuilder().setType(Group.Type.SUPER).setUpgradeTime(now).setUpdateTime(now).build();
            logAction(g, c.uid, a -> a.setUpgrade(im.group.ListRecentActionsV2Resp.Upgrade.getDefaultInstance()));
            groupChanged(g);
            return Empty.getDefaultInstance();
        });
        server.on(198, (c, b) -> {
            im.group.UpdateGroupMemberReq req = im.group.UpdateGroupMemberReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            GroupMember.Builder me = g.members.get(c.uid).toBuilder().setUpdateTime(store.tick());
            if (req.getTargetFieldCase() == im.group.UpdateGroupMemberReq.TargetFieldCase.NICKNAME) me.setNickname(req.getNickname());
            if (req.getTargetFieldCase() == im.group.UpdateGroupMemberReq.TargetFieldCase.PRIVATE) me.setPrivate(req.getPrivate());
            g.members.put(c.uid, me.build());
            membersChanged(g, java.util.Collections.singletonList(c.uid), null);
            return Empty.getDefaultInstance();
        });
        server.on(119, (c, b) -> {
            Store.GroupData g = group(c.uid, im.group.GetOnlineCountReq.parseFrom(b).getGroupId());
            int online = 0;
            int total = 0;
            for (GroupMember m : g.members.values()) {
                if (m.getDeleted()) continue;
                total++;
                if (server.online(m.getUserId())) online++;
            }
            return im.group.GetOnlineCountResp.newBuilder().setOnlineCount(online).setTotalCount(total).build();
        });
        server.on(120, (c, b) -> {
            im.group.SearchGroupMembersReq req = im.group.SearchGroupMembersReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            String query = req.getQuery().toLowerCase(java.util.Locale.ROOT);
            im.group.SearchGroupMembersResp.Builder resp = im.group.SearchGroupMembersResp.newBuilder();
            for (GroupMember m : g.members.values()) {
                if (m.getDeleted()) continue;
                String name = (store.user(m.getUserId()).getName() + " " + m.getNickname()).toLowerCase(java.util.Locale.ROOT);
                boolean admin = m.getType() == GroupMember.Type.ADMIN || m.getType() == GroupMember.Type.OWNER;
                Contact contact = store.account(c.uid).contacts.get(m.getUserId());
                boolean kept = req.getFilter() != im.group.SearchGroupMembersReq.Filter.ADMINS || admin;
                kept &= req.getFilter() != im.group.SearchGroupMembersReq.Filter.CONTACTS || contact != null && !contact.getDeleted();
                if (kept && name.contains(query)) resp.addMembers(memberView(g, m.getUserId()));
            }
            return resp.build();
        });
        server.on(197, (c, b) -> {
            im.group.UpdateMemberPermissionReq req = im.group.UpdateMemberPermissionReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            admin(g, c.uid);
            if (!member(g, req.getTargetUid())) throw new ImServer.Fail(404);
            int permissions = req.getPermissions();
            if (req.hasPermissionsBitmap()) {
                im.GroupMemberPermission old = g.permissions.get(req.getTargetUid());
                permissions = withBits(old == null || old.getDeleted() ? 0 : old.getPermissions(), req.getPermissionsBitmap());
            }
            putPermission(g, req.getTargetUid(), permissions, req.getDuration(), req.getDelete());
            im.GroupMemberPermission set = g.permissions.get(req.getTargetUid());
            logAction(g, c.uid, a -> a.setUpdateMemberPermission(im.group.ListRecentActionsV2Resp.UpdateMemberPermission.newBuilder().setTarget(set.getUserId())
                    .setPermissions(set.getPermissions()).setDelete(set.getDeleted()).setUntil(set.getUntil())));
            return Empty.getDefaultInstance();
        });
        server.on(209, (c, b) -> {
            im.group.GetGroupMemberPermissionsReq req = im.group.GetGroupMemberPermissionsReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            im.GroupMemberPermission permission = g.permissions.get(req.getUserId());
            im.group.GetGroupMemberPermissionsResp.Builder resp = im.group.GetGroupMemberPermissionsResp.newBuilder();
            if (permission != null) resp.setPermission(permission);
            return resp.build();
        });
        server.on(304, (c, b) -> {
            im.group.ListInviteesByTokenReq req = im.group.ListInviteesByTokenReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getToken().getGroupId());
            admin(g, c.uid);
            List<im.Invitee> all = g.invitees.getOrDefault(req.getToken().getToken(), java.util.Collections.emptyList());
            // A page follows the offset, the last invitee of the page before.
            int from = req.hasOffset() ? all.indexOf(req.getOffset()) + 1 : 0;
            int to = Math.min(all.size(), from + 50);
            return im.group.ListInviteesByTokenResp.newBuilder().addAllInvitees(all.subList(from, to)).setHasRemaining(to < all.size()).build();
        });
        server.on(199, (c, b) -> {
            Store.GroupData g = group(c.uid, im.group.ListRecentActionsReq.parseFrom(b).getGroupId());
            if (!g.group.getAllIsAdmin()) admin(g, c.uid);
            im.group.ListRecentActionsV2Resp.Builder resp = im.group.ListRecentActionsV2Resp.newBuilder();
            for (int i = g.actions.size() - 1; i >= 0; i--) resp.addActions(g.actions.get(i)); // newest first
            return resp.build();
        });
        server.on(201, (c, b) -> {
            // REFRESH_ANONYMOUS_IDENTITY: in an anonymous group the member takes a new self uid, an identity of its own
            // that holds the new key bundle (identity and signed key), under the new nickname.
            im.group.RefreshAnonymousIdentityReq req = im.group.RefreshAnonymousIdentityReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            if (!g.group.getAnonymous() || !member(g, c.uid)) throw new ImServer.Fail(403);
            chats.deliver(c, req.getDeviceMessagesList());
            int self = anonymousIdentity(g, c.uid, req.getNickname(), req.getNewKeyBundle());
            GroupMember me = g.members.get(c.uid).toBuilder().setNickname(req.getNickname()).setUpdateTime(store.tick()).build();
            g.members.put(c.uid, me);
            return im.group.RefreshAnonymousIdentityResp.newBuilder().setSelf(me.toBuilder().setUserId(self)).build();
        });
        server.on(202, (c, b) -> {
            // REFRESH_ALL_ANONYMOUS_IDENTITY: the owner resets the anonymous group; each member with a key bundle
            // reserved takes a new self uid with the next one.
            Store.GroupData g = group(c.uid, im.group.RefreshAllAnonymousIdentityReq.parseFrom(b).getGroupId());
            if (!g.group.getAnonymous() || g.group.getOwnerUid() != c.uid) throw new ImServer.Fail(403);
            for (Map.Entry<Integer, java.util.Deque<im.UserKeyBundle>> e : g.reserved.entrySet()) {
                if (member(g, e.getKey()) && !e.getValue().isEmpty()) anonymousIdentity(g, e.getKey(), g.members.get(e.getKey()).getNickname(), e.getValue().poll());
            }
            Integer self = g.anonymousUids.get(c.uid);
            if (self == null) throw new ImServer.Fail(403);
            return im.group.RefreshAllAnonymousIdentityResp.newBuilder().setSelf(g.members.get(c.uid).toBuilder().setUserId(self))
                    .setSelfIdentity(im.AnonymousIdentity.newBuilder().setUserId(self).setIpk(store.account(self).ikey)).build();
        });
        server.on(33, (c, b) -> {
            GetGroupKeyBundleReq req = GetGroupKeyBundleReq.parseFrom(b);
            Store.GroupData g = group(c.uid, req.getGroupId());
            GetKeyBundleResp.Builder resp = GetKeyBundleResp.newBuilder();
            for (GroupMember m : g.members.values()) {
                if (!m.getDeleted() && (m.getUserId() != c.uid || req.getIncludeSelf())) resp.addUserBundles(accounts.bundle(c, m.getUserId(), req.getIkeyOnly()));
            }
            return resp.build();
        });
    }

    /** Adds a change made by operator to the group's admin log. */
    private void logAction(Store.GroupData g, int operator, java.util.function.Consumer<im.group.ListRecentActionsV2Resp.GroupAction.Builder> detail) {
        im.group.ListRecentActionsV2Resp.GroupAction.Builder action = im.group.ListRecentActionsV2Resp.GroupAction.newBuilder().setOperator(operator).setTimestamp(store.tick());
        detail.accept(action);
        g.actions.add(action.build());
    }

    /** The admin log entry of an UPDATE_GROUP, for the fields that the log shows (the group already changed). */
    private void logUpdate(Store.GroupData g, int operator, UpdateGroupReq req) {
        Group now = g.group;
        switch (req.getTargetFieldCase()) {
            case NAME: logAction(g, operator, a -> a.setUpdateName(im.group.ListRecentActionsV2Resp.UpdateName.newBuilder().setNewName(req.getName()))); break;
            case PHOTO_SET: logAction(g, operator, a -> a.setUpdatePhoto(im.group.ListRecentActionsV2Resp.UpdatePhoto.newBuilder().setNewPhoto(req.getPhotoSet()))); break;
            case ALL_IS_ADMIN: logAction(g, operator, a -> a.setUpdateAllIsAdmin(im.group.ListRecentActionsV2Resp.UpdateAllIsAdmin.newBuilder().setOn(req.getAllIsAdmin()))); break;
            case BIO: logAction(g, operator, a -> a.setUpdateBio(im.group.ListRecentActionsV2Resp.UpdateBio.newBuilder().setNewBio(req.getBio()))); break;
            case PROTECTED: logAction(g, operator, a -> a.setUpdateProtect(im.group.ListRecentActionsV2Resp.UpdateProtect.newBuilder().setOn(req.getProtected()))); break;
            case GLOBAL_PERMISSIONS: case GLOBAL_PERMISSIONS_BITMAP:
                logAction(g, operator, a -> a.setUpdateGlobalPermissions(im.group.ListRecentActionsV2Resp.UpdateGlobalPermissions.newBuilder().setPermissions(now.getGlobalPermissions()))); break;
            case HIDE_MEMBERS: logAction(g, operator, a -> a.setHideMembers(im.group.ListRecentActionsV2Resp.HideMembers.newBuilder().setOn(req.getHideMembers()))); break;
            case FACE_BLUR: logAction(g, operator, a -> a.setUpdateFaceBlur(im.group.ListRecentActionsV2Resp.UpdateFaceBlur.newBuilder().setOn(req.getFaceBlur()))); break;
            case RESTRICTED: logAction(g, operator, a -> a.setUpdateRestricted(im.group.ListRecentActionsV2Resp.UpdateRestricted.newBuilder().setOn(req.getRestricted()))); break;
            case VISIBLE_RANGE_FOR_MEMBERS_JOIN: logAction(g, operator, a -> a.setUpdateMemberJoinRange(im.group.ListRecentActionsV2Resp.UpdateMemberRange.newBuilder().setNewRange(req.getVisibleRangeForMembersJoin()))); break;
            case VISIBLE_RANGE_FOR_MEMBERS_LEFT: logAction(g, operator, a -> a.setUpdateMemberLeftRange(im.group.ListRecentActionsV2Resp.UpdateMemberRange.newBuilder().setNewRange(req.getVisibleRangeForMembersLeft()))); break;
            case SEND_MESSAGE_INTERVAL: logAction(g, operator, a -> a.setUpdateSendMessageInterval(im.group.ListRecentActionsV2Resp.UpdateSendMessageInterval.newBuilder().setSendMessageInterval(req.getSendMessageInterval()))); break;
            case DISMISS_AT: logAction(g, operator, a -> a.setUpdateDismissAt(im.group.ListRecentActionsV2Resp.UpdateDismissAt.newBuilder().setDismissAt(req.getDismissAt()))); break;
            case SHOW_ADMINS: logAction(g, operator, a -> a.setUpdateShowAdmins(im.group.ListRecentActionsV2Resp.UpdateShowAdmins.newBuilder().setShowAdmins(req.getShowAdmins()))); break;
            default: break;
        }
    }

    /** What uid lets other see or do: the bits given to other, else all five. */
    private im.BitMap permissions(int uid, int other) {
        Integer value = permissions.getOrDefault(uid, java.util.Collections.emptyMap()).get(other);
        return im.BitMap.newBuilder().setValue(value != null ? value : 0b11111).setValidBits(5).build();
    }

    ListPrivacySettingsResp privacy(int uid) {
        return privacy.computeIfAbsent(uid, k -> ListPrivacySettingsResp.newBuilder().setFindMeByPhone(true).setFindMeById(true)
                .setEnableStrangerChat(true).build());
    }

    private Contact contactOf(int uid, int other) {
        Contact contact = store.account(uid).contacts.get(other);
        if (contact == null || contact.getDeleted()) throw new ImServer.Fail(404);
        return contact;
    }

    private void putContact(int uid, Contact contact, int exceptDid) {
        Contact stamped = contact.toBuilder().setUpdateTime(store.tick()).build();
        store.account(uid).contacts.put(contact.getUser().getUserId(), stamped);
        server.push(uid, exceptDid, 51, ContactUpdatedNotif.newBuilder().setContact(stamped).build());
    }

    /** Makes the two users each other's contacts and closes the requests between them. */
    private Contact befriend(int uid, int other, im.UserReferer referer) {
        putContact(uid, Contact.newBuilder().setUser(store.user(other)).setReferer(referer).build(), -1);
        putContact(other, Contact.newBuilder().setUser(store.user(uid)).setReferer(referer).build(), -1);
        if (store.account(uid).requests.containsKey(other)) updateRequest(uid, other, ContactRequest.State.ACCEPTED);
        if (store.account(other).requests.containsKey(uid)) updateRequest(other, uid, ContactRequest.State.ACCEPTED);
        return store.account(uid).contacts.get(other);
    }

    /** Changes the state of the request that receiver holds from sender, and tells both. */
    private void updateRequest(int receiver, int sender, ContactRequest.State state) {
        ContactRequest request = store.account(receiver).requests.get(sender).toBuilder().setState(state).setUpdateTime(store.tick()).build();
        store.account(receiver).requests.put(sender, request);
        ContactRequestUpdatedNotif notif = ContactRequestUpdatedNotif.newBuilder().setContactRequest(request).build();
        server.push(receiver, -1, 52, notif);
        server.push(sender, -1, 52, notif);
    }

    private CreateGroupResp createGroup(ImServer.Conn c, CreateGroupReq req) {
        if (req.getName().isEmpty() && req.getSecureName().isEmpty() || req.getName().length() > 64) throw new ImServer.Fail(8601);
        long now = store.tick();
        Store.GroupData g = new Store.GroupData();
        int gid = store.nextGroupId++;
        Group.Builder group = Group.newBuilder().setGroupId(gid).setOwnerUid(c.uid).setName(req.getName()).setSecureName(req.getSecureName())
                .setType(req.getIsSuper() ? Group.Type.SUPER : Group.Type.SECURED).setCreateTime(now).setUpdateTime(now)
                .setAnonymous(req.getAnonymous()).setSupportTopic(req.getSupportTopic()).setDismissAt(req.getDismissAt())
                .setGlobalPermissions(1); // members may send messages (bit 0); the other grant bits start off
        if (req.hasPhoto()) group.setPhoto(req.getPhoto());
        if (req.hasPhotoSet()) group.setPhotoSet(req.getPhotoSet());
        g.group = group.build();
        g.dialogId = "G-" + gid;
        Store.Chat chat = new Store.Chat();
        chat.id = g.dialogId;
        chat.groupId = gid;
        chat.updateTime = now;
        if (req.getSupportTopic()) chat.topicMetadata = TopicCmds.noCategories(chat.id);
        store.chats.put(chat.id, chat);
        store.groups.put(gid, g);
        addMember(g, c.uid, c.uid, GroupMember.Type.OWNER);
        CreateGroupResp.Builder resp = CreateGroupResp.newBuilder();
        List<Integer> added = new ArrayList<>();
        List<Integer> invited = new ArrayList<>(req.getMembersList());
        for (int source : req.getSourceGroupsList()) { // the members of the creator's groups picked as sources join too
            Store.GroupData s = store.groups.get(source);
            if (s != null && member(s, c.uid)) for (GroupMember m : s.members.values()) if (!m.getDeleted()) invited.add(m.getUserId());
        }
        for (int uid : invited) {
            if (uid == c.uid || g.members.containsKey(uid)) continue;
            if (!store.accounts.containsKey(uid) || store.account(uid).blocked.contains(c.uid)) {
                resp.addFailedMembers(uid);
            } else {
                addMember(g, uid, c.uid, GroupMember.Type.NORMAL);
                added.add(uid);
            }
        }
        chats.deliver(c, req.getDeviceMessagesList());
        chats.deliver(c, req.getDeviceMessagesForSecureKeyList());
        membersChanged(g, added, GroupMemberUpdatedNotif.Type.MEMBER_ADDED);
        if (req.getAnonymous() && req.getReservedKeyBundles().getKeyBundlesCount() > 0) {
            // the owner acts in the group under an identity of the first reserved bundle; the rest wait for resets
            g.reserved.put(c.uid, new java.util.ArrayDeque<>(req.getReservedKeyBundles().getKeyBundlesList()));
            int self = anonymousIdentity(g, c.uid, "", g.reserved.get(c.uid).poll());
            resp.setSelf(g.members.get(c.uid).toBuilder().setUserId(self))
                    .setSelfIdentity(im.AnonymousIdentity.newBuilder().setUserId(self).setIpk(store.account(self).ikey));
            return resp.setGroup(view(g, c.uid)).setDialog(chats.view(chat, c.uid)).build();
        }
        return resp.setGroup(view(g, c.uid)).setDialog(chats.view(chat, c.uid)).setSelf(memberView(g, c.uid)).build();
    }

    /** A new self uid for uid in the anonymous group: an identity of its own that holds the key bundle (identity and signed key). */
    private int anonymousIdentity(Store.GroupData g, int uid, String name, im.UserKeyBundle bundle) {
        Store.Account identity = new Store.Account();
        identity.id = store.nextUid++;
        identity.name = name;
        identity.ikey = bundle.getIkey();
        identity.updateTime = store.tick();
        for (im.UserKeyBundle.DeviceKeyBundle key : bundle.getDeviceBundlesList()) {
            Store.Dev dev = new Store.Dev();
            dev.id = key.getDeviceId();
            dev.skey = key.getSkey();
            identity.devices.put(dev.id, dev);
        }
        store.accounts.put(identity.id, identity);
        g.anonymousUids.put(uid, identity.id);
        return identity.id;
    }

    private Store.GroupData group(int uid, int gid) {
        Store.GroupData g = store.groups.get(gid);
        if (g == null || !member(g, uid) && !g.group.getDeleted()) throw new ImServer.Fail(404);
        return g;
    }

    private Store.GroupData byToken(String token) {
        for (Store.GroupData g : store.groups.values()) {
            im.GroupInviteToken t = g.tokens.get(token);
            boolean live = t != null && t.getRevokedTime() == 0 && (t.getExpire() == 0 || t.getExpire() > System.currentTimeMillis());
            if (live && !g.group.getDeleted()) return g;
        }
        throw new ImServer.Fail(9301);
    }

    private im.GroupInviteToken newToken(Store.GroupData g, int owner, im.GroupInviteToken given) {
        im.GroupInviteToken token = given.toBuilder().setToken(UUID.randomUUID().toString().replace("-", ""))
                .setGroupId(g.group.getGroupId()).setOwner(owner).setCreateTime(store.tick()).setCount(0).setRevokedTime(0).build();
        g.tokens.put(token.getToken(), token);
        return token;
    }

    /** Stores a request to join and tells the group's owner and admins (PENDING_MEMBER_UPDATED). */
    private im.PendingGroupMember putPending(Store.GroupData g, im.PendingGroupMember p) {
        g.pending.put(p.getUserInfo().getUserId(), p);
        for (GroupMember m : g.members.values()) {
            if (!m.getDeleted() && (m.getType() == GroupMember.Type.ADMIN || m.getType() == GroupMember.Type.OWNER)) {
                server.push(m.getUserId(), -1, 88, im.notif.PendingMemberUpdatedNotif.newBuilder().addPendingMembers(p).build());
            }
        }
        return p;
    }

    /** A member's own permissions in the group, told to that member (GROUP_MEMBER_PERMISSION_UPDATED). */
    private void putPermission(Store.GroupData g, int uid, int permissions, long duration, boolean deleted) {
        long now = store.tick();
        im.GroupMemberPermission permission = im.GroupMemberPermission.newBuilder().setGroupId(g.group.getGroupId())
                .setUserId(uid).setUpdateTime(now).setDeleted(deleted).setPermissions(permissions)
                .setUntil(duration > 0 ? now + duration : 0).build();
        g.permissions.put(uid, permission);
        server.push(uid, -1, 85, im.notif.GroupMemberPermissionUpdatedNotif.newBuilder().setPermission(permission).build());
    }

    /** A BitMap sets the low valid_bits bits of a value from its own value and keeps the others. */
    private static int withBits(int old, im.BitMap bits) {
        int mask = bits.getValidBits() >= 32 ? -1 : (1 << bits.getValidBits()) - 1;
        return old & ~mask | bits.getValue() & mask;
    }

    private static boolean member(Store.GroupData g, int uid) {
        GroupMember m = g.members.get(uid);
        return m != null && !m.getDeleted();
    }

    private static void admin(Store.GroupData g, int uid) {
        GroupMember m = g.members.get(uid);
        if (m == null || m.getDeleted() || m.getType() != GroupMember.Type.ADMIN && m.getType() != GroupMember.Type.OWNER) throw new ImServer.Fail(403);
    }

    private void addMember(Store.GroupData g, int uid, int inviter, GroupMember.Type type) {
        long now = store.tick();
        g.members.put(uid, GroupMember.newBuilder().setUserId(uid).setType(type).setInviter(inviter).setCreateTime(now).setUpdateTime(now).build());
        Store.Chat chat = store.chats.get(g.dialogId);
        if (!chat.members.contains(uid)) chat.members.add(uid);
        chat.seat(uid).firstMessageId = chat.lastId + 1;
        chat.seat(uid).deleted = false;
    }

    private void removeMember(Store.GroupData g, int uid) {
        g.members.put(uid, g.members.get(uid).toBuilder().setDeleted(true).setUpdateTime(store.tick()).build());
        store.chats.get(g.dialogId).members.remove((Integer) uid);
        server.push(uid, -1, 83, RemovedFromGroupNotif.newBuilder().setGroupId(g.group.getGroupId()).build());
    }

    /** Stamps a change of members; with a type, the members are told who was added or removed. */
    private void membersChanged(Store.GroupData g, List<Integer> uids, GroupMemberUpdatedNotif.Type type) {
        if (uids.isEmpty()) return;
        long now = store.tick();
        g.group = g.group.toBuilder().setMembersUpdateTime(now).setUpdateTime(now).build();
        if (type != null) {
            GroupMemberUpdatedNotif notif = GroupMemberUpdatedNotif.newBuilder().setGroupId(g.group.getGroupId())
                    .setLastUpdated(now).addAllTargetUids(uids).setType(type).build();
            for (GroupMember m : g.members.values()) if (!m.getDeleted()) server.push(m.getUserId(), -1, 82, notif);
        }
        groupChanged(g);
    }

    private void groupChanged(Store.GroupData g) {
        for (GroupMember m : g.members.values()) {
            if (!m.getDeleted()) server.push(m.getUserId(), -1, 81, GroupUpdatedNotif.newBuilder().setGroup(view(g, m.getUserId())).build());
        }
    }

    private Group view(Store.GroupData g, int uid) {
        int count = 0;
        for (GroupMember m : g.members.values()) if (!m.getDeleted()) count++;
        Group.Builder b = g.group.toBuilder().setMemberCount(count);
        if (g.members.containsKey(uid)) b.setMe(g.members.get(uid));
        return b.build();
    }

    private GroupMember memberView(Store.GroupData g, int uid) {
        return g.members.get(uid).toBuilder().setUserInfo(store.user(uid)).build();
    }
}
