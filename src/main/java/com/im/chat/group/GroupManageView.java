/*
 * Declares what a group-management screen offers to the code that drives it. This covers refresh
 * and progress display, member selection by int ids and by contacts, and role, permission, friend,
 * block and mute queries on int values. It also covers member actions such as role changes,
 * ownership transfer, removal, kicking and rights updates. Only signatures are declared, so the
 * meaning of each int and the order of calls rest with the implementations.
 */
package com.im.chat.group;

import androidx.annotation.NonNull;

import com.im.chat.group.model.GroupInfoItem;
import com.im.chat.group.model.GroupMemberPerLocal;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactOrGroupCommBean;

import im.GroupMemberPermission;
import im.group.CreateGroupResp;

import java.util.List;

public interface GroupManageView {
    void refresh();
    void applyPermission(@NonNull GroupMemberPermission perm);
    void setSelectAll(boolean selectAll);
    GroupMemberPerLocal.Permissions getPermissions(int id, int reason);
    void updatePermissions(int id, @NonNull List<GroupMemberPerLocal.Permissions> permEntity);
    boolean isAdmin(int role);
    boolean isSilenced(int userId);
    boolean isMuted(int userId);
    void setMemberRole(int id, int reason);
    void transferOwner(int id);
    void setSelectedIds(List<Integer> ids);

    boolean isOwner(int role);

    void showProgress();
    void hideProgress();
    List<Integer> getSelectedIds();
    boolean isFriend(int userId);
    List<ContactOrGroupCommBean> getSelectedContacts();
    void clearSelection();

    /**
     * Member details come back through the supplied callback, not as a return value, so callers
     * must handle the result there.
     */
    void requestMemberInfo(int memberId,@NonNull GroupManager.GroupInfoCallback callback);
    boolean isCreator(int memberId);
    void removeMember(int memberId);

    void onGroupCreated(CreateGroupResp createGroupResp);
    CreateGroupResp getGroupInfo();
    void showMembers(List<GroupInfoItem> newMembers);
    void notifyDataChanged();
    boolean hasPermission(int right, int permission);

    void setPermissionListener(@NonNull GroupPermissionManager.AnonyGroupIdsCallback permissionListener);
    void selectMember(int userId);
    void kickMember(int id);
    boolean isBlocked(int memId);
    boolean canInviteMember(int role);
    void updateMemberRights(int id, int expire, int rightId, int rightId1, long changeRightTime);
    boolean canEditPermission(int rights, int code);
}
