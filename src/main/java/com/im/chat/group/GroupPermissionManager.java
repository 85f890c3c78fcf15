/*
 * Keeps one GroupMemberCache per owner uid in a static concurrent map. Every group-permission,
 * pending-member, remark, recent-group and temporary create-response call is routed to the cache
 * for the uid it is given. createGroupPermissions must run for a uid first, because it stores a
 * fresh cache and starts its permission load; logout removes the cache again. When no cache is
 * registered, each method logs an error and returns a fixed fallback: false or 0 for management
 * and role checks, true for send-type checks that no flag intercepts, and null or an empty list
 * for lookups. deleteAllMessages does its own work: it checks the TCP connection, marks the
 * conversation read, asks the server to clear the group history and then empties the pinned list.
 */
package com.im.chat.group;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.constant.GroupConstants;
import com.im.chat.group.model.GroupInfoItem;
import com.im.chat.group.model.GroupMemberPerLocal;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactOrGroupCommBean;
import com.im.main.MyApplication;

import im.GroupMemberPermission;
import im.PendingGroupMember;
import im.chat.ClearGroupChatHistoryResp;
import im.content.Remark;
import im.group.CreateGroupResp;
import im.group.HandlePendingGroupMembersReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton facade in which each method picks the cache for one owner uid. The uid is passed on
 * every call rather than held, so caches for several uids can sit in the map side by side.
 */
public class GroupPermissionManager {

    /**
     * Both results arrive through this interface; when no cache exists for the owner,
     * refreshPendingMembers never calls it.
     */
    public interface PendingListCallback {
        void onError(int p0, String p1);

        void onSuccess(List<PendingGroupMember> p0);
    }

    /**
     * Results come from the cache's getAllGroupIds through obtainAllAnonyGroupIds; when the owner
     * has no cache, neither method is called.
     */
    public interface AnonyGroupIdsCallback {
        void onError(int p0, String p1);

        void onSuccess(List<Integer> p0);
    }

    /**
     * Used by operatePendingMember, which calls onError with -1 and the common data-error text
     * when the owner has no cache.
     */
    public interface PendingMemberCallback {
        void onError(int p0, String p1);

        void onSuccess(PendingGroupMember p0);
    }

    /**
     * Used by clearAllPendingUsersRead; its onSuccess carries no data.
     */
    public interface GroupStatusCallback {
        void onError(int p0, String p1);

        void onSuccess();
    }

    /**
     * Unlike the other callbacks, its error carries only a message. deleteAllMessages has already
     * resolved that text from string resources or through TeamUtils.
     */
    public interface SimpleGroupCallback {
        void onError(String p0);

        void onSuccess();
    }

    private static final String TAG = "o0";

    // One permission cache per logged-in owner uid
    private static final Map<Long, GroupMemberCache> permissionsByOwner = new ConcurrentHashMap<>();

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile GroupPermissionManager instance;

    private GroupPermissionManager() {
    }

    /**
     * The unsynchronized read serves later calls, and the second check inside the lock stops two
     * racing threads from each creating an instance. The instance holds no fields; all state sits
     * in the static map.
     */
    public static GroupPermissionManager getInstance() {
        if (instance == null) {
            synchronized (GroupPermissionManager.class) {
                if (instance == null) {
                    instance = new GroupPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores a timestamp for each group in the owner's cache, and getPendingCloseOperation reads
     * it back. Without a cache the getter returns 0L, so a caller cannot tell a missing cache from
     * a stored 0.
     */
    public void persistPendingCloseOperation(long belongUid, int groupId, long timestamp) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.setPendingCloseOffset(groupId, timestamp);
        } else {
            LogUtils.error(TAG, "persistPendingCloseOperation: error inner == null, ownerUid " + belongUid);
        }
    }

    public long getPendingCloseOperation(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getPendingCloseOffset(groupId);
        } else {
            LogUtils.error(TAG, "getPendingCloseOperation: error inner == null, ownerUid " + belongUid);
            return 0L;
        }
    }

    /**
     * Delegates to the cache's transferOwner with only the group id; nothing is recorded when the
     * owner has no cache.
     */
    public void saveRecentUseGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.transferOwner(groupId);
        } else {
            LogUtils.error(TAG, "saveRecentUseGroup: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Returns null when the owner has no cache, so callers need a null check before using the
     * text.
     */
    public String getGroupRemark(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getGroupRemark(groupId);
        } else {
            LogUtils.error(TAG, "getGroupRemark: error inner == null, ownerUid " + belongUid);
            return null;
        }
    }

    /**
     * Passes the int entries straight to the cache's setMemberRole. The missing-cache log line
     * uses the label removeMemberException, so search the logs by that text.
     */
    public void setGroupPermissions(long belongUid, int groupId, int entries) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.setMemberRole(groupId, entries);
        } else {
            LogUtils.error(TAG, "removeMemberException: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * The remark and modId go to the cache unchanged; no check on modId happens here.
     */
    public void updateGroupRemark(long belongUid, @NonNull Remark remark, String modId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.updateGroupRemark(remark, modId);
        } else {
            LogUtils.error(TAG, "updateGroupRemark: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Delegates to the cache's removeMember for the group. The missing-cache log label is
     * resetGroupMemberPermissions.
     */
    public void clearMemberRole(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.removeMember(groupId);
        } else {
            LogUtils.error(TAG, "resetGroupMemberPermissions: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Hands the whole permissions list for one group to the cache's updatePermissions. The
     * missing-cache log label is addGroupMemberPermissions.
     */
    public void appendGroupMembers(long belongUid, int groupId, @NonNull List<GroupMemberPerLocal.Permissions> perms) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.updatePermissions(groupId, perms);
        } else {
            LogUtils.error(TAG, "addGroupMemberPermissions: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * The listener is queued inside the cache. With no cache it is dropped and never called, so a
     * caller waiting on it gets no answer.
     */
    public void enqueueQueryGroupListener(long belongUid, int groupId, @NonNull GroupManager.GroupInfoCallback listener) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.requestMemberInfo(groupId, listener);
        } else {
            LogUtils.error(TAG, "enqueueQueryGroupListener: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * callback may be null and is passed to the cache as given.
     */
    public void refreshPendingMembers(long belongUid, @Nullable PendingListCallback callback) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.refreshPendingMembers(callback);
        } else {
            LogUtils.error(TAG, "refreshPendingMembers: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * isAccept, actionId and the pending member go together to the cache, which carries out the
     * request; this layer only handles the case where the owner has no cache.
     */
    public void operatePendingMember(long belongUid, boolean isAccept, @NonNull HandlePendingGroupMembersReq.Action actionId,
                                          @NonNull PendingGroupMember pending, @NonNull PendingMemberCallback cb) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.operatePendingMember(isAccept, actionId, pending, cb);
        } else {
            LogUtils.error(TAG, "operatePendingMember: error inner == null, ownerUid " + belongUid);
            // cb is annotated NonNull but is still checked, so a null callback is tolerated here
            // instead of throwing.
            if (cb != null) {
                cb.onError(-1, MyApplication.getInstance().getString(R.string.common_data_error));
            }
        }
    }

    /**
     * Returns false without a cache, which is the same answer as for a group with no pending
     * members.
     */
    public boolean pendingHasUnRead(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.hasPendingMemberInGroup(groupId);
        }
        LogUtils.error(TAG, "pendingHasUnRead: error inner == null, ownerUid " + belongUid);
        return false;
    }

    /**
     * Same failure contract as operatePendingMember: code -1 plus the data-error text when
     * the owner has no cache.
     */
    public void clearAllPendingUsersRead(long belongUid, @NonNull GroupStatusCallback cb) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.clearAllPendingUsersRead(cb);
        } else {
            LogUtils.error(TAG, "clearAllPendingUsersRead: error inner == null, ownerUid " + belongUid);
            if (cb != null) {
                cb.onError(-1, MyApplication.getInstance().getString(R.string.common_data_error));
            }
        }
    }

    /**
     * Clears the group's chat history on the server and, on success, empties its pinned-message
     * list. Every failure path reports a readable string through callback.onError and leaves the
     * pins alone.
     */
    public void deleteAllMessages(Context ctx, long belongUid, @NonNull Conversation conversation,
                                  @NonNull SimpleGroupCallback callback) {
        // Kept despite the NonNull annotation, so a null conversation reports the data-error text
        // instead of throwing.
        if (conversation == null) {
            LogUtils.error(TAG, "delete all onNoDoubleClick: error conversation == null");
            callback.onError(ctx.getString(R.string.common_data_error));
            return;
        }

        // Only a connected TcpClient for this uid may send. Any other state reports the
        // network-error text at once, before anything is marked read.
        if (TcpClient.getInstance(belongUid).getConnectState() != TcpClient.ConnectState.connected) {
            callback.onError(ctx.getString(R.string.net_err));
            return;
        }

        // markConversationsRead takes a list, so the single normalized dialog id is wrapped in a
        // one-element list.
        List<String> list = new ArrayList<>();

        list.add(conversation.getNormalizedDialogId());

        // The conversation is marked read before the request goes out, so it stays read even if
        // the server later rejects the clear.
        ConversationRouter.getConversationStore(belongUid).markConversationsRead(list, false, false);
        // The upper bound sent is the conversation's highest message id, narrowed from long to int
        // by the cast.
        ReqManager.getInstance(belongUid).clearGroupChatHistory(conversation.getNormalizedDialogId(),
                (int) conversation.getLastMessageIdMax(), new TcpReqObserver<ClearGroupChatHistoryResp>(true) {
                    @Override
                    public void onSuccess(ClearGroupChatHistoryResp s) {
                        // A null response arrives here when parseFromPB caught a decode error, so
                        // it is reported as a data error rather than as success.
                        if (s != null) {
                            callback.onSuccess();
                            // Pins are cleared locally only after callback.onSuccess has run, by
                            // replacing this dialog's list with an empty one.
                            PinMsgManager.getInstance(userId).replacePinnedList(conversation.getNormalizedDialogId(), new ArrayList<>());
                        } else {
                            LogUtils.error(TAG, "delete all onSuccess: error resp == null");
                            callback.onError(ctx.getString(R.string.common_data_error));
                        }
                    }

                    @Override
                    public ClearGroupChatHistoryResp parseFromPB(Packet pck)
                            throws InvalidProtocolBufferException {
                        ClearGroupChatHistoryResp resp;
                        // Decode failures are logged and turned into null rather than rethrown;
                        // onSuccess then reports them as a data error.
                        try {
                            resp = ClearGroupChatHistoryResp.parseFrom(pck.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "delete all parseFromPB: error " + e.getMessage());
                            resp = null;
                        }
                        return resp;
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        // super runs first, so the base observer's own error handling completes
                        // before TeamUtils builds the caller's message from the code.
                        super.onError(errorCode, packet);
                        String error = TeamUtils.getErrorMessageByCode(errorCode);
                        LogUtils.error(TAG, "delete all onError: " + errorCode + " " + error);
                        callback.onError(error);
                    }

                    @Override
                    public void onException(Throwable e, boolean z) {
                        super.onException(e, z);
                        // The caller gets the TeamUtils message for the throwable, while the log
                        // keeps the raw localized text.
                        String error = TeamUtils.getErrorMessageForThrowable(ctx, e);
                        LogUtils.error(TAG, "delete all onException: " + e.getLocalizedMessage());
                        callback.onError(error);
                    }
                });
    }

    /**
     * Returns null without a cache, unlike the pending-member list getters, which return an empty
     * list.
     */
    public List<Integer> obtainNeedReCheckSimpleList(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getSelectedIds();
        } else {
            LogUtils.error(TAG, "obtainNeedReCheckSimpleList: error inner == null, ownerUid " + belongUid);
        }
        return null;
    }

    /**
     * Stores the ids in the cache; obtainNeedReCheckSimpleList reads them back through
     * getSelectedIds. The missing-cache log label is reCheckGroupSimpleInfos.
     */
    public void commitAutoDismissSelection(long belongUid, List<Integer> selectedIds) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.setSelectedIds(selectedIds);
        } else {
            LogUtils.error(TAG, "reCheckGroupSimpleInfos: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Reloads the owner's permissions with initMyPermissions(false), whereas
     * createGroupPermissions passes true for the first load.
     */
    public void refreshPermissions(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.initMyPermissions(false);
        } else {
            LogUtils.error(TAG, "initMyPermissions: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Delegates to the cache's updateContacts; nothing happens when the owner has no cache.
     */
    public void initRecentUseGroupSpOutSide(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.updateContacts();
        } else {
            LogUtils.error(TAG, "initRecentUseGroupSpOutSide: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Returns the cache's resolveRoleRights value for the group, or 0 without a cache.
     */
    public int findMyPermission(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.resolveRoleRights(groupId);
        }
        LogUtils.error(TAG, "findMyPermission: error inner == null, ownerUid " + belongUid);
        return 0;
    }

    /**
     * The cache filters pending members by group and type. Without a cache a new empty list is
     * returned, so the result can be iterated without a null check.
     */
    public List<PendingGroupMember> obtainPendingMembers(long belongUid, int id, @NonNull PendingGroupMember.Type type) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getPendingMembersByGroupAndType(id, type);
        }
        LogUtils.error(TAG, "obtainPendingMembers: error inner == null, ownerUid " + belongUid);
        return new ArrayList<>();
    }

    public List<PendingGroupMember> obtainPendingMembers(long belongUid, int id) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getPendingMembersByGroup(id);
        }
        LogUtils.error(TAG, "obtainPendingMembers: error inner == null, ownerUid " + belongUid);
        return new ArrayList<>();
    }

    /**
     * Unlike the per-group overloads, this returns null without a cache, so callers must
     * null-check it.
     */
    public List<PendingGroupMember> obtainAllPendingMembers(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getAllPendingMembers();
        }
        LogUtils.error(TAG, "obtainAllPendingMembers: error inner == null, ownerUid " + belongUid);
        return null;
    }

    /**
     * Results come only through the callback, from the cache's getAllGroupIds; with no cache the
     * callback is never invoked.
     */
    public void obtainAllAnonyGroupIds(long belongUid, @NonNull AnonyGroupIdsCallback callback) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.getAllGroupIds(callback);
        } else {
            LogUtils.error(TAG, "obtainAllAnonyGroupIds: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Annotated for worker threads, so it should not be called on the main thread. Without a cache
     * it returns a new empty list.
     */
    @WorkerThread
    public List<ContactOrGroupCommBean> obtainRecentUseGroups(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getSelectedContacts();
        }
        LogUtils.error(TAG, "obtainRecentUseGroups: error inner == null, ownerUid " + belongUid);
        return new ArrayList<>();
    }

    /**
     * This check and the management checks after it return false without a cache, which denies the
     * action. The send checks further down default to true instead.
     */
    public boolean hasManageLinkPermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.hasManageLinkPermissionInGroup(groupId);
        }

        LogUtils.error(TAG, "hasManageLinkPermissionInGroup: error inner == null, ownerUid " + belongUid);
        return false;
    }

    public boolean hasDelMsgPermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.hasDelMsgPermissionInGroup(groupId);
        }
        LogUtils.error(TAG, "hasDelMsgPermissionInGroup: error inner == null, ownerUid " + belongUid);
        return false;
    }

    public boolean hasEditMsgPermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.hasEditMsgPermissionInGroup(groupId);
        }
        LogUtils.error(TAG, "hasEditMsgPermissionInGroup: error inner == null, ownerUid " + belongUid);
        return false;
    }

    public boolean hasAddMemPermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.hasAddMemPermissionInGroup(groupId);
        }
        LogUtils.error(TAG, "hasAddMemPermissionInGroup: error inner == null, ownerUid " + belongUid);
        return false;
    }

    public boolean hasChangeInfoPermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.hasChangeInfoPermissionInGroup(groupId);
        }
        LogUtils.error(TAG, "hasChangeInfoPermissionInGroup: error inner == null, ownerUid " + belongUid);
        return false;
    }

    public boolean hasCreateTopicPermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.hasCreateTopicPermissionInGroup(groupId);
        }
        LogUtils.error(TAG, "hasCreateTopicPermissionInGroup: error inner == null, ownerUid " + belongUid);
        return false;
    }

    public boolean hasPinMsgPermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.hasPinMsgPermissionInGroup(groupId);
        }
        LogUtils.error(TAG, "hasPinMsgPermissionInGroup: error inner == null, ownerUid " + belongUid);
        return false;
    }

    /**
     * Returns the cache's findValidPermissions value, or 0 without a cache.
     */
    public int findValidPermissions(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.findValidPermissions(groupId);
        }
        LogUtils.error(TAG, "findValidPermissions: error inner == null, ownerUid " + belongUid);
        return 0;
    }

    /**
     * From here on, the send-type checks fall back to true without a cache, so sending stays
     * allowed until a cache exists to deny it.
     */
    public boolean hasSendFilePermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendFilePermissionInGroup(groupId);
        }

        LogUtils.error(TAG, "hasSendFilePermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    public boolean hasSendLotteryPermissionInGroup(long belongUid, int groupId){
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendLotteryPermissionInGroup(groupId);
        }

        LogUtils.error(TAG, "hasSendLotteryPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    /**
     * When isDebugEnabled is set, this answers true before any cache lookup.
     */
    public boolean hasSendPollPermissionInGroup(long belongUid, int groupId) {
        if (GroupConstants.isDebugEnabled) {
            return true;
        }

        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendPollPermissionInGroup(groupId);
        }

        LogUtils.error(TAG, "hasSendPollPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    /**
     * Uses the same debug short-cut as the poll check: when isDebugEnabled is set, it returns true
     * before the cache is consulted.
     */
    public boolean hasSendStickerPermissionInGroup(long belongUid, int groupId) {
        if (GroupConstants.isDebugEnabled) {
            return true;
        }

        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendStickerPermissionInGroup(groupId);
        }

        LogUtils.error(TAG, "hasSendStickerPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    /**
     * Asks the cache's hasSendVoicePermissionInGroup. The video, photo and music checks below
     * follow the same shape, with the same true fallback.
     */
    public boolean hasVoicePermissionInGroup(long belongUid, int groupId){
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendVoicePermissionInGroup(groupId);
        }
        LogUtils.error(TAG,"hasSendVoicePermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    public boolean hasVideoPermissionInGroup(long belongUid, int groupId){
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache!=null){
            return innerCache.hasSendVideoPermissionInGroup(groupId);
        }
        LogUtils.error(TAG,"hasSendVideoPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    public boolean hasPhotoPermissionInGroup(long belongUid, int groupId){
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendPhotoPermissionInGroup(groupId);
        }
        LogUtils.error(TAG,"hasSendPhotoPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    public boolean hasMusicPermissionInGroup(long belongUid, int groupId){
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendMusicPermissionInGroup(groupId);
        }
        LogUtils.error(TAG,"hasSendMusicPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    /**
     * isConfigLoaded wins over everything, giving false even when a cache would allow threads.
     * With no cache the answer is true.
     */
    public boolean hasThreadPermissionInGroup(long belongUid, int groupId){
        if (GroupConstants.isConfigLoaded) {
            return false;
        }
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendMsgThreadPermissionInGroup(groupId);
        }
        LogUtils.error(TAG,"hasSendMsgThreadPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    /**
     * Gated by isConfigLoaded like hasThreadPermissionInGroup, so it returns false while that flag
     * is set; otherwise it asks the cache's compat variant.
     */
    public boolean hasSendMsgThreadPInGroupCompatSendMsgP(long belongUid, int groupId){
        if (GroupConstants.isConfigLoaded) {
            return false;
        }
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendMsgThreadPInGroupCompatSendMsgP(groupId);
        }
        LogUtils.error(TAG,"hasSendMsgThreadPInGroupCompatSendMsgP: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    /**
     * No debug or config flag applies here; only the cache decides, with true as the fallback.
     */
    public boolean hasSendReceiptMsgPermissionInGroup(long belongUid, int groupId){
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendReceiptMsgPermissionInGroup(groupId);
        }
        LogUtils.error(TAG,"hasSendReceiptMsgPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    /**
     * The missing-cache log line here also records the groupId, as does the Global variant below.
     */
    public boolean hasSendMsgPermissionInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendMsgPermissionInGroup(groupId);
        }
        LogUtils.error(TAG,"hasSendMsgPermissionInGroup: error inner == null, ownerUid " + belongUid + ", groupId: " + groupId + ", will return true");
        return true;
    }

    /**
     * Asks the cache's Global variant and shares the true fallback with
     * hasSendMsgPermissionInGroup.
     */
    public boolean hasSendMsgPermissionInGroupGlobal(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendMsgPermissionInGroupGlobal(groupId);
        }
        LogUtils.error(TAG,"hasSendMsgPermissionInGroupGlobal: error inner == null, ownerUid " + belongUid + ", groupId: " + groupId + ", will return true");
        return true;
    }

    /**
     * Honors isDebugEnabled before the lookup, and defaults to true without a cache.
     */
    @Deprecated
    public boolean ensureMediaMessaging(long belongUid, int groupId) {
        if (GroupConstants.isDebugEnabled) {
            return true;
        }

        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if(innerCache != null){
            return innerCache.hasSendMediaPermissionInGroup(groupId);
        }
        LogUtils.error(TAG,"hasSendMediaPermissionInGroup: error inner == null, ownerUid " + belongUid + ", will return true");
        return true;
    }

    /**
     * Looks up one member's permissions by userId and groupId; returns null without a cache.
     */
    public GroupMemberPerLocal.Permissions getSingleMemberPermissions(long belongUid, int userId, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getPermissions(userId, groupId);
        }

        LogUtils.error(TAG, "getSingleMemberPermissions: error inner == null, ownerUid " + belongUid);
        return null;
    }

    /**
     * Removes a single group through the cache; nothing happens when the owner has no cache.
     */
    public void removeRecentUserGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.removeRecentUserGroup(groupId);
        } else {
            LogUtils.error(TAG, "removeRecentUserGroup: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Empties the cache's pending members through clearPendingMembers; the cache itself stays
     * registered in the map.
     */
    public void deleteAllPendingUsersMem(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.clearPendingMembers();
        } else {
            LogUtils.error(TAG, "deleteAllPendingUsersMem: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Passes the whole GroupInfoItem list to the cache in one call.
     */
    public void updateGroupInfoToDialog(long belongUid, List<GroupInfoItem> list) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.updateGroupInfoToDialog(list);
        } else {
            LogUtils.error(TAG, "updateGroupInfoToDialog: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Forwards the role, the two int permission values and the long permissions value to the
     * cache's updateMemberRights unchanged.
     */
    public void updateMemberPermissions(long belongUid, int groupId, int memberRole, int perms, int extraPerms, long permissions) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.updateMemberRights(groupId, memberRole, perms, extraPerms, permissions);
        } else {
            LogUtils.error(TAG, "updateMemberPermissions: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Applies a pushed GroupMemberPermission through the cache's updateMyPermissionsFromPush,
     * whose name is also the label in the missing-cache log.
     */
    public void updateMemberPermission(long belongUid, @NonNull GroupMemberPermission permission) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.updateMyPermissionsFromPush(permission);
        } else {
            LogUtils.error(TAG, "updateMyPermissionsFromPush: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * replace is passed as given; the cache decides whether the list replaces its pending members
     * or is added to them.
     */
    public void updatePendingMembers(long belongUid, @NonNull List<PendingGroupMember> list, boolean replace) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.updatePendingMembers(list, replace);
        } else {
            LogUtils.error(TAG, "updatePendingMembers: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Delegates to isGroupManager on the cache; returns false without a cache.
     */
    public boolean isCreatorOrManagerInGroup(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.isGroupManager(groupId);
        }

        LogUtils.error(TAG, "isCreatorOrManagerInGroup: error inner == null, ownerUid " + belongUid);
        return false;
    }

    public boolean isGroupPrivateMode(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.isGroupPrivateMode(groupId);
        }

        LogUtils.error(TAG, "isGroupPrivateMode: error inner == null, ownerUid " + belongUid);
        return false;
    }

    /**
     * The IgnoreRole variants call their own cache methods, and both fall back to false.
     */
    public boolean isGroupPrivateModeIgnoreRole(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.isGroupPrivateModeIgnoreRole(groupId);
        }

        LogUtils.error(TAG, "isGroupPrivateModeIgnoreRole: error inner == null, ownerUid " + belongUid);
        return false;
    }

    /**
     * Deprecated synchronous form; the Async variant below hands its answer to a listener instead
     * of returning it.
     */
    @Deprecated
    public boolean isMemberPrivateMode(long belongUid, int groupId, int memberId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.isMemberPrivateMode(groupId, memberId);
        }

        LogUtils.error(TAG, "isMemberPrivateMode: error inner == null, ownerUid " + belongUid);
        return false;
    }

    /**
     * isFirstQuery is forwarded to the cache as given. With no cache, the listener is called at
     * once on the calling thread with FALSE.
     */
    public void isMemberPrivateModeAsync(long belongUid, int groupId, int memberId, boolean isFirstQuery,
                                         @NonNull CallbackUtils.Callback2<Boolean> listener) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.isMemberPrivateModeAsync(groupId, memberId, isFirstQuery, listener);
        } else {
            LogUtils.error(TAG, "isMemberPrivateModeAsync: error inner == null, ownerUid " + belongUid);
            if (listener != null) {
                listener.onCallBack(Boolean.FALSE);
            }
        }
    }

    /**
     * Deprecated; isMemberPrivateModeIgnoreRoleAsync is the listener-based form.
     */
    @Deprecated
    public boolean isMemberPrivateModeIgnoreRole(long belongUid, int groupId, int memberId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.isMemberPrivateModeIgnoreRole(groupId, memberId);
        }

        LogUtils.error(TAG, "isMemberPrivateModeIgnoreRole: error inner == null, ownerUid " + belongUid);
        return false;
    }

    /**
     * Same missing-cache behavior as isMemberPrivateModeAsync: the listener receives FALSE
     * synchronously.
     */
    public void isMemberPrivateModeIgnoreRoleAsync(long belongUid, int groupId, int memberId, boolean isFirstQuery,
                                                   @NonNull CallbackUtils.Callback2<Boolean> listener) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.isMemberPrivateModeIgnoreRoleAsync(groupId, memberId, isFirstQuery, listener);
        } else {
            LogUtils.error(TAG, "isMemberPrivateModeIgnoreRoleAsync: error inner == null, ownerUid " + belongUid);
            if (listener != null) {
                listener.onCallBack(Boolean.FALSE);
            }
        }
    }

    /**
     * The cache is removed from the map before its logout runs. Any call for this uid during or
     * after logout therefore finds no cache and takes its fallback path.
     */
    public void logout(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.remove(Long.valueOf(belongUid));
        if (innerCache != null) {
            innerCache.logout();
        } else {
            LogUtils.error(TAG, "logout: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Starts the cache's member-permission setup for one group; nothing happens when the owner has
     * no cache.
     */
    public void initGroupMemberPermissions(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.initGroupMemberPermissions(groupId);
        } else {
            LogUtils.error(TAG, "initGroupMemberPermissions: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * clear, get and save share one temporary slot for a CreateGroupResp inside the owner's cache.
     * get returns null when no cache exists.
     */
    public void clearCreateGroupRespTemporary(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.clearCreateGroupRespTemporary();
        } else {
            LogUtils.error(TAG, "clearCreateGroupRespTemporary: error inner == null, ownerUid " + belongUid);
        }
    }

    public CreateGroupResp getCreateGroupRespTemporary(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            return innerCache.getCreateGroupRespTemporary();
        }
        LogUtils.error(TAG, "getCreateGroupRespTemporary: error inner == null, ownerUid " + belongUid);
        return null;
    }

    public void saveCreateGroupRespTemporary(long belongUid, CreateGroupResp resp) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.saveCreateGroupRespTemporary(resp);
        } else {
            LogUtils.error(TAG, "saveCreateGroupRespTemporary: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Delegates clearing of one group's pending notification to the cache.
     */
    public void clearGroupPendingNotification(long belongUid, int groupId) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.clearGroupPendingNotification(groupId);
        } else {
            LogUtils.error(TAG, "clearGroupPendingNotification: error inner == null, ownerUid " + belongUid);
        }
    }

    public void clearRecentUseGroups(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.clearRecentUseGroups();
        } else {
            LogUtils.error(TAG, "clearRecentUseGroups: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Calls the cache's goOnQueryGroupInfo. The missing-cache log is labelled with that name, not
     * with notifyGroupsLoaded.
     */
    public void notifyGroupsLoaded(long belongUid) {
        GroupMemberCache innerCache = permissionsByOwner.get(belongUid);
        if (innerCache != null) {
            innerCache.goOnQueryGroupInfo();
        } else {
            LogUtils.error(TAG, "goOnQueryGroupInfo: error inner == null, ownerUid " + belongUid);
        }
    }

    /**
     * Must run for a uid before any other method here can reach a cache for it.
     */
    public void createGroupPermissions(long ownerUid) {
        GroupMemberCache inner = new GroupMemberCache(ownerUid);
        // put replaces any cache already stored for the same uid, and the replaced cache is
        // dropped without its logout being called.
        permissionsByOwner.put(ownerUid, inner);

        // The cache is registered before initMyPermissions(true) runs, so lookups made during that
        // load already find it.
        inner.initMyPermissions(true);
    }

}
