/*
 * Keeps one account's group and group-member data in step between the in-memory
 * TeamGroupDataManager cache and the greenDAO group database. Most entry points wrap a private
 * Inner method in a task through postDbTask. Each task is tagged with this account's executor
 * name, which the constructor prepares with one thread, so this account's writes run one after
 * another. Results reach callers on the main thread through runOnMain, except the offset query,
 * which answers on the worker; leaveGroupDirectly, updateGroupInner, querySelfMemberSync and
 * getGroupInfoSync run on the calling thread. Reads try a passed-in team, then the cache, then the
 * database, and put loaded teams back into the cache. A special group row with group id -1 stores
 * the group list offset and a counter that decides whether all member offsets are wiped to 0.
 * release() drops queued tasks, cancels running ones and clears the loaded flag.
 */
package com.im.chat.group;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.zenlenix.CallbackUtils.BiCallback;
import com.zenlenix.CallbackUtils.VoidCallback;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.GroupMember2;
import com.zenlenix.database.RowGroup;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowGroupDao;
import com.zenlenix.greendaogen.RowGroupMemberDao;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.AppConfig;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.GroupInfoItem;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.media.HeadPhoto;
import com.im.common.string.StringUtils2;
import com.im.common.util.json.JsonUtil;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import im.Photo;
import im.UserLastSeen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 一个封装对群信息的数据和DB操作的类
 * 1、每个账号一个单线程队列，保证所有操作都是在单线程中完成
 * 2、群信息的内存在updateGroupInner,addGroupInner,updateMyGroupsInner,updateUserPhotoInAllGroupsInner,updateUserNickInAllGroupsInner中更新
 * 3、如果doGetGroupInfoInner在内存中找不到groupData，会从DB中查询
 */
public class GroupDbAction {


    /**
     * Account whose database session every query opens through DatabaseHelper.getUserSession; it
     * is also the self uid for non-anonymous groups and the sort key written into new rows.
     */
    private final long userId; // 直接强引用用户ID
    /**
     * Log tag with the account appended, e.g. userId 42 gives "GroupDbAction-42".
     */
    private final String logTag;
    /**
     * Name of this account's executor, from buildActionName; postDbTask tags every task with it,
     * and release() clears and shuts down the executor by this name.
     */
    private final String threadName;

    /**
     * Shared cache of this account's teams; the Inner methods change it before or alongside the
     * database, and its member lock and members-loading flag are used here too.
     */
    private final TeamGroupDataManager teamCache; // 直接强引用 Data 对象
    /**
     * Tasks posted by postDbTask and not yet finished, keyed by the callback's hashCode; each
     * removes itself in onFinish, and release() cancels whatever is left.
     */
    private final Map<Integer, TaskRunner.TaskCallback> runningTasks = new ConcurrentHashMap<>();
    /**
     * Set after the first full load from the database, after which loads return the cache instead
     * of rebuilding teams; volatile because the worker writes it and isGroupsLoaded reads it.
     */
    private volatile boolean groupsLoaded;
    /**
     * Cap on member rows read per group when the cached member map is empty; the self row is
     * fetched separately in case it lies past this limit.
     */
    private final int memberQueryLimit = 500;

    protected GroupDbAction(long userId, TeamGroupDataManager cache) {
        this.logTag = GroupDbAction.class.getSimpleName() + "-" + userId;
        this.threadName = buildActionName(userId);
        this.userId = userId;
        this.teamCache = cache;
        // Prepares the executor named threadName with one thread, the same name postDbTask tags
        // every task with, so this account's tasks run one at a time.
        ExecutorsManager.preloadExecutor(threadName, 1);
    }

    /**
     * Queues a write of the team to cache and database, including its member rows; an interrupted
     * task does nothing.
     */
    protected void addGroup(IMTeam imTeam) {
        postDbTask(() -> doAddGroupTask(imTeam), GroupDbAction::emptyAddGroup);
    }

    /**
     * Queues promotion of the given members to manager; the member objects passed in are changed
     * as well.
     */
    protected void addGroupAdmins(List<IMTeamMember> groupAdminList, String reason) {
        postDbTask(() -> doAddGroupAdminsTask(groupAdminList, reason), GroupDbAction::emptyAddAdmins);
    }

    /**
     * Queues the insert of new member rows and the group's member count; fromSelf decides whether
     * an "other added" event is sent.
     */
    protected void addGroupMembers(List<IMTeamMember> groupMemberList, IMTeam loadedTeam, boolean fromSelf) {
        postDbTask(() -> doAddGroupMembersTask(groupMemberList, loadedTeam, fromSelf), GroupDbAction::emptyAddMembers);
    }

    protected void addUpdateRemoveGroupMembers(List<IMTeamMember> addList, List<IMTeamMember> updateList,
                                               List<IMTeamMember> removeList, long groupMemberOffset, int groupId, boolean fromMessage) {
        // Queues one batch of member adds, updates and removals carrying a member offset; the
        // batch is dropped later if the cached team already has a newer offset.
        postDbTask(() -> doAddUpdateRemoveGroupMemberTask(addList, updateList, removeList, groupMemberOffset, groupId, fromMessage),
                GroupDbAction::emptyAddUpdateRemove);
    }

    protected void getGroupInfo(long groupId, final GroupManager.GroupInfoCallback callback) {
        // Queues a cache-then-database lookup; the callback gets the result on the main thread.
        postDbTask(() -> getGroupInfoTask(groupId, callback), GroupDbAction::emptyGetGroupInfo);
    }

    protected void leaveGroups(List<Integer> groupIdList, long leftTime, boolean isKick, GroupManager.SimpleCallback onActionFinished) {
        // Queues marking the groups as left at leftTime and deleting their member rows; with no
        // callback, isKick decides whether a leave event is sent for each cached group.
        postDbTask(() -> doLeaveGroupTask(groupIdList, leftTime, onActionFinished, isKick), GroupDbAction::emptyLeaveGroups);
    }

    /**
     * 直接离开群聊，是同步的，应在子线程调用
     */
    @WorkerThread
    protected void leaveGroupDirectly(int groupId, long leftTime) {
        // Runs on the calling thread rather than the queue, so it does not wait for queued tasks
        // of this account. It sets LeftTime on the group's rows with raw SQL and deletes all
        // member rows of that group, but leaves the cached team unchanged.
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "leaveGroupDirectly: error groupDaoSession == null");
            return;
        }
        // The numbers are concatenated into the SQL text, and the statement updates every row with
        // this group id, duplicates included.
        groupDaoSession.getRowGroupDao().getDatabase().execSQL("update " + groupDaoSession.getRowGroupDao().getTablename() + " set " + RowGroupDao.Properties.LeftTime.columnName + " = " + leftTime + " where " + RowGroupDao.Properties.GroupId.columnName + " = " + groupId);
        // executeDeleteWithoutDetachingEntities deletes in SQL without clearing greenDAO's
        // identity scope, so member entities already loaded stay in memory.
        groupDaoSession.getRowGroupMemberDao().queryBuilder().where(RowGroupMemberDao.Properties.GroupId.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    protected void removeGroupAdmins(List<IMTeamMember> groupAdminList, String reason) {
        // Queues demotion of the listed admins to the GroupManager.STATE_ONE member state.
        postDbTask(() -> doRemoveGroupAdminsTask(groupAdminList, reason), GroupDbAction::emptyRemoveAdmins);
    }


    protected void release() {
        // Order matters: queued tasks are dropped first, then the executor is shut down, then
        // tasks already started are cancelled through their callbacks.
        ExecutorsManager.clearQueue(threadName);
        ExecutorsManager.shutDownExecutor(threadName);
        for (TaskRunner.TaskCallback callback : runningTasks.values()) {
            callback.cancel();
        }
        // Reset so isGroupsLoaded reports false and a later full load through this object rebuilds
        // teams from rows instead of returning the cache.
        groupsLoaded = false;
    }

    protected void removeGroupMembers(List<IMTeamMember> groupMemberList, boolean fromSelf) {
        // Queues removal of members; every entry is taken to belong to the group of the first
        // entry's tid.
        postDbTask(() -> doRemoveGroupMemberTask(groupMemberList, fromSelf), GroupDbAction::emptyRemoveMembers);
    }


    protected void queryGroupOffset(boolean needWipeMemberOffset, @NonNull BiCallback<Boolean, Long> callback) {
        // A null callback returns at once and nothing is queued. On success the callback gets true
        // and the offset, which is null when no offset row exists or no session opens, or -1 after
        // a wipe. On interruption it gets false and 0.
        if (callback == null) {
            return;
        }
        postDbTask(() -> doQueryGroupOffsetWipeTask(needWipeMemberOffset, callback),
                () -> doQueryGroupOffsetError(callback));
    }

    protected void updateGroup(IMTeam imTeam) {
        // Queues updateGroupInner, which writes the team to the cache and the group row but not
        // its members.
        postDbTask(() -> doUpdateGroup(imTeam), GroupDbAction::emptyUpdateGroup);
    }

    protected void doGetMyAllGroupsFromDb(GroupManager.GroupListCallback callback) {
        // Queues the full load; besides the callback, the task sets groupsLoaded and notifies
        // GroupPermissionManager.
        postDbTask(() -> doGetMyAllGroupsFromDbTask(callback), GroupDbAction::emptyGetAllGroups);
    }

    /**
     * Runs on the calling thread, cache first and then the group row. If no session opens, the
     * cache is already updated, but no row is written and no event is sent.
     */
    protected void updateGroupInner(IMTeam imTeam) {
        //内存更新
        teamCache.putGroupToCache(Long.parseLong(imTeam.getId()), imTeam);
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doUpdateGroupInner: error groupDaoSession == null");
            return;
        }
        // Rows come in ascending Id, so after duplicates are removed index 0, the lowest-Id row,
        // is the one filled and updated.
        List<RowGroup> rowGroups = groupDaoSession.getRowGroupDao().queryBuilder()
                .where(RowGroupDao.Properties.GroupId.eq(Long.parseLong(imTeam.getId())))
                .orderAsc(RowGroupDao.Properties.Id)
                .list();
        boolean isInsert = false;
        RowGroup rowGroup;
        if (rowGroups == null || rowGroups.size() == 0) {
            rowGroup = new RowGroup();
            isInsert = true;
        } else {
            TeamUtils.removeDuplicateGroupRows(userId, rowGroups);
            rowGroup = rowGroups.get(0);
        }
        TeamUtils.fillRowGroup(userId, imTeam, rowGroup);
        // A new row goes through insertOrReplace; an existing one goes through update, which
        // relies on the key loaded by the query.
        if (isInsert) {
            groupDaoSession.getRowGroupDao().insertOrReplace(rowGroup);
        } else {
            groupDaoSession.getRowGroupDao().update(rowGroup);
        }
        GroupEventSender.sendGroupInfoUpdate(userId, imTeam);
    }

    protected IMTeamMember querySelfMemberSync(@NonNull IMTeam imTeam) {
        // Reads the self member row straight from the database on the calling thread, without
        // using the cache; the group id must parse as an int or Integer.valueOf throws
        // NumberFormatException.
        if (imTeam == null) {
            LogUtils.error(logTag, "querySelfMemberSync: error imTeam == null");
            return null;
        }
        int groupId = Integer.valueOf(imTeam.getId());
        int selfUid = GroupMemberUtils.getSelfUid(userId, imTeam);
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "querySelfMemberSync: error groupDaoSession == null");
            return null;
        }
        // Matches on group and self uid; after duplicates are removed the lowest-Id row is used,
        // and no row gives null with an error logged.
        List<GroupMember2> rowGroupMembers = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                .where(RowGroupMemberDao.Properties.GroupId.eq(groupId), RowGroupMemberDao.Properties.UserId.eq(selfUid))
                .orderAsc(RowGroupMemberDao.Properties.Id)
                .list();
        TeamUtils.removeDuplicateMemberRows(userId, rowGroupMembers);
        GroupMember2 rowSelfMember = null;
        if (rowGroupMembers != null && !rowGroupMembers.isEmpty()) {
            rowSelfMember = rowGroupMembers.get(0);
        }
        if (rowSelfMember == null) {
            LogUtils.error(logTag, "querySelfMemberSync: error rowSelfMember == null, groupId: " + groupId + ", selfUid: " + selfUid);
            return null;
        }
        IMTeamMember imTeamMember = TeamUtils.rowMemberToTeamMember(userId, selfUid, rowSelfMember);
        return imTeamMember;
    }

    protected void updateGroupOwner(IMTeam imTeam, int oldGroupOwner) {
        // A null team is rejected before queueing; otherwise the owner change is written to the
        // group and member rows.
        if (imTeam == null) {
            LogUtils.error(logTag, "doUpdateGroupOwner: error imTeam == null");
            return;
        }
        postDbTask(() -> doUpdateGroupOwnerTask(imTeam, oldGroupOwner), GroupDbAction::emptyUpdateGroupOwner);
    }


    protected void updateGroupMemberLastSeen(long groupId, Map<Long, UserLastSeen> lastSeenMap, List<Long> uidList) {
        // Rejects a negative group id and null or empty inputs before queueing, so the task never
        // runs with nothing to do; group id 0 still passes.
        if (groupId < 0 || lastSeenMap == null || lastSeenMap.isEmpty() || uidList == null || uidList.isEmpty()) {
            LogUtils.error(logTag, "updateGroupMemberLastSeen: warning groupId < 0 || lastSeenMap == null || lastSeenMap.isEmpty() || uidList == null || uidList.isEmpty()");
            return;
        }
        postDbTask(() -> doUpdateGroupMemberLastSeenTask(groupId, lastSeenMap, uidList), GroupDbAction::emptyUpdateLastSeen);
    }

    protected void updateMyGroups(long nowGroupOffset, List<IMTeam> resultGroupDataList, List<Integer> deleteGroupIds,
                                  GroupManager.LocalGroupListCallback callback) {
        // Queues a group-list sync batch: teams to upsert, group ids whose member rows are
        // deleted, and the new group offset. The callback gets the list on the main thread, or an
        // error when both inputs are empty or no session opens.
        postDbTask(() -> updateMyGroupsTask(nowGroupOffset, resultGroupDataList, deleteGroupIds, callback),
                GroupDbAction::emptyUpdateMyGroups);
    }


    protected void updateUserNickInAllGroups(long uid, String nick) {
        // Queues the rename of uid in every cached group and in every stored member row of that
        // user.
        postDbTask(() -> doUpdateUserNickInAllGroupsTask(uid, nick), GroupDbAction::emptyUpdateUserNick);
    }

    protected void updateUserPhotoInAllGroups(long uid, String photoId, String photoKey, String photoTy, String newPhotoFilePath,
                                              HeadPhoto highPhoto) {
        // Requests with a negative uid or an empty photo id or key are dropped before queueing;
        // the key is later Base64-decoded into the stored avatar JSON.
        if (uid < 0 || TextUtils.isEmpty(photoId) || TextUtils.isEmpty(photoKey)) {
            LogUtils.error(logTag, "doUpdateUserPhotoInAllGroups: error userId < 0 || TextUtils.isEmpty(photoFileId) || TextUtils.isEmpty(photoFileDecryptKey)");
            return;
        }
        postDbTask(() -> doUpdateUserPhotoInAllGroupsTask(uid, photoId, photoKey, photoTy, newPhotoFilePath, highPhoto),
                GroupDbAction::emptyUpdateUserPhoto);
    }

    @WorkerThread
    protected IMTeam getGroupInfoSync(long groupId, IMTeam cachedData) {
        // In debug builds a main-thread call only logs a warning with the stack, and the read
        // still runs on the calling thread.
        if (AppConfig.DEBUG && Looper.myLooper() == Looper.getMainLooper()) {
            GroupLogUtil.warn(logTag, "getGroupInfoSync in main thread, stack:\n" + GroupLogUtil.getStackTrace());
        }
        // A non-null cachedData skips the cache and database lookup for the team itself; its
        // members are still loaded.
        return doGetGroupInfoInner(groupId, cachedData);
    }

    protected boolean isGroupsLoaded() {
        return groupsLoaded;
    }

    // --- 内部私有 Task 方法 ---

    private void addGroupAdminsInner(List<IMTeamMember> groupAdminList, String reason) {
        List<IMTeamMember> modifiedAdminList = new ArrayList<>();
        // groupAdminList must not be null; an empty list returns before any session is opened.
        if (groupAdminList.isEmpty()) {
            return;
        }
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doAddGroupAdminsInner: error groupDaoSession == null");
            return;
        }
        List<GroupMember2> updateList = new ArrayList<>();
        for (IMTeamMember groupAdmin : groupAdminList) {
            // The caller's member object is marked as manager even if no row is found for it
            // below.
            groupAdmin.setMemberType(TeamMemberType.Manager.getValue());
            //判断数据库中是否有该member
            List<GroupMember2> groupMemberList = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                    .where(RowGroupMemberDao.Properties.GroupId.eq(Long.parseLong(groupAdmin.getTid())),
                            RowGroupMemberDao.Properties.UserId.eq(groupAdmin.getUid()))
                    .orderAsc(RowGroupMemberDao.Properties.Id)
                    .list();
            // After duplicates are removed, the lowest-Id row for this group and uid is the one
            // changed; members without a row are skipped and not announced.
            TeamUtils.removeDuplicateMemberRows(userId, groupMemberList);
            GroupMember2 groupMembers = null;
            if (groupMemberList != null && groupMemberList.size() > 0) {
                groupMembers = groupMemberList.get(0);
            }
            if (groupMembers == null) {
                continue;
            }
            // Row status holds the member type, so it gets the same value set on the model above,
            // as addGroupInner maps getMemberType to setStatus.
            groupMembers.setStatus(TeamMemberType.Manager.getValue());
            updateList.add(groupMembers);
            modifiedAdminList.add(groupAdmin);
        }
        // All found rows are written in one transaction, even when none were found.
        groupDaoSession.getRowGroupMemberDao().updateInTx(updateList);
        //发出群成员更新通知
        if (!modifiedAdminList.isEmpty()) {
            // Only members whose row changed are announced, and the chat-info notice uses the
            // first one's tid as the group id for all of them.
            GroupEventSender.sendMemberUpdate(userId, modifiedAdminList, reason);
            ChatInfoManager.getInstance().notifyGroupMemberInfoChange3(userId, Integer.valueOf(modifiedAdminList.get(0).getTid()), modifiedAdminList);
        }
    }

    private void updateMyGroupsTask(long nowGroupOffset, List<IMTeam> resultGroupDataList, List<Integer> deleteGroupIds, GroupManager.LocalGroupListCallback callback) {
        // updateMyGroupsInner returns null on empty input or a missing session, and the callback
        // reports that as an error.
        List<IMTeam> resultData = updateMyGroupsInner(nowGroupOffset, resultGroupDataList, deleteGroupIds);
        if (callback != null) {
            ApplicationUtil.runOnMain(() -> notifyUpdateMyGroupsResult(resultData, callback));
        }
    }


    /**
     * Interrupt actions like this one do nothing, so an interrupted task reports nothing to its
     * caller.
     */
    private static void emptyUpdateMyGroups() {
    }

    private static void notifyUpdateMyGroupsResult(List<IMTeam> data, GroupManager.LocalGroupListCallback callback) {
        // Runs on the main thread: null means failure and is reported with the generic data-error
        // string.
        if (data == null) {
            callback.onError(MyApplication.getInstance4().getString(R.string.common_data_error));
        } else {
            callback.onSuccess(data);
        }
    }

    private void doGetMyAllGroupsFromDbTask(GroupManager.GroupListCallback callback) {
        // groupsLoaded is set and GroupPermissionManager is told even when the load returns null,
        // so a failed first load still counts as loaded.
        List<IMTeam> resultData = loadMyAllGroupsFromDb();
        groupsLoaded = true;
        GroupPermissionManager.getInstance().notifyGroupsLoaded(userId);
        if (callback != null) {
            ApplicationUtil.runOnMain(() -> notifyAllGroupsResult(resultData, callback));
        }
    }

    private static void notifyAllGroupsResult(List<IMTeam> data, GroupManager.GroupListCallback callback) {
        // Runs on the main thread: a null result goes to onError with the generic data-error
        // string, anything else to onSuccess.
        if (data == null) {
            callback.onError(MyApplication.getInstance4().getString(R.string.common_data_error));
        } else {
            callback.onSuccess(data);
        }
    }

    private static void emptyGetAllGroups() {
    }

    /**
     * Writes the team and, when it has members, every member row; the cache is updated first, so
     * it holds the team even if no session opens.
     */
    private void addGroupInner(IMTeam imTeam) {
        //内存更新
        teamCache.putGroupToCache(Long.parseLong(imTeam.getId()), imTeam);
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doAddGroupInner: error groupDaoSession == null");
            return;
        }
        List<RowGroup> rowGroups = groupDaoSession.getRowGroupDao().queryBuilder()
                .where(RowGroupDao.Properties.GroupId.eq(Long.parseLong(imTeam.getId())))
                .orderAsc(RowGroupDao.Properties.Id)
                .list();
        boolean isInsert = false;
        RowGroup rowGroup = null;
        if (rowGroups == null || rowGroups.size() == 0) {
            rowGroup = new RowGroup();
            isInsert = true;
        } else {
            TeamUtils.removeDuplicateGroupRows(userId, rowGroups);
            rowGroup = rowGroups.get(0);
        }
        TeamUtils.fillRowGroup(userId, imTeam, rowGroup);
        if (isInsert) {
            groupDaoSession.getRowGroupDao().insertOrReplace(rowGroup);
        } else {
            groupDaoSession.getRowGroupDao().update(rowGroup);
        }
        // Member rows and the people-count event happen only when the team carries a non-empty
        // member map.
        if (imTeam.getMembers() != null && imTeam.getMembers().size() > 0) {
            List<GroupMember2> groupMemberList = null;
            Map<Long, IMTeamMember> gMemberMap = imTeam.getMembers();
            for (Map.Entry<Long, IMTeamMember> entry : gMemberMap.entrySet()) {
                IMTeamMember imTeamMember = entry.getValue();
                if (imTeamMember == null) {
                    continue;
                }
                // Setter names differ from what they store here: setGroupId gets the member uid
                // and setJoinTime the group id, matching other methods that read getGroupId back
                // as the uid and query GroupId by group.
                GroupMember2 rowGroupMember = new GroupMember2();
                if (groupMemberList == null) {
                    groupMemberList = new ArrayList<>();
                }
                groupMemberList.add(rowGroupMember);
                rowGroupMember.setSortOrder(userId);
                rowGroupMember.setJoinTime(Long.parseLong(imTeam.getId()));
                rowGroupMember.setGroupId(imTeamMember.getUid());
                rowGroupMember.setNote(imTeamMember.getAppLogicId());
                rowGroupMember.setBadge(imTeamMember.getTeamNick());
                rowGroupMember.setMemberName(imTeamMember.getNick());
                rowGroupMember.setMemberNickname(imTeamMember.getPhotoFileId());
                rowGroupMember.setMemberRole(imTeamMember.getPhotoFileType());
                rowGroupMember.setMemberEmail(imTeamMember.getPhotoFileDecryptKey());
                rowGroupMember.setStatus(imTeamMember.getMemberType());
                rowGroupMember.setLastReadTime(imTeamMember.getInviterId());
                rowGroupMember.setRemark(StringUtils2.toText(imTeamMember.getPermissions()));
                rowGroupMember.setPinned(imTeamMember.isCertified());
                rowGroupMember.setSortLevel(imTeamMember.getUserType());
                rowGroupMember.setScore(imTeamMember.getUpdateTime());
                rowGroupMember.setHidden(imTeamMember.isPrivateMode());
                if (imTeamMember.getHighPhoto() != null) {
                    // The high-resolution photo is stored only when its decrypt key is non-empty;
                    // its fields go to their own columns and also into a JSON Photo built by
                    // JsonUtil's printer.
                    if (!TextUtils.isEmpty(imTeamMember.getHighPhoto().getPhotoFileDecryptKey())) {
                        rowGroupMember.setBgImage(imTeamMember.getHighPhoto().getPhotoFileId());
                        rowGroupMember.setBackground(imTeamMember.getHighPhoto().getPhotoFileType());
                        rowGroupMember.setAlias(imTeamMember.getHighPhoto().getPhotoFileDecryptKey());
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // is not caught here; only the JSON printing exception is.
                        Photo highPhoto = Photo.newBuilder()
                                .setKey(ByteString.copyFrom(android.util.Base64.decode(imTeamMember.getHighPhoto().getPhotoFileDecryptKey(), Base64.NO_WRAP)))
                                .setType(imTeamMember.getHighPhoto().getPhotoFileType())
                                .setFileId(imTeamMember.getHighPhoto().getPhotoFileId())
                                .build();
                        try {
                            rowGroupMember.setTagList(JsonUtil.printer().print(highPhoto));
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.logException(e);
                        }
                    }
                }
                // The regular avatar is saved as JSON only when the photo file id is non-empty; a
                // printing failure is logged and leaves the avatar column unset.
                if (!TextUtils.isEmpty(imTeamMember.getPhotoFileId())) {
                    Photo highPhoto = Photo.newBuilder()
                            .setKey(ByteString.copyFrom(android.util.Base64.decode(imTeamMember.getPhotoFileDecryptKey(), Base64.NO_WRAP)))
                            .setType(imTeamMember.getPhotoFileType())
                            .setFileId(imTeamMember.getPhotoFileId())
                            .build();
                    try {
                        rowGroupMember.setMemberAvatar(JsonUtil.printer().print(highPhoto));
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.errorWithThrowable(logTag, "doAddGroupInner: exception", e);
                    }
                }
            }
            // All member rows go in one transaction, replacing any with the same key, before the
            // member-count event is sent.
            groupDaoSession.getRowGroupMemberDao().insertOrReplaceInTx(groupMemberList);
            GroupEventSender.sendUpdatePeopleNum(userId, imTeam);
        }
    }


    private void addGroupMembersInner(List<IMTeamMember> groupMemberList, IMTeam imTeam, boolean fromSelf) {
        // A missing list or team returns with an error log, and nothing is written.
        if (groupMemberList == null || groupMemberList.isEmpty() || imTeam == null) {
            LogUtils.error(logTag, "doAddGroupMembersInner error groupMemberList == null || groupMemberList.isEmpty() || imTeam == null");
            return;
        }
        List<GroupMember2> rowGroupMemberList = new ArrayList<>();
        for (IMTeamMember groupMember : groupMemberList) {
            // Checked for each member and again before and after the write, so work stops as soon
            // as CurrentUser reports the account not accessible; rows already written stay.
            if (!CurrentUser.isUserAccessible(userId)) {
                return;
            }
            rowGroupMemberList.add(TeamUtils.memberToRow(groupMember, userId));
        }
        if (!CurrentUser.isUserAccessible(userId)) {
            return;
        }
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doAddGroupMembersInner: error groupDaoSession == null");
            return;
        }
        // insertOrReplaceInTx replaces rows with the same key, so re-adding an existing member
        // overwrites its row.
        groupDaoSession.getRowGroupMemberDao().insertOrReplaceInTx(rowGroupMemberList);
        if (!CurrentUser.isUserAccessible(userId)) {
            return;
        }
        List<RowGroup> rowGroups = groupDaoSession.getRowGroupDao().queryBuilder()
                .where(RowGroupDao.Properties.GroupId.eq(Long.parseLong(imTeam.getId())))
                .orderAsc(RowGroupDao.Properties.Id)
                .list();
        // The group row's status holds the member count, taken from the team's count rather than
        // recomputed from rows, and is skipped when no group row exists.
        if (rowGroups != null && rowGroups.size() > 0) {
            TeamUtils.removeDuplicateGroupRows(userId, rowGroups);
            RowGroup rowGroup = rowGroups.get(0);
            rowGroup.setStatus(imTeam.getMemberCount());
            groupDaoSession.getRowGroupDao().update(rowGroup);
        }
        // Only additions made by this user send the "other added" event.
        if (fromSelf) {
            GroupEventSender.sendOtherAdded(userId, groupMemberList);
        }
    }

    private void doAddUpdateRemoveGroupMemberTask(List<IMTeamMember> addList,
                                                  List<IMTeamMember> updateList, List<IMTeamMember> removeList,
                                                  long groupMemberOffset, int groupId, boolean fromMessage) {

        addUpdateRemoveGroupMembersInner(addList, updateList, removeList, groupMemberOffset, groupId, fromMessage);
    }

    private void addUpdateRemoveGroupMembersInner(List<IMTeamMember> addList, List<IMTeamMember> updateList, List<IMTeamMember> removeList,
                                                  long groupMemberOffset, int groupId, boolean fromMessage) {

        // The cached team is needed for the offset check and as the lock holder, so a group not in
        // the cache gets no writes.
        IMTeam imTeam = teamCache.getCachedGroupById(groupId);
        // Nothing is done when all three lists are null or empty.
        if ((addList == null || addList.isEmpty()) && (updateList == null || updateList.isEmpty()) && (removeList == null || removeList.isEmpty())) {
            LogUtils.error(logTag, "doAddUpdateRemoveGroupMemberInner: error all data is empty groupId "+groupId+" name "+(imTeam != null?imTeam.getName():"")+" offset "+groupMemberOffset);
            return;
        }
        // Stale batches are dropped: with a cached member offset of 120, a batch at 100 is
        // ignored, while 120 or 130 is applied.
        if (imTeam == null || imTeam.getMemberOffsets() > groupMemberOffset) {
            LogUtils.warn(logTag, "doAddUpdateRemoveGroupMemberInner: warning no need to write, because offset is expired imTeam == null || imTeam.getMemberOffsets() > groupMemberOffset");
            return;
        }
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doAddUpdateRemoveGroupMemberInner: error groupDaoSession == null");
            return;
        }

        //团队成员的往来
        synchronized (imTeam.getMemberOffsetLock()) {
            // Checked again under the team's member-offset lock, because code holding the same
            // lock may have raised the cached offset after the first check.
            if (imTeam.getMemberOffsets() > groupMemberOffset) {
                LogUtils.warn(logTag, "doAddUpdateRemoveGroupMemberInner: warning no need to write 2, because offset is expired imTeam.getMemberOffsets() > groupMemberOffset");
                return;
            }
            //添加member
            if (addList != null && !addList.isEmpty()) {
                // Additions replace any existing row with the same key.
                List<GroupMember2> rowGroupMembers = new ArrayList<>();
                for (IMTeamMember teamMember : addList) {
                    rowGroupMembers.add(TeamUtils.memberToRow(teamMember, userId));
                }
                groupDaoSession.getRowGroupMemberDao().insertOrReplaceInTx(rowGroupMembers);
            }
            //更新member
            if (updateList != null && !updateList.isEmpty()) {
                // Rows are fetched by uid in one IN query, and each row is matched back to its
                // update through getGroupId, which holds the member uid; rows with no match are
                // left as read.
                Map<Long, IMTeamMember> updateTeamMap = new HashMap<>();
                List<Long> memberUserIdList = new ArrayList<>();
                for (IMTeamMember teamMember : updateList) {
                    updateTeamMap.put(teamMember.getUid(), teamMember);
                    memberUserIdList.add(teamMember.getUid());
                }
                QueryBuilder<GroupMember2> queryBuilder = groupDaoSession.getRowGroupMemberDao().queryBuilder();
                List<GroupMember2> rowGroupMembers = queryBuilder
                        .where(queryBuilder.and(RowGroupMemberDao.Properties.GroupId.eq((long) (groupId)),
                                RowGroupMemberDao.Properties.UserId.in(memberUserIdList))).orderAsc(RowGroupMemberDao.Properties.Id)
                        .list();
                TeamUtils.removeDuplicateMemberRows(userId, rowGroupMembers);
                // With no existing rows the updates are logged as an error and dropped; they are
                // not inserted.
                if (rowGroupMembers == null || rowGroupMembers.isEmpty()) {
                    LogUtils.error(logTag, "doAddUpdateRemoveGroupMemberInner: error rowGroupMembers == null || rowGroupMembers.isEmpty()");
                } else {
                    for (GroupMember2 rowGroupMember : rowGroupMembers) {
                        IMTeamMember teamMember = updateTeamMap.get(rowGroupMember.getGroupId());
                        if (teamMember == null) {
                            continue;
                        }
                        TeamUtils.fillRowMember(teamMember, userId, rowGroupMember);
                    }
                    groupDaoSession.getRowGroupMemberDao().updateInTx(rowGroupMembers);
                }
            }
            //删除member
            if (removeList != null && !removeList.isEmpty()) {
                // Removed uids and nicks are logged before the delete so the removal can be
                // traced.
                List<Long> memberUserIdList = new ArrayList<>();
                StringBuilder uids = new StringBuilder();
                for (IMTeamMember teamMember : removeList) {
                    memberUserIdList.add(teamMember.getUid());
                    uids.append(teamMember.getUid() + "(" + teamMember.getNick() + "), ");
                }
                LogUtils.debug(logTag, "doAddUpdateRemoveGroupMember: record removed "+" group "+groupId+" name "+imTeam.getName()+"\nuids "+uids);
                QueryBuilder<GroupMember2> queryBuilder = groupDaoSession.getRowGroupMemberDao().queryBuilder();
                queryBuilder.where(queryBuilder.and(RowGroupMemberDao.Properties.GroupId.eq((long) groupId),
                        RowGroupMemberDao.Properties.UserId.in(memberUserIdList))).buildDelete().executeDeleteWithoutDetachingEntities();
            }

            // Group id 0 skips the offset write. Otherwise the new offset is saved in the group
            // row's StartTime; only the database row changes, and the cached team's offset is not
            // touched here.
            if (groupId != 0) {
                List<RowGroup> rowGroups = groupDaoSession.getRowGroupDao().queryBuilder()
                        .where(RowGroupDao.Properties.GroupId.eq((long) groupId))
                        .list();
                TeamUtils.removeDuplicateGroupRows(userId, rowGroups);
                if (rowGroups == null || rowGroups.size() <= 0) {
                    LogUtils.error(logTag, "doAddUpdateRemoveGroupMemberInner: error rowGroups == null && rowGroups.size() == 0");
                } else {
                    rowGroups.get(0).setStartTime(groupMemberOffset);
                    groupDaoSession.getRowGroupDao().update(rowGroups.get(0));
                }
            } else {
                LogUtils.error(logTag, "doAddUpdateRemoveGroupMemberInner: error groupId == 0");
            }

        }
    }

    private IMTeam doGetGroupInfoInner(long groupId, IMTeam result) {
        // No session means null, even when the team is cached.
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doGetGroupInfo: error groupDaoSession == null");
            return null;
        }
        // Lookup order is the passed-in team, then the cache, then the group table.
        if (result == null) {
            result = teamCache.getCachedGroupById(groupId);
        }
        if (result == null) {
            //内存中没有，从DB中拿数据
            List<RowGroup> rowGroups = groupDaoSession.getRowGroupDao().queryBuilder()
                    .where(RowGroupDao.Properties.GroupId.eq(groupId))
                    .orderAsc(RowGroupDao.Properties.Id)
                    .list();
            if (rowGroups == null || rowGroups.size() == 0) {
                LogUtils.error(logTag, "doGetGroupInfo: error can't find group in db, groupId: " + groupId);
                return null;
            }
            TeamUtils.removeDuplicateGroupRows(userId, rowGroups);
            RowGroup rowGroup = rowGroups.get(0);
            // The cache is read again after the database query, so a team cached in between is
            // reused instead of being replaced by a new object.
            IMTeam memgData = teamCache.getCachedGroupById(groupId);
            if (memgData == null) {
                result = TeamUtils.rowToTeam(userId, rowGroup);
                teamCache.putGroupToCache(groupId, result);
            } else {
                result = memgData;
            }
        }
        if (result == null) {
            LogUtils.error(logTag, "doGetGroupInfo: error still can't find groupData, groupId: " + groupId);
            return null;
        }
        // Members are loaded only for teams TeamUtils does not mark invalid; invalid ones are
        // returned without members.
        if (!TeamUtils.isTeamInvalid(result)) {
            loadGroupMembers((int) groupId, result, groupDaoSession);
        }
        return result;
    }

    private void loadGroupMembers(int groupId, IMTeam result, DaoSession groupDaoSession) {
        long selfUid;
        // In anonymous groups the self uid is the team's own; otherwise it is the account id cast
        // to int.
        if (result.isAnonymous()) {
            selfUid = result.getSelfUid();
        } else {
            selfUid = (int) userId;
        }
        // Snapshot of the member offset. Rows read below go into the cache only if it is unchanged
        // afterwards; for example, a snapshot of 50 that becomes 0 through a wipe discards them.
        long nowGroupMemberNum = result.getMemberOffsets();
        // Only an empty member map triggers the read; a non-empty one is used as it is.
        if (result.getMembers().isEmpty()) {
            //没有内存（需要查一次数据库）
            List<GroupMember2> rowGroupMembers = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                    .where(RowGroupMemberDao.Properties.GroupId.eq(groupId))
                    .orderAsc(RowGroupMemberDao.Properties.Id)
                    .limit(memberQueryLimit)
                    .list();
            // At most memberQueryLimit rows in ascending Id are read, so with 800 rows the ones
            // past the first 500 are not cached here.
            TeamUtils.removeDuplicateMemberRows(userId, rowGroupMembers);
            if (rowGroupMembers != null && rowGroupMembers.size() > 0) {
                ConcurrentHashMap<Long, IMTeamMember> groupMemberMap = new ConcurrentHashMap<>();
                for (GroupMember2 member : rowGroupMembers) {
                    IMTeamMember gMember = TeamUtils.rowMemberToTeamMember(userId, (int) selfUid, member);
                    if (gMember != null) {
                        groupMemberMap.put(gMember.getUid(), gMember);
                        // The self member is set, and the identity event sent, only the first time
                        // it is found.
                        if (result.getSelfMember() == null && selfUid == gMember.getUid()) {
                            result.setSelfMember(gMember);
                            GroupEventSender.sendSelfIdentityUpdated(userId, gMember);
                        }
                    }
                }
                if (result.getMemberOffsets() == nowGroupMemberNum) {
                    //更新内存
                    result.getMembers().putAll(groupMemberMap);
                }
            }
        }
        // Still no self member, e.g. because its row lies past the 500-row limit, so it is read
        // alone by group and self uid.
        if (result.getSelfMember() == null) {
            List<GroupMember2> rowGroupMembers = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                    .where(RowGroupMemberDao.Properties.GroupId.eq(groupId),
                            RowGroupMemberDao.Properties.UserId.eq(selfUid))
                    .orderAsc(RowGroupMemberDao.Properties.Id)
                    .list();
            TeamUtils.removeDuplicateMemberRows(userId, rowGroupMembers);
            GroupMember2 rowSelfMember = null;
            if (rowGroupMembers != null && !rowGroupMembers.isEmpty()) {
                rowSelfMember = rowGroupMembers.get(0);
            }
            if (rowSelfMember == null) {
                LogUtils.error(logTag, "doGetMemberListInner: error rowSelfMember == null, selfUid: " + selfUid + ", groupId: " + groupId);
            }
            // The self member is added to the member map even when the batch above was not merged.
            if (result.getSelfMember() == null && rowSelfMember != null) {
                IMTeamMember selfMember = TeamUtils.rowMemberToTeamMember(userId, (int) selfUid, rowSelfMember);
                result.setSelfMember(selfMember);
                result.getMembers().put(selfMember.getUid(), selfMember);
                GroupEventSender.sendSelfIdentityUpdated(userId, selfMember);
            }
        }
    }


    private static void emptyGetGroupInfo() {
    }

    private void getGroupInfoTask(long groupId, final GroupManager.GroupInfoCallback callback) {
        // The lookup always runs, even with no callback; a null callback only skips the
        // notification.
        IMTeam result = doGetGroupInfoInner(groupId, null);
        if (callback == null) {
            return;
        }
        ApplicationUtil.runOnMain(() -> notifyGroupInfoResult(result, callback));
    }

    private static void notifyGroupInfoResult(IMTeam result, GroupManager.GroupInfoCallback callback) {
        if (result == null) {
            callback.onGroupInfoGetError(MyApplication.getInstance4().getString(R.string.common_data_error));
        } else {
            // Success passes null as the second argument of onGroupInfoGetSuccess.
            callback.onGroupInfoGetSuccess(result, null);
        }
    }


    private void postDbTask(final VoidCallback runAction, final VoidCallback interruptAction) {
        // Wraps the two actions in a TaskRunner callback: run executes runAction and returns null,
        // onInterrupted executes interruptAction, and onFinish removes the entry from
        // runningTasks.
        TaskRunner.TaskCallback taskCallback = new TaskRunner.TaskCallback(null) {

            @Override
            public void onResult(Object result) {

            }

            @Override
            public void onFinish() {
                runningTasks.remove(this.hashCode());
            }

            @Override
            public Object run(Object param) throws InterruptedException {
                runAction.run2();
                return null;
            }

            @Override
            public void onInterrupted(Object interruptParam) {
                interruptAction.run2();
            }

        };
        // The tag is the executor name prepared in the constructor.
        taskCallback.setTag(threadName);
        // Registered before start, so release() can cancel it even if it starts at once; the key
        // is the callback's hashCode, the same value onFinish uses to remove it.
        runningTasks.put(taskCallback.hashCode(), taskCallback);
        taskCallback.start();
    }


    public static String buildActionName(long userId) {
        // For example, userId 42 gives "GroupDbAction-42-DbAction"; being static, it yields the
        // executor name without an instance.
        return GroupDbAction.class.getSimpleName() + "-" + userId + "-DbAction";
    }


    private static void emptyAddGroup() {

    }

    private static void emptyAddAdmins() {

    }

    private static void emptyAddMembers() {

    }

    private static void emptyAddUpdateRemove() {

    }

    private static void emptyLeaveGroups() {

    }

    private static void emptyRemoveAdmins() {

    }

    private static void emptyRemoveMembers() {

    }


    private static void emptyUpdateGroup() {

    }

    private static void emptyUpdateGroupOwner() {
    }

    private static void emptyUpdateLastSeen() {
    }

    private static void emptyUpdateUserNick() {
    }

    private static void emptyUpdateUserPhoto() {
    }


    private void doAddGroupTask(IMTeam imTeam) {
        //内存、数据库中添加数据
        addGroupInner(imTeam);
    }

    private void doAddGroupAdminsTask(List<IMTeamMember> groupAdminList, String reason) {
        addGroupAdminsInner(groupAdminList, reason);
    }

    private void doAddGroupMembersTask(List<IMTeamMember> groupMemberList, IMTeam imTeam, boolean fromSelf) {
        addGroupMembersInner(groupMemberList, imTeam, fromSelf);
    }

    private void doLeaveGroupTask(List<Integer> groupIdList, long leftTime, GroupManager.SimpleCallback onActionFinished, boolean isKick) {
        // With a callback, the result goes to it on the main thread and no leave events are sent.
        // Without one, leave events are sent only when isKick is true and only for groups found in
        // the cache.
        List<IMTeam> resultGroups = leaveGroupsInner(groupIdList, leftTime);
        if (onActionFinished != null) {
            ApplicationUtil.runOnMain(() -> notifyLeaveGroupsResult(resultGroups, onActionFinished));
        } else {
            if (resultGroups != null && isKick) {
                for (IMTeam imTeam : resultGroups) {
                    int groupId = Integer.valueOf(imTeam.getId());
                    GroupEventSender.sendGroupLeaved(userId, groupId);
                }
            }
        }
    }

    private static void notifyLeaveGroupsResult(List<IMTeam> result, GroupManager.SimpleCallback onActionFinished) {
        // A null result, from an empty id list or a missing session, is reported through onError.
        if (result != null) {
            onActionFinished.onSuccess();
        } else {
            onActionFinished.onError(MyApplication.getInstance4().getString(R.string.common_data_error));
        }
    }

    private List<IMTeam> leaveGroupsInner(List<Integer> groupIdList, long leftTime) {
        // groupIdList must not be null; an empty list returns null.
        if (groupIdList.isEmpty()) {
            LogUtils.error(logTag, "doLeaveGroupInner groupIds.isEmpty()");
            return null;
        }
        List<IMTeam> resultData = new ArrayList<>(groupIdList.size());
        for (int groupId : groupIdList) {
            // Only cached teams are returned; ids not in the cache are still written to the
            // database.
            IMTeam imTeam = teamCache.getCachedGroupById(groupId);
            if (imTeam != null) {
                resultData.add(imTeam);
            }
            // A non-positive leftTime writes nothing, but the cached teams are still returned, so
            // the caller sees success.
            if (leftTime <= 0) {
                LogUtils.error(logTag, "doLeaveGroupInner: leaveTime <= 0, leaveTime: " + leftTime);
            } else {
                if (imTeam != null) {
                    imTeam.setLeftTime(leftTime);
                }
                // A session failure part-way returns null after earlier groups in the list were
                // already updated.
                DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
                if (groupDaoSession == null) {
                    LogUtils.error(logTag, "doLeaveGroupInner: error groupDaoSession == null");
                    return null;
                }
                // LeftTime is set with raw SQL on every row of the group, and then its member rows
                // are deleted.
                groupDaoSession.getRowGroupDao().getDatabase()
                        .execSQL("update " + groupDaoSession.getRowGroupDao().getTablename() + " set " + RowGroupDao.Properties.LeftTime.columnName
                                + " = " + leftTime + " where " + RowGroupDao.Properties.GroupId.columnName + " = " + groupId);
                groupDaoSession.getRowGroupMemberDao().queryBuilder()
                        .where(RowGroupMemberDao.Properties.GroupId.eq(groupId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
        return resultData;
    }

    private void doRemoveGroupAdminsTask(List<IMTeamMember> groupAdminList, String reason) {
        removeGroupAdminsInner(groupAdminList, reason);
    }

    private void removeGroupAdminsInner(List<IMTeamMember> groupAdminList, String reason) {
        // groupAdminList must not be null; an empty list returns before any session is opened.
        if (groupAdminList.isEmpty()) {
            return;
        }
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doRemoveGroupAdminsInner: error groupDaoSession == null");
            return;
        }
        //更新数据库中member数据
        List<GroupMember2> rowMember2s = new ArrayList<>();
        for (IMTeamMember groupAdmin : groupAdminList) {
            // The model's type is set to GroupManager.STATE_ONE, and the row status below gets the
            // same value.
            groupAdmin.setMemberType(GroupManager.STATE_ONE);
            //判断数据库中是否有该member
            List<GroupMember2> groupMemberList = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                    .where(RowGroupMemberDao.Properties.GroupId.eq(Long.parseLong(groupAdmin.getTid())),
                            RowGroupMemberDao.Properties.UserId.eq(groupAdmin.getUid()))
                    .orderAsc(RowGroupMemberDao.Properties.Id)
                    .list();
            TeamUtils.removeDuplicateMemberRows(userId, groupMemberList);
            GroupMember2 groupMembers = null;
            if (groupMemberList != null && groupMemberList.size() > 0) {
                groupMembers = groupMemberList.get(0);
            }
            if (groupMembers == null) {
                continue;
            }
            groupMembers.setStatus(GroupManager.STATE_ONE);
            rowMember2s.add(groupMembers);
        }
        // Unlike adding admins, every entry of the list is announced, including those with no row;
        // the group id comes from the first entry's tid.
        groupDaoSession.getRowGroupMemberDao().updateInTx(rowMember2s);
        //发出群成员更新通知
        GroupEventSender.sendMemberUpdate(userId, groupAdminList, reason);
        ChatInfoManager.getInstance().notifyGroupMemberInfoChange3(userId, Integer.valueOf(groupAdminList.get(0).getTid()), groupAdminList);
    }

    private void doRemoveGroupMemberTask(List<IMTeamMember> groupMemberList, boolean fromSelf) {
        removeGroupMembersInner(groupMemberList, fromSelf);
    }

    private void doQueryGroupOffsetWipeTask(final boolean needWipeMemberOffset, final BiCallback<Boolean, Long> callback) {
        // The callback runs on the worker thread with true and the offset, which may be null.
        Long groupOffset = queryGroupOffsetInner(needWipeMemberOffset);
        callback.accept(true, groupOffset);
    }

    private static void doQueryGroupOffsetError(BiCallback<Boolean, Long> callback) {
        // Interrupt path: reports failure with offset 0.
        callback.accept(false, 0L);
    }

    private void doUpdateGroup(IMTeam imTeam) {
        updateGroupInner(imTeam);
    }

    private void doUpdateGroupOwnerTask(IMTeam imTeam, int oldGroupOwner) {
        updateGroupOwnerInner(imTeam, oldGroupOwner);
    }

    private void doUpdateGroupMemberLastSeenTask(long groupId, Map<Long, UserLastSeen> lastSeenMap, List<Long> uidList) {
        updateGroupMemberLastSeenInner(groupId, lastSeenMap, uidList);
    }

    private void doUpdateUserNickInAllGroupsTask(long uid, String nick) {
        updateUserNickInAllGroupsInner(uid, nick);
    }

    private void doUpdateUserPhotoInAllGroupsTask(long uid, String photoId, String photoKey, String photoTy,
                                                  String newPhotoFilePath, HeadPhoto highPhoto) {
        updateUserPhotoInAllGroupsInner(uid, photoId, photoKey, photoTy, newPhotoFilePath, highPhoto);
    }

    /**
     * 从DB加载当前账号的所有群
     */
    private List<IMTeam> loadMyAllGroupsFromDb() {
        // A missing session returns null, which the callback reports as an error.
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doGetMyAllGroupsFromDb: error groupDaoSession == null");
            return null;
        }
        // The members-loading flag is only turned on here, never off: it is set when the offset
        // row at group id -1 has a count below 19.
        if (!teamCache.isMembersLoading()) {
            //gid == -1 的行记录offset信息
            RowGroup offsetRowGroup = groupDaoSession.getRowGroupDao().queryBuilder().where(RowGroupDao.Properties.GroupId.eq(-1L)).unique();
            if (offsetRowGroup != null) {
                if (offsetRowGroup.getCount() < 19) {
                    teamCache.setMembersLoading(true);
                }
            }
        }
        LogUtils.debug(logTag, "doGetMyAllGroupsFromDbInner: needWipeMemberOffset " + teamCache.isMembersLoading());

        // Every group row is read except the offset row at -1.
        List<RowGroup> rowGroups = groupDaoSession.getRowGroupDao().queryBuilder().where(RowGroupDao.Properties.GroupId.notEq(-1L)).list();
        if (rowGroups == null) {
            LogUtils.error(logTag, "doGetMyAllGroupsFromDbInner: error -1 rowGroups == null");
            return null;
        }
        List<IMTeam> resultData = new ArrayList<>();

        // Once groups are loaded, the cache is returned through TeamUtils.filterValues with a
        // predicate that matches null or invalid teams, and no rows are converted; the query above
        // still runs.
        if (groupsLoaded) {
            //已经加载过，直接从缓存中返回
            return TeamUtils.filterValues(teamCache.getGroupCache(), imTeam -> imTeam == null || TeamUtils.isTeamInvalid(imTeam));
        }
        // Group ids GroupPermissionManager wants rechecked; a null list skips collecting their
        // info.
        List<Integer> recentGroupIds = GroupPermissionManager.getInstance().obtainNeedReCheckSimpleList(userId);
        List<GroupInfoItem> recentGroupCheckItem = null;
        if (recentGroupIds != null) {
            recentGroupCheckItem = new ArrayList<>(recentGroupIds.size());
        }
        Map<Long, IMTeam> data = new HashMap<>();
        for (RowGroup rowGroup : rowGroups) {
            IMTeam teamData = TeamUtils.rowToTeam(userId, rowGroup);
            if (teamData != null) {
                long groupId = Long.parseLong(teamData.getId());
                // While members are loading, each team's member offset starts at 0, matching the
                // wipe in queryGroupOffsetInner.
                if (teamCache.isMembersLoading()) {
                    teamData.setMemberOffsets(0L);
                }
                data.put(groupId, teamData);
                resultData.add(teamData);
                if (recentGroupIds != null) {
                    int id = (int) groupId;
                    if (recentGroupIds.contains(id)) {
                        recentGroupCheckItem.add(new GroupInfoItem(id, teamData.getName(), teamData.isAnonymous(), teamData.getGroupType()));
                    }
                }
            }
        }
        //更新内存
        teamCache.putAllGroupsToCache(data);
        // Info for rechecked groups is passed on only after the cache holds the new teams.
        if (recentGroupCheckItem != null && !recentGroupCheckItem.isEmpty()) {
            GroupPermissionManager.getInstance().updateGroupInfoToDialog(userId, recentGroupCheckItem);
        }

        //加载每个有效群的成员
        for (IMTeam imTeam : data.values()) {
            // Members are loaded for valid teams only after every team is in the cache.
            if (TeamUtils.isTeamInvalid(imTeam)) {
                continue;
            }
            loadGroupMembers(Integer.parseInt(imTeam.getId()), imTeam, groupDaoSession);
        }
        return resultData;
    }


    private void removeGroupMembersInner(List<IMTeamMember> groupMemberList, boolean fromSelf) {

        // groupMemberList must not be null; every entry is taken to be in the group of the first
        // entry's tid.
        if (groupMemberList.isEmpty()) {
            return;
        }
        long groupId = Long.parseLong(groupMemberList.get(0).getTid());
        IMTeam imTeam = teamCache.getCachedGroupById(groupId);
        //内存更新
        if (imTeam != null && imTeam.getMembers() != null && imTeam.getMembers().size() > 0) {
            // Cached members are removed only when the cached map is non-empty, and the member
            // count is then set from the map's size.
            for (IMTeamMember gMember : groupMemberList) {
                imTeam.getMembers().remove(gMember.getUid());
            }
            imTeam.setMemberCount(imTeam.getMembers().size());
        }
        List<Long> uids = new ArrayList<>();
        for (IMTeamMember member : groupMemberList) {
            uids.add(member.getUid());
        }
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doRemoveGroupMemberInner: error groupDaoSession == null");
            return;
        }
        QueryBuilder<GroupMember2> queryBuilder = groupDaoSession.getRowGroupMemberDao().queryBuilder();
        // Deletes the rows of this group whose user id is in the list.
        queryBuilder.where(queryBuilder.and(RowGroupMemberDao.Properties.GroupId.eq(groupId),
                RowGroupMemberDao.Properties.UserId.in(uids))).buildDelete().executeDeleteWithoutDetachingEntities();
        List<RowGroup> rowGroups = groupDaoSession.getRowGroupDao().queryBuilder()
                .where(RowGroupDao.Properties.GroupId.eq(groupId))
                .orderAsc(RowGroupDao.Properties.Id)
                .list();
        if (rowGroups != null && rowGroups.size() > 0) {
            TeamUtils.removeDuplicateGroupRows(userId, rowGroups);
            RowGroup rowGroup = rowGroups.get(0);
            // Status holds the member count and is lowered by the number of requested uids, not
            // rows deleted: status 10 with 3 uids gives 7 even if one uid had no row.
            rowGroup.setStatus(rowGroup.getStatus() - uids.size());
            groupDaoSession.getRowGroupDao().update(rowGroup);
        }
        //通知成员已离开
        if (fromSelf) {
            // Only removals made by this user send the "other left" event.
            GroupEventSender.sendOtherLeaved(userId, groupMemberList);
        }

    }

    private Long queryGroupOffsetInner(boolean needWipeMemberOffset) {
        // The result is the group offset stored in EndTime of the row with group id -1, or null
        // when that row or the session is missing.
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "queryGroupOffsetInner error groupDaoSession == nul");
            return null;
        }
        RowGroup offsetRowGroup = groupDaoSession.getRowGroupDao().queryBuilder()
                .where(RowGroupDao.Properties.GroupId.eq(-1L))
                .unique();
        Long groupOffset = null;
        if (offsetRowGroup != null) {
            groupOffset = offsetRowGroup.getEndTime();
        }
        if (offsetRowGroup == null) {
            LogUtils.error(logTag, "queryGroupOffsetWipeInner: error rowGroup == null");
        }
        // The wipe runs only when asked and when the offset row's count is below 19; the count is
        // set to 19 afterwards, so the next call with the flag does not wipe again.
        if (needWipeMemberOffset && offsetRowGroup != null && offsetRowGroup.getCount() < 19) {
            LogUtils.debug(logTag, "queryGroupOffsetWipeInner: need wipe offset");
            //把所有数据offset重置
            String sql = "update group_info_store set " + RowGroupDao.Properties.MemberOffsets.columnName + "=0, " + RowGroupDao.Properties.MemberUpdateTime.columnName + "=0";
            // The flag is set before the update, so it stays set even if the SQL fails.
            teamCache.setMembersLoading(true);
            try {
                groupDaoSession.getRowGroupDao().getDatabase().execSQL(sql);
                for (IMTeam imTeam : teamCache.getGroupCache().values()) {
                    imTeam.setMemberOffsets(0);
                    imTeam.setMemberUpdateTime(0);
                }
                offsetRowGroup.setEndTime(-1);
                offsetRowGroup.setCount(19);
                groupDaoSession.getRowGroupDao().update(offsetRowGroup);
            } catch (Exception e) {
                LogUtils.error(logTag, "queryGroupOffsetWipeInner run: error wipe offset error " + e.getMessage());
            }
            // -1 is returned after a wipe attempt whether or not it succeeded.
            groupOffset = -1L;
        }
        return groupOffset;
    }

    private void updateGroupOwnerInner(IMTeam imTeam, int oldGroupOwner) {
        // A missing session returns without writing anything.
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doUpdateGroupOwnerInner: error groupDaoSession == null");
            return;
        }
        List<RowGroup> rowGroups = groupDaoSession.getRowGroupDao().queryBuilder()
                .where(RowGroupDao.Properties.GroupId.eq(Long.parseLong(imTeam.getId())))
                .list();
        // The creator id, parsed as long, goes into UpdateTime of the first matching group row; a
        // missing row is built from the whole team and inserted.
        if (rowGroups != null && rowGroups.size() > 0) {
            RowGroup groupData = rowGroups.get(0);
            groupData.setUpdateTime(Long.parseLong(imTeam.getCreator()));
            groupDaoSession.getRowGroupDao().update(groupData);
        } else {
            RowGroup groupData = TeamUtils.teamToRow(userId, imTeam);
            if (groupData != null) {
                groupDaoSession.getRowGroupDao().insertOrReplace(groupData);
            }
        }

        //之前为owner的变为普通成员
        List<GroupMember2> gMembers = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                .where(groupDaoSession.getRowGroupMemberDao().queryBuilder()
                        .and(RowGroupMemberDao.Properties.GroupId.eq(Long.parseLong(imTeam.getId())),
                                RowGroupMemberDao.Properties.UserId.eq((long) oldGroupOwner)))
                .orderAsc(RowGroupMemberDao.Properties.Id)
                .list();
        // The old owner's lowest-Id row becomes a normal member; nothing changes if that uid has
        // no row.
        if (gMembers != null && gMembers.size() > 0) {
            TeamUtils.removeDuplicateMemberRows(userId, gMembers);
            GroupMember2 groupMembers = gMembers.get(0);
            groupMembers.setStatus(TeamMemberType.Normal.getValue());
            groupDaoSession.getRowGroupMemberDao().update(groupMembers);
        }

        //当前creator设为群主
        gMembers = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                .where(groupDaoSession.getRowGroupMemberDao().queryBuilder()
                        .and(RowGroupMemberDao.Properties.GroupId.eq(Long.parseLong(imTeam.getId())),
                                RowGroupMemberDao.Properties.UserId.eq(Long.parseLong(imTeam.getCreator()))))
                .orderAsc(RowGroupMemberDao.Properties.Id)
                .list();
        // The creator's row becomes owner; only database rows change here, and cached member
        // objects keep their old types.
        if (gMembers != null && gMembers.size() > 0) {
            TeamUtils.removeDuplicateMemberRows(userId, gMembers);
            GroupMember2 groupMembers = gMembers.get(0);
            groupMembers.setStatus(TeamMemberType.Owner.getValue());
            groupDaoSession.getRowGroupMemberDao().update(groupMembers);
        }
    }

    private void updateGroupMemberLastSeenInner(long groupId, Map<Long, UserLastSeen> lastSeenMap, List<Long> uidList) {
        // A missing session returns without writing anything.
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "updateGroupMemberLastSeenInner: run error groupDaoSession == null");
            return;
        }
        QueryBuilder<GroupMember2> queryBuilder = groupDaoSession.getRowGroupMemberDao().queryBuilder();
        List<GroupMember2> rowGroupMembers = queryBuilder
                .where(queryBuilder.and(RowGroupMemberDao.Properties.GroupId.eq(groupId),
                        RowGroupMemberDao.Properties.UserId.in(uidList))).orderAsc(RowGroupMemberDao.Properties.Id)
                .list();
        if (rowGroupMembers != null) {
            TeamUtils.removeDuplicateMemberRows(userId, rowGroupMembers);
        }
        if (rowGroupMembers == null || rowGroupMembers.isEmpty()) {
            LogUtils.error(logTag, "updateGroupMemberLastSeenInner: error rowGroupMembers == null || rowGroupMembers.isEmpty()");
        } else {
            for (GroupMember2 rowGroupMember : rowGroupMembers) {
                // Rows are matched back through getGroupId, which holds the member uid; members
                // with no last-seen entry keep their values.
                UserLastSeen lastSeen = lastSeenMap.get(rowGroupMember.getGroupId());
                if (lastSeen == null) {
                    continue;
                }
                // The status type is stored as its number in text form in Inviter, and the
                // timestamp in ExpireTime.
                rowGroupMember.setInviter("" + lastSeen.getTypeValue());
                rowGroupMember.setExpireTime(lastSeen.getLastSeenTimestamp());
            }
            groupDaoSession.getRowGroupMemberDao().updateInTx(rowGroupMembers);
        }
    }


    private List<IMTeam> updateMyGroupsInner(long nowGroupOffset, List<IMTeam> resultGroupDataList, List<Integer> deleteGroupIds) {

        //防止数据是空的
        if ((resultGroupDataList == null || resultGroupDataList.isEmpty()) && (deleteGroupIds == null || deleteGroupIds.isEmpty())) {
            // Returns null when there is neither a team to write nor a group to delete; on success
            // the input list itself is returned, so the callback receives exactly the teams passed
            // in.
            LogUtils.error(logTag, "doUpdateMyGroupsInner: error data empty");
            return null;
        }
        DaoSession daoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (daoSession == null) {
            LogUtils.error(logTag, "doUpdateMyGroupsInner: error groupDaoSession == null");
            return null;
        }

        if (resultGroupDataList != null && resultGroupDataList.size() > 0) {
            List<Long> groupIds = new ArrayList<>();
            for (IMTeam imTeam : resultGroupDataList) {
                // Each team goes into the cache before the database write.
                groupIds.add(Long.parseLong(imTeam.getId()));
                //更新内存
                teamCache.putGroupToCache(Long.parseLong(imTeam.getId()), imTeam);
            }
            //更新数据库中group数据
            List<RowGroup> rowGroups = daoSession.getRowGroupDao().queryBuilder()
                    .where(RowGroupDao.Properties.GroupId.in(groupIds))
                    .list();
            Map<String, RowGroup> rowGroupMap = new HashMap<>();
            List<RowGroup> replaceList = new ArrayList<>();
            if (rowGroups != null && rowGroups.size() > 0) {
                for (RowGroup rowGroup : rowGroups) {
                    // Existing rows are keyed by getSeqNo as text, which holds the group id, so
                    // each team is matched to its row by id; teams without a row get a new one.
                    rowGroupMap.put("" + rowGroup.getSeqNo(), rowGroup);
                }
            }
            for (IMTeam imTeam : resultGroupDataList) {
                RowGroup rowGroup = rowGroupMap.get(imTeam.getId());
                if (rowGroup == null) {
                    rowGroup = new RowGroup();
                }
                TeamUtils.fillRowGroup(userId, imTeam, rowGroup);
                replaceList.add(rowGroup);

                //更新自己member到数据库中
                IMTeamMember imTeamMember = imTeam.getSelfMember();
                // The self member row is written one by one, outside the group transaction.
                if (imTeamMember != null) {
                    daoSession.getRowGroupMemberDao().insertOrReplace(TeamUtils.memberToRow(imTeamMember, userId));
                }
            }

            if (replaceList.size() > 0) {
                // All group rows are written in one transaction.
                daoSession.getRowGroupDao().insertOrReplaceInTx(replaceList);

            }
        }

        // Deleted groups lose only their member rows here; their group rows stay.
        if (deleteGroupIds != null && deleteGroupIds.size() > 0) {
            daoSession.getRowGroupMemberDao().queryBuilder()
                    .where(RowGroupMemberDao.Properties.GroupId.in(deleteGroupIds))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }

        //处理gid==-1的数据，处理offset标志位
        synchronized (teamCache.getMemberLock()) {
            // The read, compare and write of the offset row happen under the cache's member lock,
            // so other code locking the same object cannot interleave with them.
            RowGroup offsetRowGroup = daoSession.getRowGroupDao().queryBuilder().where(RowGroupDao.Properties.GroupId.eq(-1L)).unique();
            if (offsetRowGroup == null) {
                // A new offset row is keyed by seq -1 and the account, with count 19, so it never
                // triggers the wipe.
                offsetRowGroup = new RowGroup();
                offsetRowGroup.setSortKey(userId);
                offsetRowGroup.setSeqNo(-1L);
                offsetRowGroup.setCount(19);
            }
            //只在offset变大时写入
            if (offsetRowGroup.getEndTime() < nowGroupOffset) {
                offsetRowGroup.setEndTime(nowGroupOffset);
                daoSession.getRowGroupDao().insertOrReplace(offsetRowGroup);
            } else {
                LogUtils.debug(logTag, "doUpdateMyGroupsInner: offsetRowGroup.getGroupOffsets() < nowOffset, "
                        + "offsetRowGroup.getGroupOffsets() " + offsetRowGroup.getEndTime() + " nowOffset " + nowGroupOffset);
            }
        }
        return resultGroupDataList;

    }

    /**
     * 更新所有群中对应uid 的nickname
     */
    private void updateUserNickInAllGroupsInner(long uid, String nickname) {
        //遍历各个群的member进行昵称更新
        for (Map.Entry<Long, IMTeam> entry : teamCache.getGroupCache().entrySet()) {
            // Cached members are renamed first; the database update below runs even if no cached
            // group has this uid.
            if (entry.getValue() != null) {
                Map<Long, IMTeamMember> memberMap = entry.getValue().getMembers();
                if (memberMap != null) {
                    IMTeamMember gMember = memberMap.get(uid);
                    if (gMember != null) {
                        gMember.setNick(nickname);
                    }
                }
            }
        }
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doUpdateUserNickInAllGroupsInner: error groupDaoSession == null");
            return;
        }
        //更新数据库中member数据
        List<GroupMember2> rowMember2s = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                .where(RowGroupMemberDao.Properties.UserId.eq(uid)).list();
        // Every stored row of this uid across all groups gets the nick in one transaction.
        if (rowMember2s != null) {
            for (GroupMember2 rowMember2 : rowMember2s) {
                rowMember2.setMemberName(nickname);
            }
            groupDaoSession.getRowGroupMemberDao().updateInTx(rowMember2s);
        }
    }


    /**
     * 更新所有群中对应uid 的 head photo
     */
    private void updateUserPhotoInAllGroupsInner(long uid, String photoFileId, String photoKey,
                                              String photoTy, String newPhotoFilePath, HeadPhoto highPhoto) {
        //遍历各个群的member进行头像更新
        for (Map.Entry<Long, IMTeam> entry : teamCache.getGroupCache().entrySet()) {
            // Cached members get the new photo fields first, including the high photo, which may
            // be null.
            if (entry.getValue() != null) {
                Map<Long, IMTeamMember> memberMap = entry.getValue().getMembers();
                if (memberMap != null) {
                    IMTeamMember gMember = memberMap.get(uid);
                    if (gMember != null) {
                        gMember.setPhotoFileId(photoFileId);
                        gMember.setPhotoFileDecryptKey(photoKey);
                        gMember.setPhotoFileType(photoTy);
                        gMember.setNewPhotoFilePath(userId, newPhotoFilePath);
                        gMember.setHighPhoto(highPhoto);
                    }
                }
            }
        }
        DaoSession groupDaoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.group.name());
        if (groupDaoSession == null) {
            LogUtils.error(logTag, "doUpdateUserPhotoInAllGroupsInner: error groupDaoSession == null");
            return;
        }
        //更新数据库中member数据
        List<GroupMember2> rowMember2s = groupDaoSession.getRowGroupMemberDao().queryBuilder()
                .where(RowGroupMemberDao.Properties.UserId.eq(uid)).list();
        if (rowMember2s != null) {
            for (GroupMember2 rowMember2 : rowMember2s) {
                // Photo id, key and type go into the same columns addGroupInner uses for them, and
                // the avatar is also stored as JSON built from the Base64-decoded key.
                rowMember2.setMemberNickname(photoFileId);
                rowMember2.setMemberEmail(photoKey);
                rowMember2.setMemberRole(photoTy);
                Photo avatarPhoto = Photo.newBuilder()
                        .setKey(ByteString.copyFrom(android.util.Base64.decode(photoKey, Base64.NO_WRAP)))
                        .setType(photoTy)
                        .setFileId(photoFileId)
                        .build();
                try {
                    rowMember2.setMemberAvatar(JsonUtil.printer().print(avatarPhoto));
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.error(logTag, "doUpdateUserPhotoInAllGroupsInner: setPhoto error " + e.getMessage());
                }

                // A high photo is copied the same way; without one, its columns are set to empty
                // strings so any earlier high photo is removed.
                if (highPhoto != null) {
                    rowMember2.setBgImage(highPhoto.getPhotoFileId());
                    rowMember2.setBackground(highPhoto.getPhotoFileType());
                    rowMember2.setAlias(highPhoto.getPhotoFileDecryptKey());
                    Photo highPhotoObj = Photo.newBuilder()
                            .setKey(ByteString.copyFrom(android.util.Base64.decode(highPhoto.getPhotoFileDecryptKey(), Base64.NO_WRAP)))
                            .setType(highPhoto.getPhotoFileType())
                            .setFileId(highPhoto.getPhotoFileId())
                            .build();
                    try {
                        rowMember2.setTagList(JsonUtil.printer().print(highPhotoObj));
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.error(logTag, "doUpdateUserPhotoInAllGroupsInner: setHighPhoto error " + e.getMessage());
                    }
                } else {
                    //去除high photo
                    rowMember2.setBgImage("");
                    rowMember2.setBackground("");
                    rowMember2.setAlias("");
                    rowMember2.setTagList("");
                }
            }
            // All rows of this uid are written in one transaction.
            groupDaoSession.getRowGroupMemberDao().updateInTx(rowMember2s);
        }
    }


}
