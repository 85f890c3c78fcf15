/*
 * Per-account facade over group data: a process-wide singleton that, for every call, finds the
 * TeamGroupDataManager module registered for the given ownerUserID through ModuleManager and
 * forwards the arguments to it. No group state is held here; the owner id only selects which
 * account's module does the work. When no module exists for that owner, the call logs an error and
 * either returns a neutral value (null, false or an empty string) or does nothing. Any callback
 * passed in is then not invoked. The file also declares the callback types and the EGroupAction
 * enum these methods take as arguments.
 */
package com.im.contact;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.ModuleManager;
import com.im.chat.group.TeamGroupDataManager;
import com.im.chat.group.model.GroupInfoItem;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.contact.model.ContactBean;

import im.DeviceMessage;
import im.DialogMessageLimit;
import im.GroupInviteToken;
import im.GroupLimitExceededErrorData;
import im.Photo;
import im.PhotoSet;
import im.ReservedKeyBundles;
import im.User;
import im.UserLastSeen;
import im.group.CreateGroupResp;
import im.group.JoinGroupByTokenResp;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupManager {
    private static final String TAG = "GroupManager";
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile GroupManager instance;

    /**
     * Creates the singleton lazily; the second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static GroupManager getInstance() {
        if (instance == null) {
            synchronized (GroupManager.class) {
                if (instance == null) {
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private GroupManager() {
    }

    public static final String DEC_SUFFIX = ".dec";

    /**
     * Looks up the group module bound to this owner id. It may return null, and each caller checks
     * for that before delegating.
     */
    private TeamGroupDataManager getInnerManager(long ownerUserID) {
        return ModuleManager.Companion.getLazyInstance().getModule(ownerUserID, TeamGroupDataManager.class);
    }

    /**
     * Asks the owner's module to refresh the member list of imTeam; the results arrive only
     * through the callback.
     */
    public void getMemberListFromTcp(long ownerUserID, IMTeam imTeam, GroupInfoCallback callback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.refreshMemberList(imTeam, callback);
        } else {
            LogUtils.error(TAG, "getMemberListFromTcpFromOutSide: inner == null, ownerUid " + ownerUserID);
        }
    }

    /**
     * Reads the owner's groups through the module's local path. Compare updateMyAllGroupsFromNet,
     * which takes the same GroupListCallback type for the network refresh.
     */
    public void getMyAllGroupsFromLocal(long ownerUserID, GroupListCallback callback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.getMyAllGroupsFromLocal(callback);
        } else {
            LogUtils.error(TAG, "getMyAllGroupsFromLocal : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * groupType and useDBFlag are passed through unchanged. How groups are matched, and whether
     * the database is read, is decided entirely by the module.
     */
    public void getSameGroups(long ownerUserID, @NonNull String groupType, boolean useDBFlag, @NonNull GroupsResultCallback groupsResultCallback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.getSameGroups(groupType, useDBFlag, groupsResultCallback);
        } else {
            LogUtils.error(TAG, "getSameGroups : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Returns the module's verdict on whether uid may perform groupAction in gid. A missing module
     * yields false, so the action is treated as not permitted.
     */
    public boolean isHasActionPermission(long ownerUserID, EGroupAction groupAction, long gid, long uid) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            return managerInner.hasActionPermission(groupAction, gid, uid);
        } else {
            LogUtils.error(TAG, "isHasActionPermission : error managerInner == null, ownerUid: " + ownerUserID);
        }
        return false;
    }

    /**
     * Reports the module's isDataActionReady flag. False also means no module exists, so callers
     * cannot tell "not ready" apart from "no account module".
     */
    public boolean isInitMyGroupsFromDBSucceed(long ownerUserID) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            return managerInner.isDataActionReady();
        } else {
            LogUtils.error(TAG, "isInitMyGroupsFromDBSucceed : error managerInner == null, ownerUid: " + ownerUserID);
        }
        return false;
    }

    /**
     * Reports the module's isGroupsLoaded flag, with the same false-on-missing-module behavior as
     * isInitMyGroupsFromDBSucceed.
     */
    public boolean isInitMyGroupsNetSucceed(long ownerUserID) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            return managerInner.isGroupsLoaded();
        } else {
            LogUtils.error(TAG, "isInitMyGroupsNetSucceed : error managerInner == null, ownerUid: " + ownerUserID);
        }
        return false;
    }

    /**
     * Leaves every group in gids through the module, forwarding newOwnerInfo and isQuitSend as
     * given; the outcome goes to the LeaveGroupCallback.
     */
    public void leaveGroup(long ownerUserID, List<Integer> gids, Object newOwnerInfo, boolean isQuitSend, LeaveGroupCallback callback) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            inner.leaveGroup(gids, newOwnerInfo, isQuitSend, callback);
        } else {
            LogUtils.error(TAG, "leaveGroup: error inner == null, ownerUserID " + ownerUserID);
        }
    }

    /**
     * Unlike leaveGroup, this takes a single gid plus a groupDataSource code and no callback, so
     * the caller receives no result.
     */
    public void leaveGroupDirectly(long ownerUserID, int groupDataSource, long gid) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.leaveGroupDirectly(groupDataSource, gid);
        } else {
            LogUtils.error(TAG, "leaveGroupDirectly : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Delegates to the module's markGroupLeft with an int gid; there is no callback and no return
     * value.
     */
    public void leaveGroupOnlyMem(long ownerUserID, int gid) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.markGroupLeft(gid);
        } else {
            LogUtils.error(TAG, "leaveGroupOnlyMem : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Batch form of leaveGroupOnlyMem: all ids go to markGroupsLeft in one call. This wrapper
     * forwards on the calling thread, so any asynchrony lives in the module.
     */
    public void leaveGroupAsync(long ownerUserID, List<Integer> gids) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.markGroupsLeft(gids);
        } else {
            LogUtils.error(TAG, "leaveGroupAsync : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Hands both callbacks to the module's runInBackground and returns the TaskRunner callback it
     * yields. The result is null without a module, so callers must null-check it before use.
     */
    public TaskRunner.TaskCallback obtainProcessDataRunnerStart(long ownerUserID, @NonNull CallbackUtils.VoidCallback onFuncCB, @NonNull CallbackUtils.VoidCallback onAfterExecCB) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            return managerInner.runInBackground(onFuncCB, onAfterExecCB);
        } else {
            LogUtils.error(TAG, "obtainProcessDataRunnerStart : error managerInner == null, ownerUid: " + ownerUserID);
            return null;
        }
    }

    /**
     * isKick and sendToGroup are forwarded as given; the result comes back through the
     * MemberListCallback's onMembersLoaded or onError.
     */
    public void removeGroupMember(long ownerUserID, long gid, long uid, boolean isKick, boolean sendToGroup,
                                  MemberListCallback callback) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            inner.removeGroupMember(gid, uid, isKick, sendToGroup, callback);
        } else {
            LogUtils.error(TAG, "removeGroupMember: error inner == null, ownerUserID " + ownerUserID);
        }
    }

    /**
     * rank is passed through as is; setGroupAdminDefaultRank supplies -1 for callers that do not
     * choose a rank.
     */
    public void setGroupAdmin(long ownerUserID, int gid, int uid, int rank, boolean unSet, boolean isRegress,
                              String newAdminInfo, AdminCallback adminCallback) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            inner.setGroupAdmin(gid, uid, rank, unSet, isRegress, newAdminInfo, adminCallback);
        } else {
            LogUtils.error(TAG, "setGroupAdmin: error inner == null, ownerUserID " + ownerUserID);
        }
    }

    /**
     * Same as setGroupAdmin with rank fixed at -1. For example, setGroupAdminDefaultRank(o, 5, 9,
     * false, false, info, cb) becomes setGroupAdmin(o, 5, 9, -1, false, false, info, cb).
     */
    public void setGroupAdminDefaultRank(long ownerUserID, int gid, int uid, boolean unSet, boolean isRegress,
                                         String newAdminInfo, AdminCallback adminCallback) {
        setGroupAdmin(ownerUserID, gid, uid, -1, unSet, isRegress, newAdminInfo, adminCallback);
    }

    /**
     * Note the parameter order: enable comes before ownerUserID, unlike every other method in this
     * class. The module receives enable, gid, unSet, newAdminInfo and callback.
     */
    public void updateGroupAllIsAdmin(boolean enable, long ownerUserID, long gid,
                                      boolean unSet, Object newAdminInfo, AdminCallback callback) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            inner.updateGroupAllIsAdmin(enable, gid, unSet, newAdminInfo, callback);
        } else {
            LogUtils.error(TAG, "updateGroupAllIsAdmin: error inner == null, ownerUserID: " + ownerUserID);
        }
    }

    /**
     * Forwards to refreshGroupIfStale, so the module, not this wrapper, decides whether any work
     * happens for gid.
     */
    public void updateGroupInfoBackStage(long ownerUserID, long gid) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.refreshGroupIfStale(gid);
        } else {
            LogUtils.error(TAG, "updateGroupInfoBackStage : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Writes teamResp through the module's saveTeamToDb, passing flag unchanged.
     */
    public void updateGroupInfoLocal(long ownerUserID, IMTeam teamResp, boolean flag) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.saveTeamToDb(teamResp, flag);
        } else {
            LogUtils.error(TAG, "updateGroupInfoLocal: error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * For group gId, onlines maps Long ids to UserLastSeen data and offlines lists ids; both go to
     * saveLastSeens unchanged.
     */
    public void updateGroupMemberLastSeenDBAsync(long ownerUserID, long gId, Map<Long, UserLastSeen> onlines, List<Long> offlines) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.saveLastSeens(gId, onlines, offlines);
        } else {
            LogUtils.error(TAG, "updateGroupMemberLastSeenDBAsync : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * newName, unSet and newNameInfo are forwarded unchanged; the NameUpdateCallback reports the
     * outcome.
     */
    public void updateGroupName(long ownerUserID, long gid, String newName, boolean unSet,
                                Object newNameInfo, NameUpdateCallback callback) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            inner.updateGroupName(gid, newName, unSet, newNameInfo, callback);
        } else {
            LogUtils.error(TAG, "updateGroupName: error inner == null, ownerUserID " + ownerUserID);
        }
    }

    /**
     * newPhotoPath is handed to the module as given; on success the PhotoUpdateCallback receives
     * an IMTeam.
     */
    public void updateGroupPhoto(long ownerUserID, long gid, String newPhotoPath, PhotoUpdateCallback callback) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            inner.updateGroupPhoto(gid, newPhotoPath, callback);
        } else {
            LogUtils.error(TAG, "updateGroupPhoto: error inner == null, ownerUid " + ownerUserID);
        }
    }


    /**
     * Network counterpart of getMyAllGroupsFromLocal, using the same callback type.
     */
    public void updateMyAllGroupsFromNet(long ownerUserID, GroupListCallback callback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.updateMyAllGroupsFromNet(callback);
        } else {
            LogUtils.error(TAG, "updateMyAllGroupsFromNet : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Forwards to changeGroupOwner with int ids, so callers holding long ids must narrow them
     * first.
     */
    public void updateOwnerShip(long ownerUserID, int gid, int uid) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.changeGroupOwner(gid, uid);
        } else {
            LogUtils.error(TAG, "updateOwnerShip : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Updates the nick for uid through the module's updateMemberNick. No group id is given, so the
     * module decides which members are touched.
     */
    public void updateRecentGroupMemberNick(long ownerUserID, long uid, String nick) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.updateMemberNick(uid, nick);
        } else {
            LogUtils.error(TAG, "updateRecentGroupMemberNick : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * The whole ContactBean goes to updateMemberPhoto; which of its fields are read is up to the
     * module.
     */
    public void updateRecentGroupMemberPhoto(long ownerUserID, ContactBean contactBean) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.updateMemberPhoto(contactBean);
        } else {
            LogUtils.error(TAG, "updateRecentGroupMemberPhoto : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    public void addGroupByToken(long ownerUserID, long groupId, @NonNull String token, String notice2, boolean autoJoin,
                                ReservedKeyBundles bundle, List<DeviceMessage> forwardMsgs, String first100,
                                String poster, @NonNull JoinGroupCallback callback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.joinGroupByToken(groupId, token, notice2, autoJoin, bundle, forwardMsgs, first100, poster, callback);
        } else {
            LogUtils.error(TAG, "addGroupByToken : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Every argument after ownerUserID goes to the module's addGroupMembers in the same order.
     * AddMembersCallback reports errors with a numeric code as well as a message.
     */
    public void addGroupMembers(long ownerUserID, long gid, String author_info, List<IMTeamMember> newMembers,
                                boolean unSet, long uid, Object memBaseInfo, boolean flag, AddMembersCallback callback) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            inner.addGroupMembers(gid, author_info, newMembers, unSet, uid, memBaseInfo, flag, callback);
        } else {
            LogUtils.error(TAG, "addGroupMembers: error inner == null, ownerUserID " + ownerUserID);
        }
    }


    public void addSelfMembersToLocal(long ownerUserID, @NonNull IMTeamMember myMember, @NonNull IMTeam simpleGroup) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.addSelfMemberToLocal(myMember, simpleGroup);
        } else {
            LogUtils.error(TAG, "addSelfMembersToLocal : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Result of createGroup: success carries the IMTeam and the CreateGroupResp, and failure
     * carries an error text plus a GroupLimitExceededErrorData argument.
     */
    public interface CreateGroupCallback {
        void onSuccess(IMTeam groupEntity, CreateGroupResp resp);

        void onError(String error, GroupLimitExceededErrorData limit);
    }

    public void createGroup(long ownerUserID, String groupType, List<IMTeamMember> members, Photo photo, PhotoSet photoSet, boolean ack, String desc, int type, ReservedKeyBundles bundles, List<DeviceMessage> forwardMsgs, boolean notifyMembers, boolean silent, GroupInviteToken inviteToken, List<IMTeamMember> extraMembers, @Nullable List<Integer> ids, boolean hasLimit, long limitValue, DialogMessageLimit.Builder limitBuilder, CreateGroupCallback callback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.createGroup(groupType, members, photo, photoSet, ack, desc, type, bundles, forwardMsgs, notifyMembers, silent, inviteToken, extraMembers, ids, hasLimit, limitValue, limitBuilder, callback);
        } else {
            LogUtils.error(TAG, "createGroup : error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Forwards member, tag, path, hash, bucket, fileName and target unchanged to the module's
     * downloadMemberPhoto; there is no callback.
     */
    public void downloadMemberPhoto(long ownerUserID, IMTeamMember member, String tag, String path, String hash,
                                    String bucket, String fileName, Object target) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.downloadMemberPhoto(member, tag, path, hash, bucket, fileName, target);
        } else {
            LogUtils.error(TAG, "downloadMemberPhoto: error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Returns null when no module is found, unlike getHeaderCachePath, which returns an empty
     * string in that case.
     */
    public String getDefaultPhotoPath(long ownerUserID) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            return managerInner.getDefaultPhotoPath();
        } else {
            LogUtils.error(TAG, "getDefaultPhotoPath: error managerInner == null, ownerUid: " + ownerUserID);
            return null;
        }
    }

    /**
     * Convenience form with useCache=false, so getGroup(o, 42) is getGroupWithOption(o, 42,
     * false).
     */
    public IMTeam getGroup(long ownerUserID, long gid) {
        return getGroupWithOption(ownerUserID, gid, false);
    }

    /**
     * useCache is passed through to getGroupInternal; getGroup passes false, while getGroupMember
     * defaults to true for members.
     */
    public IMTeam getGroupWithOption(long ownerUserID, long gid, boolean useCache) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            return inner.getGroupInternal(gid, useCache);
        } else {
            LogUtils.error(TAG, "getGroup: error inner == null, ownerUid: " + ownerUserID);
            return null;
        }
    }

    /**
     * Fixes saveData to true and enters the chain getGroupInfoWithCallback, then
     * getGroupInfoWithCallbacks, then getGroupInfoFromTcp.
     */
    public void getGroupInfo(long ownerUserID, long gId, boolean isUpdate, Object groupBaseInfo, boolean isLoadMember, GroupInfoCallback callback) {
        getGroupInfoWithCallback(ownerUserID, gId, isUpdate, groupBaseInfo, true, isLoadMember, callback);
    }

    /**
     * Same chain as getGroupInfo, but the caller picks saveData.
     */
    public void getGroupInfoWithOptions(long ownerUserID, long gId, boolean isUpdate, Object groupBaseInfo, boolean saveData,
                                        boolean isLoadMember, GroupInfoCallback groupInfoCallback) {
        getGroupInfoWithCallback(ownerUserID, gId, isUpdate, groupBaseInfo, saveData, isLoadMember, groupInfoCallback);
    }

    public void getGroupInfoWithCallback(long ownerUserID, long gId, boolean isUpdate, Object groupBaseInfo, boolean saveData,
                                         boolean isLoadMember, GroupInfoCallback groupInfoCallback) {
        // Arrays.asList gives a fixed-size list wrapping the single callback; adding to it or
        // removing from it throws UnsupportedOperationException.
        List<GroupInfoCallback> cbList = Arrays.asList(groupInfoCallback);
        getGroupInfoWithCallbacks(ownerUserID, gId, isUpdate, groupBaseInfo, saveData, isLoadMember, cbList);
    }

    /**
     * Adds userGetEditor=true before reaching getGroupInfoFromTcp.
     */
    public void getGroupInfoWithCallbacks(long ownerUserID, long gId, boolean isUpdate, Object groupBaseInfo, boolean saveData,
                                          boolean isLoadMember, List<GroupInfoCallback> callbacks) {
        getGroupInfoFromTcp(ownerUserID, gId, isUpdate, groupBaseInfo, saveData, isLoadMember, true, callbacks);
    }

    /**
     * End of the getGroupInfo chain: gId, groupBaseInfo, saveData, isLoadMember, userGetEditor and
     * the callback list go to the module's getGroupInfoFromTcp.
     */
    public void getGroupInfoFromTcp(long ownerUserID, long gId, boolean isUpdate, Object groupBaseInfo, boolean saveData,
                                    boolean isLoadMember, boolean userGetEditor, List<GroupInfoCallback> groupInfoCallbacks) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            inner.getGroupInfoFromTcp(gId, groupBaseInfo, saveData, isLoadMember, userGetEditor, groupInfoCallbacks);
        } else {
            LogUtils.error(TAG, "getGroupInfoFromTcp: error inner == null, ownerUserID " + ownerUserID);
        }
    }

    /**
     * Trace: getGroupInfoFromNetOnly(o, g, info, true, cb) calls getGroupInfoWithOptions with
     * isUpdate=true and saveData=false. That reaches getGroupInfoFromTcp with userGetEditor=true
     * and a one-element callback list, so saving is not requested.
     */
    public void getGroupInfoFromNetOnly(long ownerUserID, long gId, Object groupBaseInfo, boolean isLoadMember, GroupInfoCallback callback) {
        getGroupInfoWithOptions(ownerUserID, gId, true, groupBaseInfo, false, isLoadMember, callback);
    }

    /**
     * ownerUserID is passed again into the module's getGroupLocal, unlike most wrappers here,
     * which drop it once the module is found.
     */
    public void getGroupLocal(long ownerUserID, long gid, boolean getMember, GroupInfoCallback callback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.getGroupLocal(ownerUserID, gid, getMember, callback);
        } else {
            LogUtils.error(TAG, "getGroupLocal: error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * getMember decides whether members are requested; the single callback receives whatever the
     * module's getGroupLocalAndNet delivers.
     */
    public void getGroupLocalAndNet(long ownerUserID, long gid, boolean getMember, GroupInfoCallback callback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            managerInner.getGroupLocalAndNet(gid, getMember, callback);
        } else {
            LogUtils.error(TAG, "getGroupLocalAndNet: error managerInner == null, ownerUid: " + ownerUserID);
        }
    }

    /**
     * Defaults useCache to true, the opposite of getGroup's default.
     */
    public IMTeamMember getGroupMember(long ownerUserID, long gid, long uid) {
        return getGroupMemberWithOption(ownerUserID, gid, uid, true);
    }

    /**
     * Delegates to getGroupMemberInternal with useCache unchanged.
     */
    public IMTeamMember getGroupMemberWithOption(long ownerUserID, long gid, long uid, boolean useCache) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            return inner.getGroupMemberInternal(gid, uid, useCache);
        } else {
            LogUtils.error(TAG, "getGroupMember: error inner == null, ownerUid: " + ownerUserID);
            return null;
        }
    }

    /**
     * Wraps the single callback in a fixed-size list to fit the module's list-based
     * getGroupMembers, which also receives ownerUserID again.
     */
    public void getGroupMembers(long ownerUserID, long gid, List<Long> uidList, Object data, boolean saveUser, MembersLoadCallback callback) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            List<MembersLoadCallback> callbackList = Arrays.asList(callback);
            managerInner.getGroupMembers(ownerUserID, gid, uidList, data, saveUser, callbackList);
        } else {
            LogUtils.error(TAG, "getGroupMembers: error inner == null, ownerUserID " + ownerUserID);
        }
    }

    /**
     * Returns the module's member map for gid, keyed by Long id.
     */
    public Map<Long, IMTeamMember> getGroupMembersMap(long ownerUserID, long gid) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            return inner.getGroupMemberMap(gid);
        } else {
            LogUtils.error(TAG, "getGroupMembersMap: error inner == null, ownerUid: " + ownerUserID);
            return null;
        }
    }

    /**
     * Reads only the module's cached copy through getCachedGroup; this wrapper adds no database or
     * network fallback.
     */
    public IMTeam getGroupOnlyCacheNotSafe(long ownerUserID, long gid) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            return inner.getCachedGroup(gid);
        } else {
            LogUtils.error(TAG, "getGroupOnlyCacheNotSafe: error inner == null, ownerUid: " + ownerUserID);
            return null;
        }
    }

    /**
     * gids are int ids; the GroupInfoItem list comes straight from the module.
     */
    public List<GroupInfoItem> getGroupSimpleInfos(long ownerUserID, List<Integer> gids) {
        TeamGroupDataManager inner = getInnerManager(ownerUserID);
        if (inner != null) {
            return inner.getGroupInfos(gids);
        } else {
            LogUtils.error(TAG, "getGroupSimpleInfos: error inner == null, ownerUid: " + ownerUserID);
            return null;
        }
    }

    /**
     * Returns an empty string rather than null when no module exists, so a caller tests the result
     * with isEmpty, not a null check.
     */
    public String getHeaderCachePath(long ownerUserID, long groupId, String groupHeader) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            return managerInner.getGroupPhotoPath(groupId, groupHeader);
        } else {
            LogUtils.error(TAG, "getHeaderCachePath: error managerInner == null, ownerUid: " + ownerUserID);
            return "";
        }
    }

    /**
     * Defaults useDBFlag to false.
     */
    public IMTeamMember getIMTeamMemberByUid(long ownerUserID, long uid) {
        return getIMTeamMemberByUidWithOption(ownerUserID, uid, false);
    }

    /**
     * Searches by uid alone, without a group id, via findMember.
     */
    public IMTeamMember getIMTeamMemberByUidWithOption(long ownerUserID, long uid, boolean useDBFlag) {
        final TeamGroupDataManager managerInner = getInnerManager(ownerUserID);
        if (managerInner != null) {
            return managerInner.findMember(uid, useDBFlag);
        } else {
            LogUtils.error(TAG, "getIMTeamMemberByUid : error managerInner == null, ownerUid: " + ownerUserID);
            return null;
        }
    }

    public interface LeaveGroupCallback {
        void onSuccess(List<Integer> gIdList, Object x);

        void onError(String errMsg);
    }

    /**
     * Optional varargs are kept in the protected args field for subclasses; the no-argument
     * constructor leaves args null.
     */
    public static abstract class AdminCallback {
        protected Object[] args;

        public AdminCallback(Object... args) {
            this.args = args;
        }

        public AdminCallback() {
        }

        public abstract void onSuccess(long uid, Object unsetType);

        public abstract void onError(String errMsg);
    }

    public interface AddMembersCallback {
        void onError(int code, String errMsg);

        void onSuccess(List<IMTeamMember> newMembers, Object from);
    }

    public interface NameUpdateCallback {
        void onSuccess(long gid, Object unSet);

        void onError(String errMsg);
    }

    public interface JoinGroupCallback {
        void onError(int code, String errMsg);

        void onSuccess(IMTeam team, JoinGroupByTokenResp result);
    }

    /**
     * Actions whose permission isHasActionPermission checks for a given user in a given group.
     */
    public static enum EGroupAction {
        EGroupEditProfile, EGroupAllIsAdmin, EGroupAddMember, EGroupDeleteMember,
        EGroupSetAdmin, EGroupAllCanAddMember, EGroupSetPermissions, EGroupDelMessage, EGroupTopMessage, EGroupUnsetAdmin,
        EChat, ERetract
    }


    /**
     * Evaluates to "GroupManager-Page-DataAction".
     */
    public static final String PAGE_DATA_ACTION_TAG = GroupManager.class.getSimpleName() + "-Page-DataAction";

    public static int STATE_ONE = 1;
    public static int STATE_TWO = 2;
    public static int STATE_THREE = 3;

    public static abstract class MembersLoadCallback {
        public abstract void onSuccess(List<IMTeamMember> memberList, List<User> users, Object groupBaseInfo);

        public abstract void onError(String errMsg, Object groupBaseInfo);
    }


    public static abstract class LocalGroupListCallback {
        public abstract void onError(String errMsg);

        public abstract void onSuccess(List<IMTeam> groups);
    }

    public static abstract class GroupListCallback {
        public abstract void onError(String errMsg);

        public abstract void onSuccess(List<IMTeam> groups);
    }

    /**
     * Subclasses must implement the message-only error method and the success method. The
     * code-carrying error overload and onGroupInfoStageReturn default to doing nothing, so they
     * are overridden only when needed.
     */
    public static abstract class GroupInfoCallback<T> {
        /**
         * False unless set through the one-argument constructor or setForceUpdateFromNet;
         * isForceUpdateFromNet reads it back.
         */
        private boolean forceUpdateFromNet = false;

        public GroupInfoCallback() {
        }

        public GroupInfoCallback(boolean isForceUpdateFromNet) {
            this.forceUpdateFromNet = isForceUpdateFromNet;
        }

        public abstract void onGroupInfoGetError(String errMsg);

        public void onGroupInfoGetError(int code, String errMsg) {

        }

        public abstract void onGroupInfoGetSuccess(IMTeam IMTeam, Object data);

        public void onGroupInfoStageReturn(IMTeam IMTeam) {

        }


        public boolean isForceUpdateFromNet() {
            return forceUpdateFromNet;
        }

        public void setForceUpdateFromNet(boolean forceUpdateFromNet) {
            this.forceUpdateFromNet = forceUpdateFromNet;
        }
    }

    public static abstract class MemberListCallback {
        public abstract void onError(String errMsg);

        public abstract void onMembersLoaded(long gid, long uid, List<IMTeamMember> members);
    }

    public static abstract class PhotoUpdateCallback {
        public abstract void onError(String errMsg);

        public abstract void onSuccess(IMTeam IMTeam);
    }

    public interface GroupsResultCallback {
        void onError(String err);

        void onSuccess(List<IMTeam> infos);
    }

    public interface GroupsCallback {
        void onSuccess(List<IMTeam> infos);

        void onError(String err);
    }

    public interface ActionCallback {
        void onError(String errMsg);

        void onSuccess();
    }

    public static abstract class SimpleCallback {
        public abstract void onError(String errMsg);

        public abstract void onSuccess();
    }
}
