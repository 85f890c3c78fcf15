/*
 * Keeps one signed-in user's group data: an in-memory cache of IMTeam objects keyed by group id, a
 * small LRU cache of members, and a GroupDbAction that does all database work and reports whether
 * groups have been loaded from disk. Public methods mostly send a request through ReqManager with
 * a TcpReqObserver. Large responses are handled on a background task started by runInBackground,
 * and listeners are called back on the main thread through ApplicationUtil.runOnMain. The
 * constructor ends by calling initMyAllGroups, which loads groups from the database and then pages
 * the group list from the server by offset. Member lists are fetched in pages by fetchMemberList,
 * which calls itself again while the server reports more data. onLogout cancels tracked tasks,
 * stops the work thread and executor, and resets every cache and flag.
 */
package com.im.chat.group;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.base.mannotation.Logout;
import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ScamWarnedDialogStore;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.event.EventActionManager;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.AppConfig;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.group.callback.MemberPhotoDownloadCallback;
import com.im.chat.group.constant.GroupConstants;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.GroupInfoItem;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.ui.GroupOverLimitDialog;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.signal.SignalCallback;
import com.im.chat.signal.SignalManager;
import com.im.common.media.HeadImageManager;
import com.im.common.media.HeadPhoto;
import com.im.common.media.PhotoUploadTask;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils;
import com.im.common.util.ActivityUtil;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.StrangerManager;
import com.im.contact.model.ContactBean;
import com.im.main.MyApplication;
import com.im.status.UpdateStatusManager;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserAccountManager2;

import im.DeviceMessage;
import im.DialogMessageLimit;
import im.Group;
import im.GroupInviteToken;
import im.GroupLimitExceededErrorData;
import im.GroupMember;
import im.Photo;
import im.PhotoSet;
import im.ReservedKeyBundles;
import im.User;
import im.UserLastSeen;
import im.group.AddGroupMembersReq;
import im.group.AddGroupMembersResp;
import im.group.CreateGroupReq;
import im.group.CreateGroupResp;
import im.group.GetGroupResp;
import im.group.JoinGroupByTokenReq;
import im.group.JoinGroupByTokenResp;
import im.group.ListCommonGroupsResp;
import im.group.ListGroupMemberUpdatesResp;
import im.group.ListGroupMembersByIdResp;
import im.group.ListGroupsResp;
import im.group.RemoveGroupMembersResp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.group2.GroupCacheManager;

/**
 * One instance serves one user id, fixed in the constructor. Thread safety differs by field:
 * groupCache and runningTasks are ConcurrentHashMaps; memberCache and groupRefreshTimes are
 * access-ordered LinkedHashMaps and are only safe when touched inside synchronized blocks on
 * themselves; myGroupList has no guard and is only reached from the group-list sync chain.
 */
@com.base.mannotation.Module(moduleDef = 0)
public class TeamGroupDataManager {
    /**
     * Built as uid + "-" + logTag + "-DataAction". For uid 42 that gives
     * "42-TeamGroupDataManager-42-DataAction". The constructor registers an executor under this
     * key, runInBackground tags every runner with it, and onLogout clears and shuts down that
     * executor.
     */
    private final  String dataActionKey;
    private final boolean pendingInit = false;
    /**
     * Becomes "TeamGroupDataManager-<uid>", so log lines from managers for different accounts can
     * be told apart.
     */
    private final String logTag;
    /**
     * Every read and write of group and member rows goes through this object. Its isGroupsLoaded()
     * reports whether the database load is done, and several lookups here check it to decide
     * whether a cache miss is worth a database query.
     */
    private final GroupDbAction dataAction;
    /**
     * A dedicated looper thread. Its only job in this class is to run delayed member-list fetches
     * that packingMyGroupNetRequest staggers for newly seen groups. It is started in the
     * constructor and stopped with quitSafely in onLogout.
     */
    private final HandlerThread workThread;
    private final Handler workHandler;

    /**
     * Server-time millisecond value until which fetchMemberList fails at once without sending a
     * request. The value 0 means no limit is active. onError in fetchMemberList sets it to the
     * current server time plus 5000 when errorCode is 429.
     */
    private volatile long rateLimitUntil;
    /**
     * Keys must be boxed Longs. Callers that hold an int id convert it to long first, because
     * Integer 5 and Long 5 are not equal keys. putGroupToCache merges into an existing entry
     * instead of replacing it, so IMTeam references that callers already hold stay current.
     */
    private  Map<Long, IMTeam> groupCache = new ConcurrentHashMap<>(64, 0.75F);
    /**
     * Maps group id to the last time refreshGroupIfStale asked the server for that group. Access
     * order together with removal of the first iterator entry keeps it near 100 entries, dropping
     * the least recently touched group.
     */
    private  Map<Long, Long> groupRefreshTimes = new LinkedHashMap<>(64, 0.75F, true);
    /**
     * An access-ordered LRU that findMember caps at 256 entries. It can hold null values, because
     * findMember also stores misses. Every access must synchronize on the map itself.
     */
    private  Map<Long, IMTeamMember> memberCache = new LinkedHashMap<>(256, 0.75F, true);
    /**
     * Collects the IMTeam objects from every page of one group-list sync. The whole list goes to
     * the callback once the server reports no remaining pages, and it is cleared at the start and
     * at every end of a sync.
     */
    private  List<IMTeam> myGroupList = new LinkedList<>();
    /**
     * Tracks live background tasks keyed by their own hashCode, so that onLogout can cancel them.
     * Each task removes itself in onFinish.
     */
    private  Map<Integer, TaskRunner.TaskCallback> runningTasks = new ConcurrentHashMap<>();
    /**
     * Set to -1 in onLogout. Group-list responses still in flight compare their captured login id
     * against this field, and after logout they treat the mismatch as a user change and stop.
     */
    private  long currentUserId = -1L;
    /**
     * The value -1 means the offset has not yet been read from the database. In that case both
     * sync entry points first call dataAction.queryGroupOffset. After that, every ListGroupsResp
     * page overwrites it.
     */
    private volatile long myGroupsOffset = -1;// 我的群组的 offset 信息，用于增量更新
    /**
     * Shared monitor handed out through getMemberLock for callers that need to coordinate on
     * member data.
     */
    private  Object memberLock = new Object();
    /**
     * Filled lazily by ensurePhotoCacheDir. It is set back to null when the directory cannot be
     * created, so the next call tries again.
     */
    private volatile String photoCacheRootPath; // 群组头像缓存目录
    /**
     * Re-entrance guard for the group-list sync. It is set before the first request of a sync and
     * cleared on each way the sync finishes, so a second call during a sync returns at once.
     */
    private volatile boolean updatingMyGroups;
    /**
     * Means one group-list sync has finished, by success, error or user change. It differs from
     * dataAction.isGroupsLoaded(), which only reports that the database load is done.
     */
    private volatile boolean groupsLoaded; // 是否已从 DB 或网络加载了群组数据
    /**
     * Plain flag written by setMembersLoading, read by isMembersLoading, and reset in onLogout.
     */
    private volatile boolean membersLoading;

    public TeamGroupDataManager(long uid) {
        // Assigned first because the log tag, the DB action and the executor key below all depend
        // on the user id.
        currentUserId = uid;
        logTag = TeamGroupDataManager.class.getSimpleName() + "-" + uid;
        // this is passed while the constructor is still running. At this point dataActionKey,
        // workThread and workHandler are still null, because they are assigned later.
        dataAction = new GroupDbAction(uid,this);
        dataActionKey = uid + "-" + logTag+"-DataAction";
        // Registers the per-user executor under dataActionKey. Background tasks tagged with this
        // key can then be queued before any other work starts.
        ExecutorsManager.preloadExecutor(dataActionKey, 1);
        workThread = new HandlerThread("group-work-thread-"+uid);
        // The thread must be started before getLooper is called on the next line. Otherwise there
        // is no looper to attach the handler to.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        // Called only for its side effect of creating the singleton before createGroup is called
        // on it two lines below.
        GroupCacheManager.getInstance();
        GroupPermissionManager.getInstance().createGroupPermissions(uid);
        GroupCacheManager.getInstance().createGroup(uid);
        GroupPermissionManager.getInstance().initRecentUseGroupSpOutSide(uid);
        // Called last, after the permission and cache registrations for this user exist. The DB
        // load and network sync it starts may use them.
        initMyAllGroups();
    }


    /***
     * 先从本地获取群组信息，失败后再从网络获取
     */
    public void getGroupLocalAndNet(long groupId,boolean isSilent, GroupManager.GroupInfoCallback p) {
        // The loading dialog is shown only when isSilent is true. Both local outcomes in the proxy
        // below dismiss it under the same condition.
        if (isSilent) {
            PopTipUtils.showDefaultLoadingDialog();
        }
        // The id is narrowed to int before the check. A long above the int range wraps:
        // 4294967297L becomes 1 and passes.
        if (!TeamUtils.isPositiveId((int)groupId)) {
            LogUtils.error(logTag, "getGroupLocalAndNet invalid groupId, groupId: " + groupId +
                    ", stack:\n" + GroupLogUtil.getStackTrace());
            // Debug builds fail fast with an exception. Release builds log the stack and report a
            // generic data error to the callback.
            if (AppConfig.DEBUG) {
                throw new IllegalArgumentException("invalid groupId: " + groupId);
            }
            if (p != null) {
                p.onGroupInfoGetError(MyApplication.getInstance().getString(R.string.common_data_error));
            }
            return;
        }
        // Local-first chain. getGroupLocal reports to this proxy. On a local error the proxy asks
        // GroupManager for network data and forwards that result. On a local success it forwards
        // the team directly.
        GroupManager.GroupInfoCallback proxyLoaderCallback = new GroupManager.GroupInfoCallback() {
            @Override
            public void onGroupInfoGetError(String error) {
                LogUtils.error(logTag, "getGroupLocalAndNet local onGroupInfoGetError: " + error + ", will request net");
                if (isSilent) {
                    PopTipUtils.dismissCurrentDialog();
                }
                GroupManager.GroupInfoCallback netCallback = new GroupManager.GroupInfoCallback() {
                    @Override
                    public void onGroupInfoGetError(String error) {
                        LogUtils.error(logTag, "getGroupLocalAndNet net onGroupInfoGetError: " + error);
                        p.onGroupInfoGetError(error);
                    }

                    @Override
                    public void onGroupInfoGetSuccess(IMTeam imTeam,
                                                      Object extraData) {
                        p.onGroupInfoGetSuccess(imTeam, extraData);
                    }
                };
                GroupManager.getInstance().getGroupInfo(currentUserId,groupId, true, null, isSilent, netCallback);
            }
            @Override
            public void onGroupInfoGetSuccess(IMTeam imTeam, Object extraData) {
                if (isSilent) {
                    PopTipUtils.dismissCurrentDialog();
                }
                p.onGroupInfoGetSuccess(imTeam, extraData);
            }
        };
        // The lookup uses currentUserId, so this always reads the data of the user this manager
        // was built for.
        getGroupLocal(currentUserId,groupId, isSilent, proxyLoaderCallback);
    }

    /***
     * 根据member id获取群成员信息
     * @param groupId
     * @param memberId
     * @return
     */
    public  IMTeamMember getGroupMember(long groupId,long memberId) {
        return getGroupMemberInternal(groupId, memberId, true);
    }

    /***
     * 根据member id获取群成员信息
     * @param groupId
     * @param memberId
     * @param readDb 内存中没有时是否从 DB 加载
     * @return
     */
    public  IMTeamMember getGroupMemberInternal(long groupId,long memberId,boolean readDb) {
        // Falls back to the database only when readDb is true and the database load is not yet
        // complete. Once the load is done, an empty cache is treated as the final answer.
        IMTeam imTeam = getCachedGroupById(groupId);
        if (imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().size() <= 0) {
            if (readDb && !dataAction.isGroupsLoaded()) {
                // The cached (possibly partial) team is passed in alongside the id. Any result
                // from the database is merged into the cache through putGroupToCache.
                imTeam = dataAction.getGroupInfoSync(groupId,imTeam);
                if (imTeam!=null) putGroupToCache(groupId, imTeam);
            }
        }
        //内存&DB中都没有群对象/群成员map
        if (imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().size() <= 0) {
            return null;
        }
        // Members are keyed by their in-group user id, so a direct get works for ordinary groups.
        Map<Long, IMTeamMember> memberMap = imTeam.getMembers();
        IMTeamMember imTeamMember = memberMap.get(memberId);

        // 部分匿名群中按真实用户 id 查找
        if (imTeamMember == null && imTeam.isAnonymous() && imTeam.isPartialAnonymous()){
            // Linear scan over all members comparing realUserId. Members with realUserId 0 or
            // below never match, so a memberId of 0 cannot match a member that lacks a real id.
            for (IMTeamMember item: memberMap.values()) {
                if (item.getRealUserId() > 0 && item.getRealUserId() == memberId){
                    imTeamMember = item;
                    break;
                }
            }
        }
        return imTeamMember;
    }

    /**
     * 仅从本地获取群信息（不走网络）。
     * 先查内存，若内存没有完整成员再交给 DB 加载。
     */
    public  void getGroupLocal(long uid,long groupId,boolean isSilent, GroupManager.GroupInfoCallback p) {
        // Same id check as getGroupLocalAndNet, except that debug builds throw before logging
        // here.
        if (!TeamUtils.isPositiveId((int)groupId)) {
            if (AppConfig.DEBUG) {
                throw new IllegalArgumentException("invalid groupId: " + groupId);
            }
            LogUtils.error(logTag, "getGroupLocal invalid groupId, groupId: " + groupId +
                    ", stack:\n" + GroupLogUtil.getStackTrace());
            if (p != null) {
                p.onGroupInfoGetError(MyApplication.getInstance().getString(R.string.common_data_error));
            }
            return;
        }
        IMTeam imTeam = getCachedGroupById(groupId);
        // Memory counts only when the members map is complete. For example, memberCount 50 with 48
        // loaded members is not a hit, so the request goes to the database.
        if (imTeam != null && imTeam.getMembers() != null && imTeam.getMemberCount() == imTeam.getMembers().size()) {
            if (p != null) {
                p.onGroupInfoGetSuccess(imTeam, null);
            }
            return;
        }
        // Any other case goes to the database action, which reports through the same callback. A
        // null callback is passed through unchanged.
        dataAction.getGroupInfo(groupId,p);
    }

    /**
     * 从服务端获取群成员
     *
     * @param groupId
     * @param userIds
     * @param extraData
     * @param isSilent
     * @param p
     */
    public  void getGroupMembers(long uid,long groupId, List<Long> userIds, Object extraData, boolean isSilent, List<GroupManager.MembersLoadCallback> p) {
        // The request uses currentUserId and ignores the uid argument. The user ids are narrowed
        // to ints. Listener lists may contain nulls, which each loop below skips.
        ReqManager.getInstance(currentUserId).listGroupMembersById((int)groupId, TeamUtils.toIntList(userIds), true, new TcpReqObserver(isSilent){
            @Override
            public void onSuccess(Object object) {
                ListGroupMembersByIdResp listGroupMembersByIdResp = (ListGroupMembersByIdResp) object;
                // An empty member list counts as a failure. Every non-null listener receives the
                // group data error, and no background work starts.
                if (listGroupMembersByIdResp == null || listGroupMembersByIdResp.getMembersCount() == 0) {
                    LogUtils.error(logTag, "getGroupMembers onSuccess: error resp == null || resp.getMembersCount() == 0, groupId " + groupId);
                    if (p != null) {
                        for (GroupManager.MembersLoadCallback listener : p) {
                            if (listener == null) continue;
                            listener.onError(BaseApplication.getInstance().getString(R.string.group_data_error), extraData);
                        }
                    }
                    return;
                }

                // Member conversion can be heavy, so it runs on a tracked background task. If that
                // task is interrupted, listeners get an error instead.
                runInBackground(
                        () -> handleMembersResp(listGroupMembersByIdResp, groupId, extraData, p),
                        () -> handleMembersInterrupted(p, extraData)
                );
            }

            private void handleMembersResp(ListGroupMembersByIdResp listGroupMembersByIdResp,
                                           long groupId,
                                           Object extraData,
                                           List<GroupManager.MembersLoadCallback> p) {
                List<GroupMember> memberList = listGroupMembersByIdResp.getMembersList();
                // Last-seen values sent with the response, keyed by uid. They are used only when
                // LastSeenManager has no usable value for a member.
                SparseArray<UserLastSeen> tmpLastSeenMap = new SparseArray<>();
                if (listGroupMembersByIdResp.getLastseensList()!=null) {
                    for (UserLastSeen userLastSeen : listGroupMembersByIdResp.getLastseensList()) {
                        tmpLastSeenMap.put(userLastSeen.getUid(), userLastSeen);
                    }
                }
                // getGroup may load from the database. If the group still cannot be found, the
                // method returns without calling any listener.
                IMTeam imTeam = getGroup(groupId);
                if (imTeam == null) return;

                List<IMTeamMember> imTeamMemberList = new ArrayList<>();
                List<User> userInfoList = new ArrayList<>();
                Map<Integer, ChatInfoManager.UserSimpleInfo> changeMap = new HashMap<>();
                if (memberList != null && memberList.size() > 0) {
                    long selfId = currentUserId;
                    for (GroupMember member : memberList) {
                        if (member == null) continue;

                        if (member.hasUserInfo()) {
                            userInfoList.add(member.getUserInfo());
                        } else {
                            LogUtils.error(logTag, "getGroupMembers run: error !onlineGroupMember.hasUserInfo()");
                        }

                        // The existing in-memory member, if any, is looked up before
                        // convertGroupMember changes it. The name comparisons below need the old
                        // values.
                        IMTeamMember imTeamMember = imTeam.getMembers() != null ? imTeam.getMembers().get((long) member.getUserId()) : null;

                        // Candidate display name: the contact remark first, then the remark on the
                        // in-memory contact object.
                        String remark = ContactManager.getInstance(currentUserId).getRemark(member.getUserId());
                        if (TextUtils.isEmpty(remark)) {
                            ContactBean contactBean = ContactManager.getInstance(currentUserId).getContactInMemory(member.getUserId());
                            if (contactBean != null) {
                                remark = contactBean.getRemark();
                            }
                        }

                        // New member: the display name is the group nickname, else the contact
                        // remark, else the account name, and it is always reported in changeMap.
                        // The object is added to the team's map only for groupType 1 and members
                        // that are not deleted. For other group types it is only returned to
                        // listeners.
                        if (imTeamMember == null) {
                            imTeamMember = new IMTeamMember();
                            if (!TextUtils.isEmpty(member.getNickname())) {
                                remark = member.getNickname();
                            } else if (TextUtils.isEmpty(remark)) {
                                remark = member.getUserInfo().getName();
                            }
                            changeMap.put(member.getUserId(), new ChatInfoManager.UserSimpleInfo(remark, false, 0,
                                    member.getUserInfo().getImId(), member.getUserInfo().getSuspiciousUntil()));

                            if (imTeam.getGroupType() == 1 && !member.getDeleted()) {
                                imTeam.getMembers().put((long) member.getUserId(), imTeamMember);
                            }
                        } else {
                            String newRemark;
                            // Existing member, first case: the group nickname differs from the
                            // stored team nick. The new nickname is used. If it is empty, the
                            // contact display name is used, and if that is empty too, the account
                            // name.
                            if (member.getNickname() != null && !StringUtils.isEqual(member.getNickname(), imTeamMember.getTeamNick())) {
                                newRemark = member.getNickname();
                                if (TextUtils.isEmpty(newRemark)) {
                                    newRemark = TeamUtils.getContactDisplayName(currentUserId, member.getUserId());
                                    if (TextUtils.isEmpty(newRemark)) {
                                        newRemark = member.getUserInfo().getName();
                                    }
                                }
                            } else if (!StringUtils.isEqual(member.getUserInfo().getName(), imTeamMember.getNick())) {
                                newRemark = member.getUserInfo().getName();
                                if (!TextUtils.isEmpty(remark)) {
                                    newRemark = remark;
                                }
                            } else {
                                // Null means nothing visible changed. With isHidden also false, no
                                // change entry is produced for this member.
                                newRemark = null;
                            }

                            // isHidden is true when the account's imId no longer equals the stored
                            // appLogicId. That alone is enough to report the member, with special
                            // set to false.
                            boolean isHidden = !StringUtils.isEqual(member.getUserInfo().getImId(), imTeamMember.getAppLogicId());
                            if (isHidden || newRemark != null) {
                                ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(newRemark, false, 0, member.getUserInfo().getImId(), member.getUserInfo().getSuspiciousUntil(), false);
                                userSimpleInfo.setSpecial(newRemark != null);
                                userSimpleInfo.setHidden(isHidden);
                                changeMap.put(member.getUserId(), userSimpleInfo);
                            }
                        }
                        imTeamMemberList.add(imTeamMember);
                        // Copies the server fields into the member object. This has to come after
                        // the comparisons above, because those compare against the values held
                        // before the update.
                        GroupMemberUtils.convertGroupMember((int)groupId , member, imTeamMember);

                        UserLastSeen userLastSeen = LastSeenManager.getInstance(currentUserId)
                                .getOrEmpty(member.getUserId());

                        // LastSeenManager wins unless its value is missing or UNRECOGNIZED. Only
                        // then is the value from the response used.
                        if (userLastSeen != null && userLastSeen.getType() != UserLastSeen.Type.UNRECOGNIZED){
                            imTeamMember.setLastSeen(userLastSeen);
                        } else {
                            UserLastSeen temp = tmpLastSeenMap.get((int) imTeamMember.getUid());
                            if (temp!=null) imTeamMember.setLastSeen(temp);
                        }

                        TeamUtils.fillMemberPhoto(currentUserId,imTeamMember, member, extraData);
                        if (!member.getDeleted()) {
                            // The current user appears under a different in-group id. The team
                            // adopts that id and self member, stores both, saves the team and
                            // requests the key bundle for that in-group id.
                            if (member.getUserInfo().getRealUserId() == selfId && imTeam.getSelfUid() != member.getUserInfo().getUserId()) {
                                imTeam.setSelfUid(member.getUserInfo().getUserId());
                                imTeam.setSelfMember(imTeamMember);
                                GroupMemberStore.saveSelfMember(currentUserId,imTeamMember);
                                saveTeamToDb(imTeam,false);
                                SignalManager.getInstance(currentUserId).requestKeyBundleAsync(groupId,member.getUserInfo().getUserId(),null);
                            }
                            // The LRU cache is only refreshed here, never filled, so this path
                            // does not grow memberCache.
                            synchronized (memberCache) {
                                if (memberCache.containsKey(imTeamMember.getUid())) {
                                    memberCache.put(imTeamMember.getUid(), imTeamMember);
                                }
                            }
                        }
                    }
                }

                // All name changes of the batch are published in one notification, after the loop.
                if (!changeMap.isEmpty()) {
                    ChatInfoManager.getInstance().notifyGroupMemberInfoChange(currentUserId , (int) groupId, changeMap);
                }

                // Listeners always run on the main thread. Each listener call is wrapped, so a
                // throwing listener does not stop the ones after it.
                ApplicationUtil.runOnMain(() -> notifyMemberResults(p, imTeamMemberList, userInfoList,extraData));
            }

            private void notifyMemberResults(List<GroupManager.MembersLoadCallback> p,
                                             List<IMTeamMember> imTeamMemberList,
                                             List<User> userInfoList,Object extraData) {
                for (GroupManager.MembersLoadCallback listener : p) {
                    if (listener == null) continue;
                    try {
                        listener.onSuccess(imTeamMemberList, userInfoList,extraData);
                    } catch (Exception e) {
                        LogUtils.error(logTag, "getGroupMembers onResult: error 1 " + e.getMessage());
                    }
                }
            }

            private void handleMembersInterrupted(List<GroupManager.MembersLoadCallback> p, Object extraData) {
                LogUtils.error(logTag, "getGroupMembers onInterrupted: error interrupted");
                String error = BaseApplication.getInstance().getString(R.string.group_data_error);
                if (p != null) {
                    for (GroupManager.MembersLoadCallback listener : p) {
                        if (listener == null) continue;
                        listener.onError(error, extraData);
                    }
                }
            }

            @Override
            public void onError(final int errorCode, Packet pkt) {
                // The message is the numeric command followed by its error text. The same string
                // goes to every listener.
                String errorMessage = (int) pkt.getCmd() + " " + TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "getGroupMembers error " + errorMessage);
                if (p != null) {
                    for (GroupManager.MembersLoadCallback listener : p) {
                        if (listener == null) continue;
                        listener.onError(errorMessage, extraData);
                    }
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMessage = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "getGroupMembers onException error " + errorMessage);
                if (p != null) {
                    // The raw localized message is only logged. Listeners get the text from
                    // TeamUtils.getErrorMessageForThrowable.
                    errorMessage = TeamUtils.getErrorMessageForThrowable(null, throwable);
                    for (GroupManager.MembersLoadCallback listener : p) {
                        if (listener == null) continue;
                        listener.onError(errorMessage, extraData);
                    }
                }
            }

            @Override
            public Object parseFromPB(
                    Packet pkt) throws InvalidProtocolBufferException {
                // A parse failure is logged and turned into null, which onSuccess then treats as
                // an empty response.
                ListGroupMembersByIdResp listGroupMembersByIdResp = null;
                try {
                    listGroupMembersByIdResp = ListGroupMembersByIdResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(logTag, "getGroupMembers parseFromPB: exception", e);
                }
                return listGroupMembersByIdResp;
            }
        });
    }

    protected void setMembersLoading(boolean loading) {
        membersLoading = loading;
    }

    /**
     * 获取群成员
     *
     * @param groupId
     * @return
     */
    public  Map<Long, IMTeamMember> getGroupMemberMap(long groupId) {
        // Unlike getGroupMemberInternal, this queries the database whenever the cached members are
        // missing or empty, whether or not the database load is done.
        IMTeam imTeam = getCachedGroupById(groupId);
        if (imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().size() <= 0) {
            imTeam = dataAction.getGroupInfoSync(groupId,imTeam);
            if (imTeam!=null) putGroupToCache(groupId,imTeam);
        }

        //内存&DB中都没有群对象/群成员map
        if (imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().size() <= 0) {
            return null;
        }

        return imTeam.getMembers();
    }

    /***
     * 变更群主
     * @param groupId
     * @param ownerId
     */
    public  void changeGroupOwner(int groupId, int ownerId) {
        IMTeam imTeam = getCachedGroupById((long) groupId);
        if (imTeam != null) {
            if (imTeam.getMembers() != null) {
                // The current owner is found through the creator id string, which must be numeric
                // because Long.parseLong throws otherwise. That member is demoted to Normal.
                IMTeamMember oldOwner = imTeam.getMembers().get(Long.parseLong(imTeam.getCreator()));
                if (oldOwner != null) {
                    oldOwner.setMemberType(TeamMemberType.Normal.getValue());
                }
                IMTeamMember imTeamMember = imTeam.getMembers().get((long) ownerId);
                if (imTeamMember != null) {
                    imTeamMember.setMemberType(TeamMemberType.Owner.getValue());
                }
            }
            // The old id is read before setCreator overwrites it, because updateGroupOwner needs
            // it to fix the stored rows. Only groups already in memory are changed.
            int oldOwnerId = Integer.valueOf(imTeam.getCreator());
            imTeam.setCreator("" + ownerId);
            updateGroupOwner(imTeam, oldOwnerId);
        }

    }

    /**
     * 获取成员锁
     * @return
     */
    protected Object getMemberLock(){
        return memberLock;
    }

    /***
     * 修改缓存中成员的昵称并保存
     * @param memberId
     * @param newNick
     */
    public  void updateMemberNick(long memberId, String newNick) {
        // The cache update runs for any memberId of 0 or more. saveTeamRemark skips ids of 0 or
        // below, so id 0 changes only memory.
        if (memberId >= 0 && !TextUtils.isEmpty(newNick)) {
            IMTeamMember imTeamMember = null;
            synchronized (memberCache) {
                // The read happens under the cache lock, but setNick runs outside it, on the
                // shared member object.
                imTeamMember = memberCache.get(memberId);
            }
            if (imTeamMember != null)
                imTeamMember.setNick(newNick);
            saveTeamRemark(memberId, newNick);
        }
    }

    /***
     * 获取缓存中的群组信息
     *
     * @param cacheID
     * @return
     */
    public  IMTeam getCachedGroup(long cacheID) {
        // Memory only, with no database fallback. The long is boxed to match the Long keys.
        return groupCache.get(cacheID);
    }

    public List<GroupInfoItem> getGroupInfos(List<Integer> groupIds) {
        // Returns null, not an empty list, for empty input and for an empty cache.
        if (groupIds == null || groupIds.isEmpty()) {
            return null;
        }
        if (groupCache.size() <= 0) {
            return null;
        }
        List<GroupInfoItem> dialogueCacheInfos = new ArrayList<>(groupIds.size());
        for (Integer groupId : groupIds) {
            // The Integer is converted to long before the lookup, because the cache keys are
            // Longs. Ids not in the cache are skipped, so the result can be shorter than the input
            // and keeps the input order.
            IMTeam imTeam = groupCache.get((long) groupId.intValue());
            if (imTeam != null) {
                dialogueCacheInfos.add(new GroupInfoItem(groupId, imTeam.getName(), imTeam.isAnonymous(), imTeam.getGroupType()));
            }
        }
        return dialogueCacheInfos;
    }

    protected Map<Long, IMTeam> getGroupCache() {
        return groupCache;
    }

    /**
     * 增加群成员
     *
     * @param groupId
     * @param memberIds         群成员ID
     * @param imTeamMemberList
     * @param keyBundles        为空时不同步历史消息
     */
    private  void addMembersInner(int groupId, List<Integer> memberIds, List<IMTeamMember> imTeamMemberList, SignalManager.DeviceMessageBundle keyBundles, boolean isSilent, GroupManager.AddMembersCallback listenerCallback, long uid,long syncHistoryMessageFromTime, Object extraData) {
        // With key bundles, history syncing is on. It starts at syncHistoryMessageFromTime, or at
        // 1 when that is 0 or below, and key version and iteration are narrowed to int. Without
        // bundles, history syncing is off and only the target uids are sent.
        AddGroupMembersReq req = keyBundles != null
                ? AddGroupMembersReq.newBuilder().setGroupId(groupId)
                .setSyncHistoryMessageFromTimestamp(syncHistoryMessageFromTime > 0L ? syncHistoryMessageFromTime : 1L)
                .setKeyVer((int) keyBundles.keyVer).setKeyIter((int) keyBundles.keyIter).addAllTargetUids(memberIds)
                .addAllDeviceMessages(keyBundles.deviceMessages).setSyncHistoryMessage(true).build()
                : AddGroupMembersReq.newBuilder().setGroupId(groupId).setSyncHistoryMessage(false)
                .addAllTargetUids(memberIds).build();
        IMTeam imTeam = getCachedGroupById((long) groupId);
        // Snapshot taken before the request. onSuccess compares it with the team's lastUpdateTime
        // to see whether a full group refresh happened while this request was in flight.
        long lastUpdateTime = imTeam != null ? imTeam.getLastUpdateTime() : 0L;
        ReqManager.getInstance(currentUserId).addGroupMembers(req, new TcpReqObserver(isSilent) {
            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "addGroupMembers error " + errorCode + " " + errorMsg);
                if (listenerCallback != null) {
                    listenerCallback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "addGroupMembers onException error " + errorMsg);
                if (listenerCallback != null) {
                    listenerCallback.onError(-1, TeamUtils.getErrorMessageForThrowable(null, throwable));
                }
            }

            @Override
            public void onSuccess(Object object) {
                AddGroupMembersResp resp = (AddGroupMembersResp) object;
                // A missing or unparsable response is reported as error -1 with the
                // all-members-blocked text.
                if (resp == null) {
                    LogUtils.error(logTag, "addGroupMemberInner onSuccess: error resp == null");
                    if (listenerCallback != null) {
                        listenerCallback.onError(-1, BaseApplication.getInstance().getString(R.string.group_all_member_blocks));
                    }
                    return;
                }
                IMTeam team = getCachedGroupById((long) groupId);
                // No member was accepted. The call still reports success, with an empty list and
                // null extra data.
                if (resp.getSuccMembersCount() == 0) {
                    LogUtils.error(logTag, "addGroupMemberInner onSuccess: error resp.getSuccMembersCount() == 0");
                    if (listenerCallback != null) {
                        listenerCallback.onSuccess(new ArrayList<>(), null);
                    }
                    return;
                }
                List<IMTeamMember> successfulMembers = new ArrayList<>();
                // Every accepted member gets the current user as inviter.
                long inviterId = currentUserId;
                UserInfo userInfo = UserAccountManager2.getInstance().getUserInfo(currentUserId);
                if (userInfo != null) {
                    userInfo.getNick();
                } else {
                    LogUtils.error(logTag,
                            "addGroupMemberInner onSuccess: error userInfo == null, currentOwnerUserID: " + currentUserId);
                }
                for (IMTeamMember member : imTeamMemberList) {
                    // Only members the server lists as accepted are kept. The (int) cast boxes to
                    // Integer, matching the element type of the response list.
                    if (resp.getSuccMembersList().contains((int) member.getUid())) {
                        successfulMembers.add(member);
                        member.setInviterId(inviterId);
                    }
                }
                if (successfulMembers.size() == 0) {
                    LogUtils.error(logTag, "addGroupMemberInner onSuccess: error successfulMember.size() == 0");
                    if (listenerCallback != null) {
                        listenerCallback.onSuccess(new ArrayList<>(), null);
                    }
                    return;
                }
                if (team == null) {
                    LogUtils.error(logTag, "addGroupMemberInner error imTeam == null");
                    if (listenerCallback != null) {
                        try {
                            listenerCallback.onError(-1, BaseApplication.getInstance().getString(R.string.group_data_error));
                        } catch (Exception e) {
                            LogUtils.errorWithThrowable(logTag, "addGroupMemberInner", e);
                        }
                    }
                    return;
                }
                // 群信息期间未被刷新时才按本地累加成员数
                if (lastUpdateTime == team.getLastUpdateTime()) {
                    GroupMemberUtils.updateMemberCount(currentUserId, team, team.getMemberCount() + successfulMembers.size());
                }
                // Accepted members are written to the database before they are added to the
                // in-memory map below.
                saveMembers(successfulMembers, team, false);
                Map<Integer, ChatInfoManager.UserSimpleInfo> changeMap = new HashMap<>();
                // Display name for each accepted member: contact remark, else the in-memory
                // contact remark, else the member nick. suspiciousUntil comes from the contact
                // object only when that object was consulted, otherwise it is 0.
                for (IMTeamMember member : successfulMembers) {
                    String remark = ContactManager.getInstance(currentUserId).getRemark(member.getUid());
                    ContactBean contactBean;
                    if (TextUtils.isEmpty(remark)) {
                        contactBean = ContactManager.getInstance(currentUserId).getContactInMemory(member.getUid());
                        if (contactBean != null) {
                            remark = contactBean.getRemark();
                        }
                    } else {
                        contactBean = null;
                    }
                    if (TextUtils.isEmpty(remark)) {
                        remark = member.getNick();
                    }
                    if (!TextUtils.isEmpty(remark)) {
                        changeMap.put((int) member.getUid(),
                                new ChatInfoManager.UserSimpleInfo(remark, false, 0, member.getAppLogicId(),
                                        contactBean != null ? contactBean.getSuspiciousUntil() : 0L));
                    }
                }
                if (!changeMap.isEmpty()) {
                    ChatInfoManager.getInstance().notifyGroupMemberInfoChange(currentUserId, groupId, changeMap);
                }
                // Accepted members go into the team's live map only after the database write and
                // the name notification.
                Map<Long, IMTeamMember> members = team.getMembers();
                for (IMTeamMember member : successfulMembers) {
                    members.put(member.getUid(), member);
                }
                if (listenerCallback != null) {
                    try {
                        listenerCallback.onSuccess(successfulMembers, extraData);
                    } catch (Exception e) {
                        LogUtils.errorWithThrowable(logTag, "addGroupMemberInner onSuccess: exception", e);
                    }
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                AddGroupMembersResp resp = null;
                try {
                    resp = AddGroupMembersResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(logTag, "addGroupMemberInner parseFromPB: exception", e);
                }
                return resp;
            }
        });
    }

    /**
     * 下载群成员头像
     */
    public  void downloadMemberPhoto(IMTeamMember imTeamMember, String saveDir, String fileId, String fileKey,
                                     String decryptSavePath, String decryptKey, Object extraData) {
        // Without a decrypt path and key there is nothing to download into. The member's new photo
        // path is cleared and the call ends.
        if (TextUtils.isEmpty(decryptSavePath) || TextUtils.isEmpty(decryptKey)) {
            LogUtils.error(logTag,
                    "downloadMemberPhoto: TextUtils.isEmpty(fileCachePath) || TextUtils.isEmpty(fileDecryptCachePath)");
            imTeamMember.setNewPhotoFilePath(currentUserId,  null);
            return;
        }

        // The file key arrives Base64 text without line wrapping and is decoded to raw bytes for
        // the download. On success both the new photo path and the photo path are set to the saved
        // file.
        FileTranslateHelper.downloadWithKey(saveDir, Base64.decode(fileKey, Base64.NO_WRAP), decryptKey,
                new MemberPhotoDownloadCallback(imTeamMember, extraData) {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        if (task != null && task.getSavePath() != null) {
                            teamMember.setNewPhotoFilePath(currentUserId, new String(task.getSavePath()));
                            teamMember.setPhotoFilePath(new String(task.getSavePath()));
                        }
                    }

                    @Override
                    public void onFail(DownloadTask task, int status, String errorMsg) {
                        GroupLogUtil.logError(logTag, "downloadMemberPhoto error " + errorMsg);
                    }

                    @Override
                    public void onProgress(DownloadTask task, long bytes, long totalBytes, long speed) {
                    }
                });
    }

    /**
     * 增加群主/群管
     *
     * @param imTeamMemberList
     */
    private  void addAdminMembers(List<IMTeamMember> imTeamMemberList, String creator) {
        // Thin wrappers over dataAction. They keep all database access in one object.
        dataAction.addGroupAdmins(imTeamMemberList, creator);
    }

    private void removeAdminMembers(List<IMTeamMember> imTeamMemberList, String creator) {
        dataAction.removeGroupAdmins(imTeamMemberList, creator);
    }

    private void insertTeamToDb(IMTeam imTeam) {
        dataAction.addGroup(imTeam);
    }

    private void deleteMembers(List<IMTeamMember> imTeamMemberList, boolean flag) {
        dataAction.removeGroupMembers(imTeamMemberList, flag);
    }

    private void saveMembers(List<IMTeamMember> imTeamMemberList, IMTeam imTeam, boolean flag) {
        dataAction.addGroupMembers(imTeamMemberList, imTeam, flag);
    }

    private IMTeam removeGroupFromCache(Long groupId) {
        if (groupId == null) {
            return null;
        }
        return groupCache.remove(groupId);
    }

    private void updateMembersToDb(List<IMTeamMember> addedMembers, List<IMTeamMember> updatedMembers,
                                   List<IMTeamMember> deletedMembers, long offset, int groupId, boolean saveToDb) {
        dataAction.addUpdateRemoveGroupMembers(addedMembers, updatedMembers, deletedMembers, offset, groupId, saveToDb);
    }

    private void updateTeamInDb(IMTeam imTeam) {
        dataAction.updateGroup(imTeam);
    }

    private void saveMemberPhoto(long memberId, String photoFileId, String decryptKey, String photoFileType,
                                 String photoFilePath, HeadPhoto highPhoto) {
        // Writes only for a positive member id with a non-empty file id. The change is applied in
        // every group that contains the member.
        if (memberId > 0L && !TextUtils.isEmpty(photoFileId)) {
            dataAction.updateUserPhotoInAllGroups(memberId, photoFileId, decryptKey, photoFileType, photoFilePath, highPhoto);
        }
    }

    private void saveGroups(long offset, List<IMTeam> imTeams, List<Integer> deletedGroupIds, GroupManager.LocalGroupListCallback callback) {
        // Stores the new list offset together with changed and deleted groups, so a later sync can
        // resume from it.
        dataAction.updateMyGroups(offset, imTeams, deletedGroupIds, callback);
    }

    /**
     * 创建群组
     *
     * @param teamName
     * @param imTeamMemberList
     * @param photo
     * @param photoSet
     * @param isSilent
     * @param creator
     * @param isSuper
     * @param keyBundles
     * @param deviceMessageList
     * @param isAnonymous
     * @param privacy      是否部分成员可见
     * @param listener
     */
    public  void createGroup(String teamName, List<IMTeamMember> imTeamMemberList, Photo photo, PhotoSet photoSet, boolean isSilent, String creator, int isSuper, ReservedKeyBundles keyBundles, List<DeviceMessage> deviceMessageList, boolean isAnonymous,
                                  boolean privacy, GroupInviteToken inviteInfo, List<IMTeamMember> coGroupMemberList, List<Integer> sourceGroupIds, boolean isSupportTopic, long dismissAt, DialogMessageLimit.Builder messageLimit, GroupManager.CreateGroupCallback listener) {
        Resources res = BaseApplication.getInstance().getResources();
        // The name is required. All rejections here call the listener with the generic data error
        // and a null second argument.
        if (TextUtils.isEmpty(teamName)) {
            LogUtils.error(logTag, "createGroup: error TextUtils.isEmpty(name)");
            if (listener != null)
                listener.onError(res.getString(R.string.group_data_error), null);
            return;
        }

        List<Integer> memberIds = new ArrayList<>();
        // Anonymous groups must come with key bundles and device messages, and send no member ids.
        // Other groups need at least one member, and null entries are skipped when collecting ids.
        if (isAnonymous) {
            if (deviceMessageList == null || keyBundles == null) {
                LogUtils.error(logTag, "createGroup: error deviceMessageList == null || keyBundles == null");
                if (listener != null)
                    listener.onError(res.getString(R.string.group_data_error), null);
                return;
            }
        } else {
            if (imTeamMemberList == null || imTeamMemberList.size() <= 0) {
                LogUtils.error(logTag, "createGroup: error addMembers == null || addMembers.size() <= 0");
                if (listener != null)
                    listener.onError(res.getString(R.string.group_data_error), null);
                return;
            }
            for (IMTeamMember item : imTeamMemberList) {
                if (item == null) continue;
                memberIds.add((int) item.getUid());
            }
        }
        // Only isSuper == 1 creates a super group. Every other value gives false.
        boolean _isSuperGroup = isSuper == 1;

        // Protobuf builders throw on null messages, so missing photos are replaced with empty
        // default instances.
        if (photo == null) photo = Photo.newBuilder().build();
        if (photoSet == null) photoSet = PhotoSet.newBuilder().build();

        CreateGroupReq.Builder CreateGroupReqBuilder = CreateGroupReq.newBuilder()
                .setName(teamName).setPhoto(photo).setPhotoSet(photoSet)
                .addAllMembers(memberIds)
                .setIsSuper(_isSuperGroup)
                .setAnonymous(isAnonymous)
                .setPartialAnonymous(privacy)
                .setSupportTopic(isSupportTopic)
                .setDismissAt(dismissAt)
                .setMessageLimit(messageLimit);

        if (inviteInfo != null) {
            CreateGroupReqBuilder.setInviteToken(inviteInfo);
        }

        // Key material is attached only for anonymous groups. It was already checked for null
        // above.
        if (isAnonymous) {
            CreateGroupReqBuilder.setReservedKeyBundles(keyBundles);
            CreateGroupReqBuilder.addAllDeviceMessages(deviceMessageList);
        }
        if (sourceGroupIds != null) {
            CreateGroupReqBuilder.addAllSourceGroups(sourceGroupIds);
        }
        ReqManager.getInstance(currentUserId).createGroup(CreateGroupReqBuilder.build(), new TcpReqObserver(isSilent) {
            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                // Blocked-by-all-members errors get their own creation tip instead of the generic
                // error text.
                if (errorCode == im.Error.ALL_MEMBERS_BLOCKED.getNumber()) {
                    errorMsg = MyApplication.getInstance().getString(R.string.create_group_tip);
                }
                LogUtils.error(logTag, "createGroup error " + (int) pkt.getCmd() + " " + errorMsg);

                GroupLimitExceededErrorData groupLimitExceededErrorData = null;
                // For this code, the packet content is parsed into GroupLimitExceededErrorData and
                // passed to the listener as its second argument. A parse failure leaves it null.
                if (errorCode == 9304) {
                    try {
                        groupLimitExceededErrorData = GroupLimitExceededErrorData.parseFrom(pkt.getContent());
                    } catch (Exception e) {
                        LogUtils.error(logTag, "createGroup error GroupLimitExceededErrorData.parseFrom exception: " + e.getMessage());
                    }
                }
                if (listener != null)
                    listener.onError(errorMsg, groupLimitExceededErrorData);
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "createGroup onException error " + errorMsg);
                if (listener != null)
                    listener.onError( MyApplication.getInstance().getString(R.string.net_err), null);
            }

            @Override
            public void onSuccess(Object object) {
                CreateGroupResp resp = (CreateGroupResp) object;
                // A usable response must carry both the dialog and the group. Anonymous groups
                // also need the self member and the self identity.
                if (resp == null || !resp.hasDialog() || !resp.hasGroup()) {
                    if (listener != null) {
                        try {
                            LogUtils.error(logTag, "createGroup onSuccess: error resp == null || !resp.hasDialog() || !resp.hasGroup()");
                            listener.onError(BaseApplication.getInstance().getString(R.string.group_data_error), null);
                        } catch (Exception e) {
                            LogUtils.error(logTag, "onSuccess: listenerCallback exception " + e.getMessage());
                        }
                    }
                    return;
                }

                CreateGroupResp _resp = resp;
                if (resp.getGroup().getAnonymous()&&(!resp.hasSelf()||!resp.hasSelfIdentity())){
                    if (listener != null) {
                        try {
                            LogUtils.error(logTag, "createGroup onSuccess: error resp.getGroup().getAnonymous() && (!resp.hasSelf() || !resp.hasSelfIdentity())");
                            listener.onError(BaseApplication.getInstance().getString(R.string.group_data_error), null);
                        } catch (Exception e) {
                            LogUtils.error(logTag, "onSuccess: listenerCallback 2 exception " + e.getMessage());
                        }
                    }
                    return;
                }
                Set<Integer> failedIds = new HashSet<>();

                // Members the server could not add. They are left out of the local member map
                // below.
                if (resp.getFailedMembersList() != null) {
                    for (Integer memberId : resp.getFailedMembersList()) {
                        failedIds.add(memberId.intValue());
                    }
                }

                final Group group = resp.getGroup();
                // The empty team goes into the cache before it is filled. If a team with this id
                // is already cached, putGroupToCache merges into that one, and the object filled
                // below is not the cached instance.
                IMTeam imTeam = new IMTeam();
                putGroupToCache((long) group.getGroupId(), imTeam);

                TeamUtils.fillTeamFromGroup(currentUserId,group, imTeam);
                int groupIdTmp = group.getGroupId();

                // When source groups were given, members come from the server. The listener is
                // called from that fetch, and even a fetch error calls onSuccess with the team as
                // it stands.
                if (sourceGroupIds != null && !sourceGroupIds.isEmpty()){
                    fetchMemberList(
                            imTeam, groupIdTmp, isSilent,
                            imTeam.getMemberOffsets(), imTeam.getMemberUpdateTime(),false,
                            Arrays.asList(new GroupManager.GroupInfoCallback() {
                                @Override
                                public void onGroupInfoGetSuccess(IMTeam team, Object extra) {
                                    if (listener != null) {
                                        try {
                                            listener.onSuccess(team, _resp);
                                        } catch (Exception e) {
                                            LogUtils.error(logTag, "onSuccess: getMemberListFromTcp 1 error exception " + e.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onGroupInfoGetError(String errorMsg) {
                                    if (listener != null) {
                                        try {
                                            listener.onSuccess(imTeam,_resp);
                                        } catch (Exception e) {
                                            LogUtils.error(logTag, "onSuccess: getMemberListFromTcp error 2 exception " + e.getMessage());
                                        }
                                    }
                                }
                            }));
                } else if (imTeamMemberList!=null || coGroupMemberList!=null){
                    // Otherwise members come from the local lists. Each accepted member gets this
                    // group's id as tid before entering the map.
                    List<IMTeamMember> totalMembers = new ArrayList<>();
                    if (imTeamMemberList != null) totalMembers.addAll(imTeamMemberList);
                    if (coGroupMemberList != null) totalMembers.addAll(coGroupMemberList);
                    //防止本地写入 非群真实成员
                    Map<Long, IMTeamMember> memberMap = new ConcurrentHashMap<>();
                    for (IMTeamMember imTeamMember : totalMembers) {
                        if (failedIds.contains((int) imTeamMember.getUid())) {
                            continue;
                        }
                        imTeamMember.setTid(groupIdTmp);
                        memberMap.put(imTeamMember.getUid(), imTeamMember);
                    }
                    if (imTeam.getMembers() != null) {
                        imTeam.getMembers().putAll(memberMap);
                    } else {
                        imTeam.setMembers(memberMap);
                    }
                }

                // The dialog list learns the new group's name and type, then the team is inserted
                // in the database.
                GroupPermissionManager.getInstance().updateGroupInfoToDialog(currentUserId,Arrays.asList(new GroupInfoItem(groupIdTmp,imTeam.getName(),imTeam.isAnonymous(),imTeam.getGroupType())));
                insertTeamToDb(imTeam);

                // Only in the local-members case does the listener fire here. The source-group
                // case already fires from the fetch callback above.
                if (sourceGroupIds == null || sourceGroupIds.isEmpty()){
                    if (listener != null) {
                        try {
                            listener.onSuccess(imTeam, _resp);
                        } catch (Exception e) {
                            LogUtils.error(logTag, "onSuccess: onAddGroupSuccess error exception " + e.getMessage());
                        }
                    }
                }

            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                CreateGroupResp resp = null;
                try {
                    resp = CreateGroupResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(logTag, "createGroup parseFromPB: exception", e);
                }
                return resp;
            }
        });
    }

    protected IMTeam getCachedGroupById(Long groupId) {
        if (groupId == null) {
            return null;
        }
        return groupCache.get(groupId);
    }

    protected IMTeam getCachedGroupById(long groupId) {
        // Boxes the id and delegates, so both overloads share the null check and the Long-keyed
        // lookup.
        return getCachedGroupById(Long.valueOf(groupId));
    }


    /**
     * 获得群头像本地存储路径, 并不确保已经下载到本地, 为空串说明缓存目录不可用
     *
     * @param fileId
     *         头像文件id
     *
     * @return 群头像本地存储路径文件名
     */
    public  String getGroupPhotoPath(long groupId, String fileId) {
        // The directory is created on first use. When it cannot be created the method returns an
        // empty string, not null.
        ensurePhotoCacheDir();
        if (photoCacheRootPath != null) {
            // For group 12 and file "abc" the file name is "12-abc". It is appended to the root
            // path as is, with no separator added.
            String fileName = String.format("%d-%s", Long.valueOf(groupId), fileId);
            return photoCacheRootPath + fileName;
        }
        return "";
    }

    /**
     * 获取默认头像文件路径，不存在时由默认头像资源生成
     */
    public String getDefaultPhotoPath() {
        ensurePhotoCacheDir();
        if (!TextUtils.isEmpty(photoCacheRootPath)) {
            // The file is created once and reused. A file that already exists is returned without
            // being decoded again.
            File file = new File(photoCacheRootPath + "/default_photo.dec");
            if (!file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(),
                        R.drawable.im_avatar_default);
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    // Written as PNG, which is lossless, so the quality value of 100 has no
                    // effect. try-with-resources closes the stream on both paths.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    LogUtils.errorWithThrowable(logTag, "getDefaultPhotoPath exception", e);
                    return null;
                }
            }
            return file.getAbsolutePath();
        }
        return null;
    }

    private void ensurePhotoCacheDir() {
        try {
            if (photoCacheRootPath == null) {
                // Not synchronized. The volatile field makes a finished path visible to other
                // threads.
                photoCacheRootPath = FilePathUtils.getOrCreateTypeDir(5, currentUserId);
                File file = new File(photoCacheRootPath);
                // Directory creation is tried when the path is missing or is not a directory. If
                // mkdirs fails, the path is reset so a later call tries again.
                if ((!file.exists() || !file.isDirectory()) && !file.mkdirs()) {
                    photoCacheRootPath = null;
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever value the field had reached. Callers check for null or
            // empty themselves.
            LogUtils.error(logTag, "initHeaderPhotoCacheRootPathIfNull: error exception " + e.getMessage());
        }
    }

    /***
     * 根据member id获取成员
     *
     * @param memberId
     * @return
     */
    public  IMTeamMember getMember(long memberId) {
        return findMember(memberId, false);
    }

    /***
     * 根据member id获取成员
     *
     * @param memberId
     * @param nameOnly true要求IMTeamMember.getTeamNick()为空
     * @return
     */
    public  IMTeamMember findMember(long memberId, boolean nameOnly) {
        // Lookup order: the LRU cache, then a scan of every cached group. The first match in
        // ConcurrentHashMap iteration order wins, and that order is unspecified.
        IMTeamMember member = null;

        synchronized (memberCache) {
            member = memberCache.get(memberId);
        }
        // A cache hit is returned as is. nameOnly is not checked on this path.
        if (member != null) {
            return member;
        }

        for (Map.Entry<Long, IMTeam> entry : groupCache.entrySet()) {
            IMTeam imTeam = entry.getValue();
            Long groupId = entry.getKey();
            if (imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().size() <= 0) {
                continue;
            }
            IMTeamMember imTeamMember = imTeam.getMembers().get(memberId);
            // With nameOnly, only members without a team nickname qualify. A member with a
            // nickname is skipped in favour of the same id in another group.
            if (imTeamMember != null && (!nameOnly || TextUtils.isEmpty(imTeamMember.getTeamNick()))) {
                member = imTeamMember;
                break;
            }
        }

        synchronized (memberCache) {
            if (memberCache.get(memberId) == null) {
                // 缓存满时移除最久未访问的成员
                if (memberCache.size() == 256) {
                    memberCache.remove(memberCache.entrySet().iterator().next().getKey());
                }
                // A miss is stored too, as null. It then takes a cache slot until eviction, and
                // the next call scans the groups again because get still returns null.
                memberCache.put(memberId, member);
            }
            return member;
        }
    }

    /***
     * 获取群成员从Tcp
     *
     * @param groupData
     * @param p
     */
    public  void refreshMemberList(IMTeam groupData, GroupManager.GroupInfoCallback p) {
        // A null group returns without calling the callback. The other two refusals report error
        // -1 with the common data error.
        if (groupData == null) {
            LogUtils.error(logTag, "getMemberListFromTcpFromOutSide: error groupData == null");
            return;
        }
        if (groupData.isUpdatingMemberList()) {
            LogUtils.warn(logTag, "getMemberListFromTcpFromOutSide: warning groupData.isUpdatingMemberList() no need to update");
            p.onGroupInfoGetError(-1, MyApplication.getInstance().getString(R.string.common_data_error));
            return;
        }
        if (groupData.getLeftTime() > 0) {
            //已离群
            LogUtils.error(logTag, "getMemberListFromTcpFromOutSide group is already leaved");
            p.onGroupInfoGetError(-1, MyApplication.getInstance().getString(R.string.common_data_error));
            return;
        }

        List<GroupManager.GroupInfoCallback> listeners = new ArrayList<>();
        listeners.add(p);

        // Starts from the group's stored member offset, uses the update time that is still waiting
        // to be saved, and writes results to the database.
        fetchMemberList(groupData, Long.parseLong(groupData.getId()), false,
                groupData.getMemberOffsets(), groupData.getMemberUpdateTimeWaitToDB(), true, listeners);
    }

    public void getMyAllGroupsFromLocal(GroupManager.GroupListCallback p) {
        // Before the database load is done, the request goes to the database action, which calls
        // the callback. After it is done, the answer comes from memory.
        if (!dataAction.isGroupsLoaded()) {
            getMyAllGroupsFromDB(p);
        } else if (p != null) {
            // The filter predicate returns true for null and invalid teams. With a null callback
            // nothing happens on this branch.
            p.onSuccess(TeamUtils.filterValues(groupCache, new TeamUtils.ValueFilter<IMTeam>() {
                @Override
                public boolean matches(IMTeam value) {
                    return value == null || TeamUtils.isTeamInvalid(value);
                }
            }));
        }
    }

    private void getMyAllGroupsFromDB(GroupManager.GroupListCallback p) {
        dataAction.doGetMyAllGroupsFromDb(p);
    }

    private List<IMTeam> getMyAllGroups() {
        // Returns null for an empty cache. Callers such as findGroupsContaining use that to tell
        // "no data" from "no match".
        if (groupCache.size() <= 0) {
            return null;
        }
        List<IMTeam> groups = new ArrayList<>(groupCache.size());
        for (Map.Entry<Long, IMTeam> entry : groupCache.entrySet()) {
            if (TeamUtils.isTeamInvalid(entry.getValue())) {
                continue;
            }
            groups.add(entry.getValue());
        }
        return groups;
    }

    /**
     * 在内存中查找包含该用户的群组
     */
    private List<IMTeam> findGroupsContaining(long userId) {
        // Returns null only when there are no valid cached groups. With groups but no match it
        // returns an empty list, which getSameGroups passes on as a success.
        List<IMTeam> allGroups = getMyAllGroups();
        if (allGroups != null && allGroups.size() != 0) {
            List<IMTeam> result = new ArrayList<>();
            for (IMTeam imTeam : allGroups) {
                if (imTeam != null && !TeamUtils.isTeamInvalid(imTeam) && imTeam.getMembers() != null
                        && imTeam.getMembers().size() > 0) {
                    for (Map.Entry<Long, IMTeamMember> entry : imTeam.getMembers().entrySet()) {
                        // The key is compared with equals against the boxed userId. This matches
                        // the member map's in-group ids, not real user ids.
                        if (entry.getKey().equals(userId)) {
                            result.add(imTeam);
                            break;
                        }
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 获取共同群
     *
     * @param userID
     * @param isSilent
     * @param p
     */
    public  void getSameGroups(@NonNull String userID, boolean isSilent, @NonNull GroupManager.GroupsResultCallback p) {
        // The id must be numeric. Integer.valueOf throws NumberFormatException before any request
        // is sent.
        int _userId = Integer.valueOf(userID);
        ReqManager.getInstance(currentUserId).listCommonGroups(Integer.valueOf(userID), new TcpReqObserver(isSilent) {
            @Override
            public void onSuccess(Object object) {
                List<IMTeam> imTeamList = (List<IMTeam>) object;
                if (imTeamList == null) {
                    if (p != null)
                        p.onError(BaseApplication.getInstance().getString(R.string.group_data_error));
                } else {
                    if (p != null)
                        p.onSuccess(imTeamList);
                }
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = (int) pkt.getCmd() + " " + TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "getSameGroups error " + errorMsg);
                if (p != null) {
                    // When the server fails, groups in memory that contain the user are offered
                    // instead. An error is reported only when the cache is empty.
                    List<IMTeam> allGroups = findGroupsContaining(_userId);
                    if (allGroups != null) {
                        p.onSuccess(allGroups);
                    } else {
                        p.onError(errorMsg);
                    }
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "getSameGroups onException error " + errorMsg);
                if (p != null) {
                    List<IMTeam> allGroups = findGroupsContaining(_userId);
                    if (allGroups != null) {
                        p.onSuccess(allGroups);
                    } else {
                        errorMsg = TeamUtils.getErrorMessageForThrowable(null, throwable);
                        p.onError(errorMsg);
                    }
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                ListCommonGroupsResp listCommonGroupsResp = null;
                try {
                    listCommonGroupsResp = ListCommonGroupsResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(logTag, "getSameGroups parseFromPB: exception", e);
                }
                // The IMTeam list is built while parsing, so onSuccess receives ready-made teams.
                // If parsing fails, the local search result is returned instead.
                if (listCommonGroupsResp != null && listCommonGroupsResp.getGroupsList() != null) {
                    List<Group> imTeamPBList = listCommonGroupsResp.getGroupsList();
                    List<IMTeam> imTeamList = new ArrayList<>();
                    for (Group group : imTeamPBList) {
                        IMTeam imTeam = getCachedGroupById((long)group.getGroupId());
                        //查找或新增对象
                        boolean isNewTeam = (imTeam == null);
                        if (isNewTeam) {
                            imTeam = new IMTeam();
                        }
                        // A group the server no longer marks suspicious has its scam-warning
                        // record removed for its dialog.
                        if (!isNewTeam && imTeam.isSuspicious() && !group.getSuspicious()) {
                            ScamWarnedDialogStore.removeScamWarnedDialog(currentUserId, TeamUtils.buildGroupDialogId(group.getGroupId()));
                        }
                        TeamUtils.fillTeamFromGroup(currentUserId,group, imTeam);

                        // New teams enter the cache only after they are filled, so no empty
                        // placeholder is ever visible here.
                        if (isNewTeam) {
                            putGroupToCache((long) group.getGroupId(), imTeam);
                        }
                        // A locally stored group remark, when present, replaces the remark taken
                        // from the server data.
                        String remarkTmp = GroupPermissionManager.getInstance().getGroupRemark(currentUserId, group.getGroupId());
                        if (remarkTmp != null) {
                            imTeam.setRemark(remarkTmp);
                        }

                        imTeamList.add(imTeam);
                    }
                    return imTeamList;
                }
                return findGroupsContaining(_userId);
            }
        });
    }


    public IMTeam getGroup(long groupId) {
        return getGroupInternal(groupId, false);
    }

    /**
     * 获取群组对象
     *
     * @param groupId
     * @param memoryOnly true 时只查内存，不从 DB 加载
     * @return
     */
    public  IMTeam getGroupInternal(long groupId, boolean memoryOnly) {
        // Same id check as the other entry points. In release builds an invalid id simply gives
        // null.
        if (!TeamUtils.isPositiveId((int)groupId)) {
            LogUtils.error(logTag, "getGroup invalid groupId, groupId: " + groupId + ", stack:\n" + GroupLogUtil.getStackTrace());
            if (AppConfig.DEBUG) {
                throw new IllegalArgumentException("invalid groupId: " + groupId);
            }
            return null;
        }
        IMTeam imTeam = getCachedGroupById(groupId);
        // The database is queried only when memory lacks the team or its member map and the
        // database load has not finished.
        if (!memoryOnly && (imTeam == null || imTeam.getMembers() == null) && !dataAction.isGroupsLoaded()) {
            try {
                IMTeam dbTeam = dataAction.getGroupInfoSync(groupId,imTeam);
                if (dbTeam == null) {
                    // Nothing in the database: the cached team gets an empty member map, so later
                    // calls no longer see null members and skip the database.
                    if (imTeam != null && imTeam.getMembers() == null) {
                        imTeam.setMembers(new ConcurrentHashMap<Long, IMTeamMember>());
                    }
                    return imTeam;
                }
                imTeam = dbTeam;
                putGroupToCache(groupId, imTeam);
                return imTeam;
            } catch (Exception e) {
                // Database errors are logged and the cached value, possibly null, is returned.
                LogUtils.error(logTag, "getGroup error exception " + e.getMessage());
            }
        }
        return imTeam;
    }

    protected void putGroupToCache(Long groupId, IMTeam imTeam) {
        if (groupId != null && imTeam != null) {
            // Id -1 is rejected with a stack trace.
            if (groupId.longValue() == -1L) {
                LogUtils.error(logTag, "putGroupsMapDataThreadSafe groupId == -1L, stack:\n" + GroupLogUtil.getStackTrace());
                return;
            }
            IMTeam cached = groupCache.get(groupId);
            // An existing entry absorbs the new data through mergeTeam instead of being replaced,
            // so references other code holds stay valid.
            if (cached != null) {
                TeamUtils.mergeTeam(cached, imTeam);
                return;
            }
            groupCache.put(groupId, imTeam);
        }
    }

    /**
     * 批量放入缓存，仅缓存未退群且成员数大于 0 的群组
     */
    protected void putAllGroupsToCache(Map<Long, IMTeam> groups) {
        if (groups != null && groups.size() > 0) {
            boolean hasDirtyData = false;
            for (Map.Entry<Long, IMTeam> entry : groups.entrySet()) {
                // Only groups not left and with a positive member count are stored, and they
                // replace any cached entry without merging.
                if (entry.getValue() != null && entry.getValue().getLeftTime() == 0L
                        && entry.getValue().getMemberCount() > 0) {
                    groupCache.put(entry.getKey(), entry.getValue());
                    continue;
                }
                // Left groups and groups with a nonzero, non-positive count are skipped quietly.
                // Null values and groups with left time 0 and count 0 count as dirty. Example:
                // (left 0, count 5) is stored, (left 123, count 5) is skipped, (left 0, count 0)
                // is logged as dirty.
                if (entry.getValue() != null
                        && (entry.getValue().getLeftTime() != 0L || entry.getValue().getMemberCount() != 0)) {
                    continue;
                }
                hasDirtyData = true;
            }
            if (hasDirtyData) {
                LogUtils.warn(logTag, "putAllGroupsMapDataThreadSafe: hasDirtyData stack:\n" + GroupLogUtil.getStackTrace());
            }
        }
    }

    /**
     * 更新群头像
     *
     * @param oriFilePath
     *         图片选择器选择图片后得到的原始图片本地路径
     * @param groupId
     * @param uiCallback
     */
    public  void updateGroupPhoto(final long groupId, String oriFilePath, final GroupManager.PhotoUpdateCallback uiCallback) {
        // The upload step produces a high-resolution and a low-resolution copy. Both are wrapped
        // below, and the low-resolution one becomes the group's main photo.
        new PhotoUploadTask(currentUserId, oriFilePath, false, false, new PhotoUploadTask.UploadCallback() {
            @Override
            public void onFail2(String errMsg) {
                LogUtils.error(logTag, "updateGroupPhoto onUploadFileErrorSwitch: error " + errMsg);
                if (uiCallback != null) {
                    try {
                        uiCallback.onError(errMsg);
                    } catch (Exception e) {
                        LogUtils.error(logTag, "updateGroupPhoto onError: exception");
                    }
                }
            }

            @Override
            public void onSuccess9(DownloadTask highData, DownloadTask lowData, String sourcePath, String highSavePath) {
                // Both copies are required. Missing either one ends the call with the group data
                // error.
                if (highData == null || lowData == null) {
                    LogUtils.error(logTag,
                            "updateGroupPhoto onSuccess: error updateGroupPhoto highData == null || lowData == null");
                    if (uiCallback != null)
                        uiCallback.onError(BaseApplication.getInstance().getString(R.string.group_data_error));
                    return;
                }
                // Each Photo carries the raw encryption key copied from its upload task, plus its
                // file id.
                Photo lowResPhoto = Photo.newBuilder().setKey(ByteString.copyFrom(lowData.getKey())).setType("5").setFileId(lowData.getFileId()).build();
                Photo highResPhoto = Photo.newBuilder().setKey(ByteString.copyFrom(highData.getKey())).setType("5").setFileId(highData.getFileId()).build();
                PhotoSet photoSet = PhotoSet.newBuilder().setLoRes(lowResPhoto).setHiRes(highResPhoto).build();
                updateGroupPhotoInner(groupId, highSavePath, false, lowResPhoto, photoSet, uiCallback);
            }

        }).upload();
    }

    private void updateGroupPhotoInner(long groupId, String photoFilePath, boolean isSilent, Photo photo,
                                       PhotoSet photoSet, GroupManager.PhotoUpdateCallback uiCallback) {
        ReqManager.getInstance(currentUserId).updateGroupPhoto((int) groupId, photo, photoSet, new TcpReqObserver(isSilent) {
            @Override
            public void onSuccess(Object object) {
                // Local state changes only after the server accepts the photo. If the group is not
                // found, the callback still gets onSuccess, with null.
                IMTeam imTeam = getGroup(groupId);
                if (imTeam != null) {
                    imTeam.setPhotoFileId(photo.getFileId());
                    imTeam.setPhotoFileType(photo.getType());
                    // Keys are kept as Base64 text without line wrapping. The new photo path is
                    // cleared and the given file becomes the photo path.
                    imTeam.setPhotoFileDecryptKey(Base64.encodeToString(photo.getKey().toByteArray(), Base64.NO_WRAP));
                    imTeam.setNewPhotoFilePath(null);
                    imTeam.setPhotoFilePath(photoFilePath);
                    // The recent-head bitmap is updated only when the local path contains the new
                    // file id, so an unrelated file is never shown as this group's head image.
                    if (!TextUtils.isEmpty(photoFilePath) && photoFilePath.contains(photo.getFileId())) {
                        HeadImageManager.getInstance().putGroupRecentHeadBitmap(currentUserId, (int) groupId, null, photoFilePath);
                    }
                    if (imTeam.getHighPhoto() == null) {
                        imTeam.setHighPhoto(new HeadPhoto());
                    }
                    // The high-resolution entry comes from the PhotoSet when it has one. Otherwise
                    // it copies the main photo's id, type and key.
                    if (photoSet != null && photoSet.hasHiRes()) {
                        imTeam.getHighPhoto().setPhotoFileId(photoSet.getHiRes().getFileId());
                        imTeam.getHighPhoto().setPhotoFileType(photoSet.getHiRes().getType());
                        imTeam.getHighPhoto().setPhotoFileDecryptKey(
                                Base64.encodeToString(photoSet.getHiRes().getKey().toByteArray(), Base64.NO_WRAP));
                    } else {
                        imTeam.getHighPhoto().setPhotoFileId(photo.getFileId());
                        imTeam.getHighPhoto().setPhotoFileType(photo.getType());
                        imTeam.getHighPhoto().setPhotoFileDecryptKey(imTeam.getPhotoFileDecryptKey());
                    }
                    updateTeamInDb(imTeam);
                }
                if (uiCallback != null) {
                    try {
                        uiCallback.onSuccess(imTeam);
                    } catch (Exception e) {
                        LogUtils.errorWithThrowable(logTag, "updateGroupPhoto onSuccess: exception", e);
                    }
                }
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "updateGroupPhoto error " + (int) pkt.getCmd() + " " + errorMsg);
                if (uiCallback != null) {
                    uiCallback.onError(errorMsg);
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "updateGroupPhoto onException error " + errorMsg);
                if (uiCallback != null) {
                    uiCallback.onError(TeamUtils.getErrorMessageForThrowable(null, throwable));
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                // The response body is not used, so no parsing is done.
                return null;
            }
        });
    }


    /**
     * 变更群名称
     * @param groupId
     * @param newName
     * @param isSilent
     * @param extraData
     * @param p
     */
    public  void updateGroupName(final long groupId, final String newName, boolean isSilent, final Object extraData, final GroupManager.NameUpdateCallback p) {
        ReqManager.getInstance(currentUserId).updateGroup((int)groupId, newName, new TcpReqObserver(isSilent) {
            @Override
            public void onSuccess(Object object) {
                // The new name is applied in memory and saved only after the server accepts it.
                IMTeam imTeam = getGroup(groupId);
                if (imTeam != null) {
                    imTeam.setName(newName);
                    saveTeamToDb(imTeam,false);
                }
                if (p != null) {
                    try {
                        p.onSuccess(groupId, extraData);
                    } catch (Exception e) {
                        LogUtils.error(logTag, "updateGroupName onSuccess: onGroupEditNameSuccess error " +
                                e.getMessage());
                    }
                }
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "updateGroupName error " + (int) pkt.getCmd() + " " + errorMsg);
                if (p != null)
                    p.onError(errorMsg);
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "updateGroupName onException error " + errorMsg);
                if (p != null) {
                    errorMsg = TeamUtils.getErrorMessageForThrowable(null, throwable);
                    p.onError(errorMsg);
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                return null;
            }
        });
    }

    /**
     * 设置/取消群管
     *
     * @param groupId
     * @param memberId
     * @param memberType
     * @param isSet      true:设置群管 false:取消群管
     * @param isSilent
     * @param p
     */
    public  void setGroupAdmin(int groupId, int memberId, int memberType, boolean isSet, boolean isSilent, String signature, GroupManager.AdminCallback p) {
        // The request is sent as given. All local changes wait for onSuccess.
        ReqManager.getInstance(currentUserId).updateGroupAdmin(groupId, memberId, memberType, isSet, 20, new TcpReqObserver(isSilent) {
            @Override
            public void onSuccess(Object object) {
                IMTeam imTeam = getGroup(groupId);
                if (imTeam != null && imTeam.getMembers() != null && imTeam.getMembers().size() > 0) {
                    IMTeamMember imTeamMember = null;

                    Map<Long, IMTeamMember> map = imTeam.getMembers();
                    // In anonymous groups the map is keyed by in-group ids, so the target is found
                    // by comparing realUserId with memberId over all members.
                    if (imTeam.isAnonymous()){
                        for (IMTeamMember item : map.values()) {
                            if (item.getRealUserId()==memberId){
                                imTeamMember = item;
                                break;
                            }
                        }
                    }else{
                        imTeamMember = map.get((long) memberId);
                    }


                    if (imTeamMember != null) {
                        // Setting pairs STATE_TWO with Manager. Clearing pairs STATE_ONE with
                        // Normal. The change is persisted through the admin add or remove call,
                        // with signature passed as the creator argument.
                        if (isSet) {
                            imTeamMember.setMemberType(GroupManager.STATE_TWO);
                            imTeamMember.setType(TeamMemberType.Manager);
                            addAdminMembers(Arrays.asList(imTeamMember), signature);
                        } else {
                            imTeamMember.setMemberType(GroupManager.STATE_ONE);
                            imTeamMember.setType(TeamMemberType.Normal);
                            removeAdminMembers(Arrays.asList(imTeamMember), signature);
                        }
                    }
                    if (p != null) {
                        try {
                            p.onSuccess(groupId, null);
                        } catch (Exception e) {
                            LogUtils.error(logTag, "setGroupAdmin onSuccess: onGroupAdminsSetSuccess error 2 " +
                                    e.getMessage());
                        }
                    }
                } else {
                    // The callback reports success even when the group or its members are not in
                    // memory, because the server already accepted the change.
                    if (p != null) {
                        try {
                            p.onSuccess(groupId, null);
                        } catch (Exception e) {
                            LogUtils.error(logTag, "setGroupAdmin onSuccess: onGroupAdminsSetSuccess error " +
                                    e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = (int) pkt.getCmd() + " " + TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "setGroupAdmin error " + errorMsg);
                if (p != null)
                    p.onError(errorMsg);
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "setGroupAdmin onException error " + errorMsg);
                if (p != null) {
                    errorMsg = TeamUtils.getErrorMessageForThrowable(null, throwable);
                    p.onError(errorMsg);
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                return null;
            }
        });
    }


    /**
     * 设置/取消全员管理员
     * @param groupId
     * @param isAdmin
     * @param extraData
     * @param p
     */
    public  void updateGroupAllIsAdmin(boolean isSilent, long groupId , boolean isAdmin, Object extraData, GroupManager.AdminCallback p) {
        ReqManager.getInstance(currentUserId).updateGroupAllIsAdmin((int)groupId ,isAdmin, new TcpReqObserver(isSilent) {
            @Override
            public void onSuccess(Object object) {
                IMTeam imTeam = getGroup(groupId);
                if (imTeam != null) {
                    // After saving, a GROUP-PUSH-UPDATE-ADMIN event with the dialog id and new
                    // flag tells other screens about the change.
                    imTeam.setAllIsAdmin(isAdmin);
                    saveTeamToDb(imTeam,false);

                    GroupPushBean pushBean = new GroupPushBean();
                    pushBean.setDialogId(TeamUtils.buildGroupDialogId((int)groupId));
                    pushBean.setGroupId(groupId);
                    pushBean.setAllIsAdmin(imTeam.isAllIsAdmin());
                    AppEventPoster.postNamedEvent(currentUserId, "GROUP-PUSH-UPDATE-ADMIN", pushBean);
                }
                if (p != null) {
                    try {
                        p.onSuccess(groupId, extraData);
                    } catch (Exception e) {
                        LogUtils.error(logTag, "updateGroupAllIsAdmin onSuccess: onGroupAdminsSetSuccess error " +
                                e.getMessage());
                    }
                }
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "updateGroupAllIsAdmin error " + (int) pkt.getCmd() + " " + errorMsg);
                if (p != null)
                    p.onError(errorMsg);
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "updateGroupAllIsAdmin onException error " + errorMsg);
                if (p != null) {
                    errorMsg = TeamUtils.getErrorMessageForThrowable(null, throwable);
                    p.onError(errorMsg);
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                return null;
            }
        });
    }

    /**
     * 距离上次刷新超过 15 秒（或本地没有成员）且网络可用时重新拉取群信息
     */
    public void refreshGroupIfStale(long groupId) {
        synchronized (groupRefreshTimes) {
            long now = System.currentTimeMillis();
            Long lastRefreshTime = groupRefreshTimes.get(groupId);
            IMTeam imTeam = getCachedGroupById(groupId);
            // Fresh means refreshed less than 15000 ms ago with members in memory. Refreshed 10 s
            // ago with members: skipped. Refreshed 10 s ago with no member map: refreshed again.
            boolean recentlyRefreshed = lastRefreshTime != null && now - lastRefreshTime.longValue() < 15000L
                    && imTeam != null && imTeam.getMembers() != null;
            if (!recentlyRefreshed && NetworkUtils.isConnected()) {
                // The time is recorded before the request, so repeated calls within 15 s are
                // throttled whatever the outcome.
                groupRefreshTimes.put(groupId, now);
                // The entry at the iterator head is the least recently accessed one, so this keeps
                // the map near 100 groups.
                if (groupRefreshTimes.size() > 100) {
                    groupRefreshTimes.remove(groupRefreshTimes.entrySet().iterator().next().getKey());
                }
                GroupPermissionManager.getInstance().refreshPermissions(currentUserId);
                // Group info and members are fetched, with the loading UI suppressed and members
                // written to the database. Only the stage return is used, to refresh the group's
                // online count.
                getGroupInfoFromTcp(groupId, null, true, false, true, Arrays.asList(new GroupManager.GroupInfoCallback() {
                    @Override
                    public void onGroupInfoGetError(String error) {
                    }

                    @Override
                    public void onGroupInfoGetSuccess(IMTeam team, Object extraData) {
                    }

                    @Override
                    public void onGroupInfoStageReturn(IMTeam team) {
                        GroupCacheManager.getInstance().updateGroupOnlineCount(currentUserId, (int) groupId, false);
                    }
                }));
            }
        }
    }

    /**
     * 从服务端获取群信息
     *
     * @param withMembers     是否同时拉取群成员
     * @param saveMembersToDb 拉取的成员是否写入 DB
     */
    public void getGroupInfoFromTcp(long groupId, Object extraData, boolean withMembers, boolean isSilent,
                                    boolean saveMembersToDb, List<GroupManager.GroupInfoCallback> callbacks) {
        // The same narrowing to int and id check as elsewhere, but every non-null listener is told
        // about the error.
        int intGroupId = (int) groupId;
        if (!TeamUtils.isPositiveId(intGroupId)) {
            LogUtils.error(logTag, "getGroupInfoFromTcp invalid groupId: " + groupId + ", stack:\n" + GroupLogUtil.getStackTrace());
            if (AppConfig.DEBUG) {
                throw new IllegalArgumentException("invalid groupId: " + groupId);
            }
            if (callbacks != null) {
                for (GroupManager.GroupInfoCallback listener : callbacks) {
                    if (listener != null) {
                        listener.onGroupInfoGetError(MyApplication.getInstance().getString(R.string.common_data_error));
                    }
                }
            }
            return;
        }
        ReqManager.getInstance(currentUserId).getGroup(intGroupId, new TcpReqObserver(isSilent) {
            // Used only after a request exception. The current user is marked ONLINE, and other
            // members take their friend last-seen value unless it is missing or UNRECOGNIZED.
            private void refreshLocalLastSeen(IMTeam imTeam) {
                if (imTeam != null && imTeam.getMembers() != null && imTeam.getMembers().size() > 0) {
                    for (Map.Entry<Long, IMTeamMember> entry : imTeam.getMembers().entrySet()) {
                        IMTeamMember value = entry.getValue();
                        if (value.getUid() == currentUserId) {
                            value.setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
                            continue;
                        }
                        UserLastSeen userLastSeen = LastSeenManager.getInstance(currentUserId).getFriendLastSeen((int) value.getUid());
                        if (userLastSeen != null && userLastSeen.getType() != UserLastSeen.Type.UNRECOGNIZED) {
                            value.setLastSeen(userLastSeen);
                        }
                    }
                }
            }

            private void onLastSeenInterrupted(IMTeam imTeam) {
                LogUtils.error(logTag, "getGroupInfoFromTcp onException onInterrupted: error, groupId "
                        + (imTeam != null ? imTeam.getId() : ""));
            }

            // Runs on a background task. It fills, stores and caches the team, then continues on
            // the main thread for callbacks and the member fetch.
            private void handleGroupResp(GetGroupResp resp, List<GroupManager.GroupInfoCallback> callbacks,
                                         boolean withMembers, boolean saveMembersToDb, Object extraData) {
                Group group = resp.getGroup();
                String dialogId = TeamUtils.buildGroupDialogId(group.getGroupId());
                IMTeam team = getCachedGroupById((long) group.getGroupId());
                // A group new to this device is also announced to the dialog list here, before its
                // team object is filled.
                if (team == null) {
                    team = new IMTeam();
                    GroupPermissionManager.getInstance().updateGroupInfoToDialog(currentUserId,
                            Arrays.asList(new GroupInfoItem(group.getGroupId(), group.getName(), group.getAnonymous(),
                                    group.getTypeValue())));
                } else if (!GroupConstants.SKIP_SEND_INTERVAL_EVENT && team.getSendMessageInterval() != group.getSendMessageInterval()) {
                    EventActionManager.Event event = new EventActionManager.Event(currentUserId, "GROUP-SENDMESSAGEINTERVAL-UPDATE");
                    event.setData(new Pair<>(group.getGroupId(), group.getSendMessageInterval()));
                    EventActionManager.sendEvent(event);
                }
                IMTeam imTeam = team;
                if (imTeam.isSuspicious() && !group.getSuspicious()) {
                    ScamWarnedDialogStore.removeScamWarnedDialog(currentUserId, dialogId);
                }
                // The old permissions are read first, so an event fires only when the value really
                // changes.
                int oldGlobalPermissions = imTeam.getGlobalPermissions();
                imTeam.setGlobalPermissions(group.getGlobalPermissions());
                if (oldGlobalPermissions != group.getGlobalPermissions()) {
                    AppEventPoster.postNamedEvent(currentUserId, "GROUP-MY-PERMISSION-UPDATED", group.getGroupId());
                }
                TeamUtils.fillTeamFromGroup(currentUserId, group, imTeam);
                // Stamped with server time. addMembersInner compares this stamp to tell whether
                // the member count came fresh from the server.
                imTeam.setLastUpdateTime(TcpClient.getInstance(currentUserId).getServerTime());
                // Saved to the database before it enters the cache. For a new team the database
                // has it first.
                saveTeamToDb(imTeam, true);
                putGroupToCache((long) group.getGroupId(), imTeam);
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            // Listeners get an early stage callback with the group data before any
                            // member work starts.
                            for (GroupManager.GroupInfoCallback listener : callbacks) {
                                if (listener != null) {
                                    listener.onGroupInfoStageReturn(imTeam);
                                }
                            }
                        }
                        // 本地成员不完整时从头拉取成员列表
                        if (imTeam.getMemberOffsets() > 0L && imTeam.getMembers() != null
                                && imTeam.getMembers().size() < imTeam.getMemberCount() && imTeam.getGroupType() == 0
                                && !imTeam.isUpdatingMemberList()) {
                            imTeam.setMemberOffsets(0L);
                        }
                        // Members are fetched only for live groups: not deleted and left time 0.
                        // In that case fetchMemberList calls the final callbacks.
                        if (withMembers && !resp.getGroup().getDeleted() && resp.getGroup().getLeftTime() == 0L) {
                            fetchMemberList(imTeam, resp.getGroup().getGroupId(), false, imTeam.getMemberOffsets(),
                                    imTeam.getMemberUpdateTimeWaitToDB(), saveMembersToDb, callbacks);
                        } else {
                            // After the branch above, this holds only with withMembers set, the
                            // group not deleted, and a negative left time.
                            if (!resp.getGroup().getDeleted() && resp.getGroup().getLeftTime() <= 0L && withMembers) {
                                GroupMemberUtils.fetchMemberLastSeen(currentUserId, imTeam, null);
                            }
                            if (callbacks != null) {
                                for (GroupManager.GroupInfoCallback listener : callbacks) {
                                    if (listener != null) {
                                        listener.onGroupInfoGetSuccess(imTeam, extraData);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            private void handleGroupInterrupted(List<GroupManager.GroupInfoCallback> callbacks) {
                LogUtils.error(logTag, "getGroupInfoFromTcp runner onInterrupted: error");
                if (callbacks != null) {
                    for (GroupManager.GroupInfoCallback listener : callbacks) {
                        if (listener != null) {
                            listener.onGroupInfoGetError(MyApplication.getInstance().getString(R.string.common_data_error));
                        }
                    }
                }
            }

            @Override
            public void onSuccess(Object object) {
                GetGroupResp resp = (GetGroupResp) object;
                if (resp != null && resp.hasGroup()) {
                    // Processing moves to a tracked background task. If it is interrupted, every
                    // listener gets the common data error.
                    runInBackground(
                            () -> handleGroupResp(resp, callbacks, withMembers, saveMembersToDb, extraData),
                            () -> handleGroupInterrupted(callbacks));
                    return;
                }
                LogUtils.error(logTag, "getGroupInfoFromTcp onSuccess: error resp == null || !resp.hasGroup()");
                if (callbacks != null) {
                    for (GroupManager.GroupInfoCallback listener : callbacks) {
                        if (listener != null) {
                            listener.onGroupInfoGetError(BaseApplication.getInstance().getString(R.string.group_data_error));
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = (int) pkt.getCmd() + " " + TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "getGroupInfoFromTcp error " + errorMsg);
                // A 403 marks a still-joined cached group as left, at the current server time.
                if (errorCode == 403) {
                    IMTeam imTeam = getCachedGroupById(groupId);
                    if (imTeam != null && imTeam.getLeftTime() == 0L) {
                        imTeam.setLeftTime(TcpClient.getInstance(currentUserId).getServerTime());
                    }
                }
                if (callbacks != null) {
                    for (GroupManager.GroupInfoCallback listener : callbacks) {
                        if (listener != null) {
                            // Both overloads of onGroupInfoGetError are called, once with the text
                            // only and once with the code as well.
                            listener.onGroupInfoGetError(errorMsg);
                            listener.onGroupInfoGetError(errorCode, errorMsg);
                        }
                    }
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "getGroupInfoFromTcp onException error " + errorMsg + " groupId " + groupId);
                if (withMembers) {
                    // Memory-only lookup, so the error path never touches the database. Last-seen
                    // values are refreshed in the background when members exist.
                    IMTeam imTeam = getGroupInternal(groupId, true);
                    if (imTeam != null && imTeam.getMembers() != null && imTeam.getMembers().size() > 0) {
                        runInBackground(() -> refreshLocalLastSeen(imTeam), () -> onLastSeenInterrupted(imTeam));
                    }
                }
                if (callbacks != null) {
                    String error = TeamUtils.getErrorMessageForThrowable(null, throwable);
                    for (GroupManager.GroupInfoCallback listener : callbacks) {
                        if (listener != null) {
                            listener.onGroupInfoGetError(error);
                            listener.onGroupInfoGetError(-1, error);
                        }
                    }
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) {
                GetGroupResp resp = null;
                try {
                    resp = GetGroupResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(logTag, "getGroupInfoFromTcp parseFromPB: exception", e);
                }
                return resp;
            }
        });
    }

    /**
     * 通过邀请 token 加群
     */
    public void joinGroupByToken(long groupId, @NonNull String token, String nickName, boolean isSilent,
                                ReservedKeyBundles keyBundles, List<DeviceMessage> deviceMessages, String desc,
                                String answer, @NonNull GroupManager.JoinGroupCallback listener) {
        // An empty token is rejected before any request, with code -1. The listener is required
        // non-null here.
        if (TextUtils.isEmpty(token)) {
            listener.onError(-1, BaseApplication.getInstance().getString(R.string.group_data_error));
            LogUtils.error(logTag, "addGroupByToken: error TextUtils.isEmpty(token)");
            return;
        }
        JoinGroupByTokenReq.Builder builder = JoinGroupByTokenReq.newBuilder().setToken(token);
        builder.setDesc(desc);
        builder.setAnswer(answer);
        // A nickname is sent only together with key bundles and device messages. A nickname
        // without both is rejected.
        if (!TextUtils.isEmpty(nickName)) {
            if (keyBundles == null || deviceMessages == null) {
                LogUtils.error(logTag,
                        "addGroupByToken: error !TextUtils.isEmpty(nickName) && (keyBundles == null || deviceMessages == null)");
                listener.onError(-1, BaseApplication.getInstance().getString(R.string.group_data_error));
                return;
            }
            builder.setNickname(nickName).setReservedKeyBundles(keyBundles).addAllDeviceMessages(deviceMessages);
        }
        ReqManager.getInstance(currentUserId).joinGroupByToken(builder.build(), new TcpReqObserver(isSilent) {
            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                // These command codes replace the generic error text with their own messages.
                if (pkt.getCmd() == 9302) {
                    errorMsg = MyApplication.getInstance().getString(R.string.group_block_join_tip);
                } else if (pkt.getCmd() == 426) {
                    errorMsg = MyApplication.getInstance().getString(R.string.no_fun);
                } else if (pkt.getCmd() == 9304) {
                    errorMsg = MyApplication.getInstance().getString(R.string.Join_GroupsTooMuch);
                }
                LogUtils.error(logTag, "addGroupByToken error " + errorCode + " " + errorMsg);
                if (listener != null) {
                    listener.onError(pkt.getCmd(), errorMsg);
                }
                // 加群数量超限时弹框展示可处理的群
                if (pkt.getCmd() == 9304) {
                    try {
                        GroupLimitExceededErrorData data = GroupLimitExceededErrorData.parseFrom(pkt.getContent());
                        if (data != null && data.getGroupActivitiesList() != null
                                && !data.getGroupActivitiesList().isEmpty()) {
                            BaseActivity currentActivity = BaseActivity.instance;
                            if (currentActivity != null && !ActivityUtil.isInvalid(currentActivity)) {
                                new GroupOverLimitDialog(BaseActivity.instance, data.getGroupActivitiesList()).show();
                            } else {
                                LogUtils.error(logTag,
                                        "addGroupByToken onError BaseActivity.instance == null || ActivityUtil.isActivityFinished(BaseActivity.instance), currAct: "
                                                + BaseActivity.instance);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.errorWithThrowable(logTag, "addGroupByToken GroupLimitExceededErrorData parse exception", e);
                    }
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "onException error " + errorMsg);
                if (listener != null) {
                    listener.onError(-1, TeamUtils.getErrorMessageForThrowable(null, throwable));
                }
            }

            @Override
            public void onSuccess(Object object) {
                JoinGroupByTokenResp resp = (JoinGroupByTokenResp) object;
                if (resp != null) {
                    // A join that still needs approval ends here, with a null team and the raw
                    // response.
                    if (resp.getWaitingForApproval()) {
                        listener.onSuccess(null, resp);
                        return;
                    }
                    // After joining, group info and members are fetched silently and saved to the
                    // database before the listener is told.
                    getGroupInfoFromTcp(resp.getGroup().getGroupId(), null, true, true, true,
                            Arrays.asList(new GroupManager.GroupInfoCallback() {
                                @Override
                                public void onGroupInfoGetError(String error) {
                                    LogUtils.error(logTag, "addGroupByToken onGroupInfoGetError: " + error);
                                    listener.onError(-1, BaseApplication.getInstance().getString(R.string.group_data_error));
                                }

                                @Override
                                public void onGroupInfoGetSuccess(IMTeam imTeam, Object extraData) {
                                    // The dialog entry uses the groupId argument, not the id from
                                    // the response.
                                    GroupPermissionManager.getInstance().updateGroupInfoToDialog(currentUserId,
                                            Arrays.asList(new GroupInfoItem((int) groupId, imTeam.getName(),
                                                    imTeam.isAnonymous(), imTeam.getGroupType())));
                                    listener.onSuccess(imTeam, resp);
                                }
                            }));
                } else {
                    if (listener != null) {
                        listener.onError(-1, BaseApplication.getInstance().getString(R.string.group_data_error));
                    }
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                JoinGroupByTokenResp resp = null;
                try {
                    resp = JoinGroupByTokenResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(logTag, "addGroupByToken parseFromPB: exception", e);
                }
                return resp;
            }
        });
    }

    /**
     * 移除群成员
     */
    public void removeGroupMember(long groupId, long memberId, boolean ban, boolean isSilent,
                                  GroupManager.MemberListCallback listener) {
        // A single member is sent as a one-element list. Local changes wait for onSuccess.
        ReqManager.getInstance(currentUserId).removeGroupMembers((int) groupId, Arrays.asList((int) memberId), ban, new TcpReqObserver(isSilent) {
            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "removeGroupMember error " + (int) pkt.getCmd() + " " + errorMsg);
                if (listener != null) {
                    listener.onError(errorMsg);
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "removeGroupMember onException error " + errorMsg);
                if (listener != null) {
                    listener.onError(TeamUtils.getErrorMessageForThrowable(null, throwable));
                }
            }

            @Override
            public void onSuccess(Object object) {
                RemoveGroupMembersResp resp = (RemoveGroupMembersResp) object;
                if (resp != null && resp.getSuccMembersList() != null && resp.getSuccMembersList().size() > 0) {
                    IMTeam imTeam = getGroup(groupId);
                    if (imTeam != null && imTeam.getMembers() != null && imTeam.getMembers().size() > 0
                            && imTeam.getMembers().containsKey((long) resp.getSuccMembers(0))) {
                        IMTeamMember member = imTeam.getMembers().get((long) resp.getSuccMembers(0));
                        if (member != null && imTeam.getMembers().size() > 0) {
                            IMTeamMember removed = imTeam.getMembers().remove(Long.valueOf(member.getUid()));
                            // The online count drops only for members that are not userType 1,
                            // were ONLINE and when the count is above 0.
                            if (removed != null && removed.getUserType() != 1
                                    && removed.getLastSeen().getType() == UserLastSeen.Type.ONLINE
                                    && imTeam.getOnlineCount() > 0) {
                                imTeam.setOnlineCount(imTeam.getOnlineCount() - 1);
                            }
                            // The member count is reset to the remaining map size. For example, 10
                            // members minus the one removed gives 9.
                            GroupMemberUtils.updateMemberCount(currentUserId, imTeam, imTeam.getMembers().size());
                        }
                        deleteMembers(Arrays.asList(member), false);
                        if (listener != null) {
                            try {
                                List<IMTeamMember> removedMembers = new ArrayList<>();
                                removedMembers.add(member);
                                listener.onMembersLoaded(groupId, resp.getSuccMembers(0), removedMembers);
                            } catch (Exception e) {
                                LogUtils.errorWithThrowable(logTag, "removeGroupMember onSuccess: exception 2", e);
                            }
                        }
                        return;
                    }
                    // The server removed the member but memory did not have it. The listener gets
                    // the id with an empty removed list.
                    if (listener != null) {
                        try {
                            listener.onMembersLoaded(groupId, resp.getSuccMembers(0), new ArrayList<>());
                        } catch (Exception e) {
                            LogUtils.errorWithThrowable(logTag, "removeGroupMember onSuccess: exception 1", e);
                        }
                    }
                    return;
                }
                LogUtils.error(logTag,
                        "removeGroupMember onSuccess: error resp == null || resp.getSuccMembersList() == null || resp.getSuccMembersList().size() <= 0");
                if (listener != null) {
                    listener.onError(BaseApplication.getInstance().getString(R.string.group_data_error));
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                RemoveGroupMembersResp resp = null;
                try {
                    resp = RemoveGroupMembersResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(logTag, "removeGroupMember parseFromPB: exception", e);
                }
                return resp;
            }
        });
    }

    /**
     * 增加群成员，secure 为 true 时先共享加密消息密钥
     */
    public void addGroupMembers(long groupId, String dialogId, List<IMTeamMember> addMembers, boolean secure,
                                long syncHistoryMessageFromTime, Object extraData, boolean isSilent,
                                GroupManager.AddMembersCallback listener) {
        // Null entries are skipped and ids are collected as Longs, then narrowed to ints for the
        // request.
        if (addMembers != null && addMembers.size() > 0) {
            List<Long> memberIds = new ArrayList<>();
            for (IMTeamMember member : addMembers) {
                if (member == null) {
                    continue;
                }
                memberIds.add(Long.valueOf(member.getUid()));
            }
            if (secure) {
                // Secure adds first fetch group keys for the new members, then send the add
                // request with that bundle on the main thread.
                SignalManager.getInstance(currentUserId).fetchGroupKeysForUser(memberIds, dialogId, syncHistoryMessageFromTime,
                        new SignalCallback<SignalManager.DeviceMessageBundle>() {
                            @Override
                            public void onError(int errorCode) {
                                LogUtils.error(logTag, "addGroupMembers shareSecureMsg onError errorCode " + errorCode);
                                // Error 404 from the key fetch falls back to an add without keys,
                                // which also turns off history syncing. Other codes are reported
                                // with the code as the message.
                                if (errorCode == 404) {
                                    ApplicationUtil.runOnMain(() -> addMembersInner((int) groupId,
                                            TeamUtils.toIntList(memberIds), addMembers, null, isSilent, listener,
                                            currentUserId, syncHistoryMessageFromTime, extraData));
                                } else {
                                    try {
                                        if (listener != null) {
                                            listener.onError(errorCode, "" + errorCode);
                                        }
                                    } catch (Exception e) {
                                        LogUtils.error(logTag,
                                                "addGroupMembers shareSecureMsg onError exception " + e.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(SignalManager.DeviceMessageBundle bundle) {
                                ApplicationUtil.runOnMain(() -> addMembersInner((int) groupId,
                                        TeamUtils.toIntList(memberIds), addMembers, bundle, isSilent, listener,
                                        currentUserId, syncHistoryMessageFromTime, extraData));
                            }
                        });
            } else {
                addMembersInner((int) groupId, TeamUtils.toIntList(memberIds), addMembers, null, isSilent, listener,
                        currentUserId, syncHistoryMessageFromTime, extraData);
            }
            return;
        }
        // A null or empty member list fails at once with the group data error.
        GroupLogUtil.logError(logTag, "addGroupMembers error addMembers == null || addMembers.size() <= 0");
        if (listener != null) {
            listener.onError(-1, BaseApplication.getInstance().getString(R.string.group_data_error));
        }
    }

    public void saveLastSeens(long groupId, Map<Long, UserLastSeen> lastSeens, List<Long> userIds) {
        dataAction.updateGroupMemberLastSeen(groupId, lastSeens, userIds);
    }

    /**
     * 退群
     * @param groupId
     */
    public  void markGroupLeft(int groupId) {
        // Memory only, stamped with the local clock. Nothing is written to the database.
        IMTeam imTeam = getCachedGroupById((long)groupId);
        if (imTeam != null) {
            imTeam.setLeftTime(System.currentTimeMillis());
        }
    }

    /**
     * 退多个群
     * @param groupIds
     */
    public void markGroupsLeft(@NonNull List<Integer> groupIds) {
        // Marks cached groups as left in memory, then passes all ids to the database without
        // force.
        for (Integer groupId : groupIds) {
            IMTeam imTeam = getCachedGroupById((long) groupId.intValue());
            if (imTeam != null) {
                imTeam.setLeftTime(System.currentTimeMillis());
            }
        }

        requestGroupsInner(currentUserId, groupIds, null,false);
    }

    public void updateMyAllGroupsFromNet(final GroupManager.GroupListCallback p) {
        // 说明正在更新
        if (updatingMyGroups) {
            LogUtils.debug(logTag, "updateMyAllGroupsFromNet: is doingUpdateGroupOffset now");
            return;
        }
        updatingMyGroups = true;
        // 本地未更新过
        if (myGroupsOffset == -1) {
            TeamGroupDataManager self = this;
            // 从本地库中获取当前群组增量更新的 offset
            dataAction.queryGroupOffset(false, (groupSyncedOk, offsetL) -> self.onUpdateGroupsResult(groupSyncedOk, offsetL, p));
        }
        // 本地更新过
        else {
            // The collector is cleared before the first page, so the callback only sees groups
            // from this sync.
            myGroupList.clear();
            packingMyGroupNetRequest(myGroupsOffset, currentUserId, p , true);
        }
    }

    /**
     * 退群
     * @param groupId
     * @param leftTime 小于等于 0 时使用本地时间
     */
    public void leaveGroupDirectly(int groupId, long leftTime) {
        // Only groups already in memory are updated. Otherwise the call is logged and ignored, and
        // the database is not touched either.
        IMTeam imTeam = getCachedGroupById((long)groupId);
        if (imTeam == null) {
            LogUtils.error(logTag, "leaveGroupDirectly: error group is not in memory");
            return;
        }
        if (leftTime <= 0) {
            leftTime = System.currentTimeMillis();
            LogUtils.warn(logTag, "leaveGroupDirectly: leftTime <= 0, will use local time");
        }

        imTeam.setLeftTime(leftTime);

        // The same left time goes to memory and to the database, so both agree.
        dataAction.leaveGroupDirectly(groupId,leftTime);
    }

    public void initMyAllGroups() {
        // The database load starts even when a network sync is already running. Only the network
        // part below is guarded.
        if (!dataAction.isGroupsLoaded()) {
            UpdateStatusManager.setUpdateStatus(currentUserId, 5, true);
            getMyAllGroupsFromDB(null);
        }
        if (updatingMyGroups) {
            LogUtils.debug(logTag, "initMyAllGroups: is doingUpdateGroupOffset now");
            return;
        }
        // 获取群组最新一条数据的增量更新变量
        updatingMyGroups = true;
        // With no known offset, the stored offset is read first and the flow continues in
        // onInitGroupsResult.
        if (myGroupsOffset == -1) {
            TeamGroupDataManager self = this;
            dataAction.queryGroupOffset(true,(groupSyncedOk, offsetL) -> self.onInitGroupsResult(groupSyncedOk,offsetL));
        } else {
            myGroupList.clear();
            // Failures in the init flow fall back to local data instead of reporting an error.
            packingMyGroupNetRequest(myGroupsOffset, currentUserId, null , false);
        }
    }

    private void onInitGroupsResult(Boolean groupSyncedOk, Long offset) {
        // A failed offset query clears the guard and the status flag, then restarts the whole
        // init.
        if (!groupSyncedOk) {
            updatingMyGroups = false;
            UpdateStatusManager.setUpdateStatus(currentUserId, 5, false);
            initMyAllGroups();
            return;
        }
        if (offset != null) {
            myGroupsOffset = offset;
        }
        myGroupList.clear();
        // Local data counts as loaded before the first page is requested, so waiting code is
        // released early.
        groupsLoaded = true;
        GroupPermissionManager.getInstance().notifyGroupsLoaded(currentUserId);
        packingMyGroupNetRequest(myGroupsOffset, currentUserId, null, false);
    }

    private void onUpdateGroupsResult(Boolean groupSyncedOk, Long offset, GroupManager.GroupListCallback p) {
        // In the update flow a failed offset query just ends the sync. The callback is not called.
        if (!groupSyncedOk) {
            updatingMyGroups = false;
            return;
        }
        if (offset != null) {
            myGroupsOffset = offset;
        }
        myGroupList.clear();
        packingMyGroupNetRequest(myGroupsOffset, currentUserId, p, true);
    }

    /**
     * 分页拉取我的群组列表，直到服务端没有剩余数据
     *
     * @param fromNetUpdate 失败时 true 回调错误，false 回退到本地数据
     */
    private void packingMyGroupNetRequest(long offset, long loginUserId, GroupManager.GroupListCallback callback,
                                          boolean fromNetUpdate) {
        LogUtils.debug(logTag, "packingMyGroupNetRequest: offset " + offset + " loginUserId " + loginUserId
                + " currentOwnerUserID " + currentUserId);
        long ownerUserId = currentUserId;
        // A user change is treated as a finished sync: the guard is cleared and listeners are told
        // groups are loaded, with no request sent.
        if (loginUserId != ownerUserId) {
            LogUtils.debug(logTag, "packingMyGroupNetRequest enter: user changed");
            myGroupList.clear();
            updatingMyGroups = false;
            groupsLoaded = true;
            GroupPermissionManager.getInstance().notifyGroupsLoaded(currentUserId);
            return;
        }
        // A negative offset, including the -1 sentinel, is sent as 0, which asks for the list from
        // the start.
        ReqManager.getInstance(ownerUserId).listGroups(offset >= 0L ? offset : 0L, new TcpReqObserver<ListGroupsResp>(false) {
            @Override
            public void onSuccess(ListGroupsResp resp) {
                // The same user-change check runs again on the response, because logout sets
                // currentUserId to -1 while the request is in flight.
                if (loginUserId != currentUserId) {
                    LogUtils.debug(logTag, "packingMyGroupNetRequest onSuccess: user changed");
                    myGroupList.clear();
                    updatingMyGroups = false;
                    groupsLoaded = true;
                    GroupPermissionManager.getInstance().notifyGroupsLoaded(currentUserId);
                    return;
                }
                if (resp != null) {
                    // The offset is taken from every page, so an interrupted sync resumes after
                    // the last page received.
                    myGroupsOffset = resp.getOffset();
                    if (resp.getGroupsList() != null) {
                        List<IMTeam> changedTeams = new ArrayList<>();
                        List<Integer> deletedGroupIds = new ArrayList<>();
                        List<GroupInfoItem> groupInfoItems = new ArrayList<>(resp.getGroupsList().size());
                        long serverTime = TcpClient.getInstance(currentUserId).getServerTime();
                        long delay = 0L;
                        for (Group group : resp.getGroupsList()) {
                            // Deleted groups are collected for removal but are still filled and
                            // saved. A deleted group that was not left yet gets the server time as
                            // its left time.
                            if (group.getDeleted()) {
                                deletedGroupIds.add(Integer.valueOf(group.getGroupId()));
                            }
                            IMTeam imTeam = getCachedGroupById((long) group.getGroupId());
                            boolean isNewTeam;
                            boolean topicChanged;
                            if (imTeam == null) {
                                imTeam = new IMTeam();
                                isNewTeam = true;
                                topicChanged = false;
                            } else {
                                topicChanged = imTeam.isSupportTopic() != group.getSupportTopic();
                                isNewTeam = false;
                            }
                            if (imTeam.isSuspicious() && !group.getSuspicious()) {
                                ScamWarnedDialogStore.removeScamWarnedDialog(currentUserId,
                                        TeamUtils.buildGroupDialogId(group.getGroupId()));
                            }
                            TeamUtils.fillTeamFromGroup(currentUserId, group, imTeam);
                            if (group.getDeleted() && imTeam.getLeftTime() == 0L) {
                                imTeam.setLeftTime(serverTime);
                            }
                            changedTeams.add(imTeam);
                            myGroupList.add(imTeam);
                            String remark = GroupPermissionManager.getInstance().getGroupRemark(currentUserId, group.getGroupId());
                            if (remark != null) {
                                imTeam.setRemark(remark);
                            }
                            groupInfoItems.add(new GroupInfoItem(Integer.valueOf(imTeam.getId()).intValue(), imTeam.getName(),
                                    imTeam.isAnonymous(), imTeam.getGroupType()));
                            // New groups of type 0 that are still joined get a member fetch on the
                            // work thread. Fetches are spaced 500 ms apart: 0, 500 and 1000 ms for
                            // the first three. delay restarts at 0 on each page.
                            if (isNewTeam) {
                                putGroupToCache((long) group.getGroupId(), imTeam);
                                if (imTeam.getGroupType() == 0 && imTeam.getLeftTime() <= 0L) {
                                    IMTeam newTeam = imTeam;
                                    // 错开新群成员列表的拉取，每个间隔 500ms
                                    workHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchMemberList(newTeam, group.getGroupId(), false, newTeam.getMemberOffsets(),
                                                    newTeam.getMemberUpdateTime(), true, null);
                                        }
                                    }, delay);
                                    delay += 500L;
                                }
                            }
                            // A change in topic support drops the cached head bitmap and posts a
                            // photo update event for the group.
                            if (topicChanged) {
                                HeadImageManager.getInstance().removeGroupRecentHeadBitmap(currentUserId, group.getGroupId());
                                GroupPushBean pushBean = new GroupPushBean();
                                pushBean.setDialogId(TeamUtils.buildGroupDialogId(group.getGroupId()));
                                pushBean.setGroupId((long) group.getGroupId());
                                AppEventPoster.postNamedEvent(currentUserId, "GROUP-PUSH-UPDATE-PHOTO", pushBean);
                            }
                            // Groups of type 1 without a self member get one ensured through
                            // GroupMemberUtils.
                            if (imTeam.getGroupType() == 1 && imTeam.getSelfMember() == null) {
                                GroupMemberUtils.ensureSelfMember(currentUserId, group.getGroupId());
                            }
                        }
                        GroupPermissionManager.getInstance().updateGroupInfoToDialog(currentUserId, groupInfoItems);
                        if (!changedTeams.isEmpty() || !deletedGroupIds.isEmpty()) {
                            saveGroups(resp.getOffset(), changedTeams, deletedGroupIds, null);
                        }
                        // Last page: the status flag is cleared, the callback gets the groups
                        // collected across all pages, and waiting code is told groups are loaded.
                        if (!resp.getHasRemaining()) {
                            UpdateStatusManager.setUpdateStatus(currentUserId, 5, false);
                            if (callback != null) {
                                callback.onSuccess(myGroupList);
                            }
                            myGroupList.clear();
                            groupsLoaded = true;
                            GroupPermissionManager.getInstance().notifyGroupsLoaded(currentUserId);
                        } else {
                            // More pages remain: the next page is requested and the method returns
                            // early, so the guard stays set until the last page.
                            packingMyGroupNetRequest(resp.getOffset(), loginUserId, callback, fromNetUpdate);
                            return;
                        }
                    }
                } else {
                    // A null response (parse failure) ends the sync. The update flow reports an
                    // error, and the init flow falls back to local groups.
                    UpdateStatusManager.setUpdateStatus(currentUserId, 5, false);
                    if (fromNetUpdate) {
                        if (callback != null) {
                            callback.onError(BaseApplication.getInstance().getString(R.string.group_data_error));
                        }
                    } else {
                        getMyAllGroupsFromLocal(callback);
                    }
                    myGroupList.clear();
                    groupsLoaded = true;
                    GroupPermissionManager.getInstance().notifyGroupsLoaded(currentUserId);
                }
                // Reached after the last page or a null response. Either way the sync is over.
                updatingMyGroups = false;
            }

            @Override
            public ListGroupsResp parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                ListGroupsResp resp;
                try {
                    resp = ListGroupsResp.parseFrom(pkt.getContent());
                } catch (Exception e) {
                    LogUtils.error(logTag, "packingMyGroupNetRequest parseFromPB: exception error " + e.getMessage());
                    resp = null;
                }
                return resp;
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                // Request errors end the sync the same way a null response does, including the
                // local fallback in the init flow.
                UpdateStatusManager.setUpdateStatus(currentUserId, 5, false);
                LogUtils.error(logTag,
                        "packingMyGroupNetRequest onError code " + errorCode + " " + TeamUtils.getErrorMessageByCode(errorCode));
                updatingMyGroups = false;
                groupsLoaded = true;
                GroupPermissionManager.getInstance().notifyGroupsLoaded(currentUserId);
                myGroupList.clear();
                if (fromNetUpdate) {
                    if (callback != null) {
                        callback.onError(BaseApplication.getInstance().getString(R.string.group_data_error));
                    }
                } else {
                    getMyAllGroupsFromLocal(callback);
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                UpdateStatusManager.setUpdateStatus(currentUserId, 5, false);
                LogUtils.error(logTag, "packingMyGroupNetRequest onException "
                        + TeamUtils.getErrorMessageForThrowable(BaseApplication.getInstance(), throwable));
                updatingMyGroups = false;
                groupsLoaded = true;
                GroupPermissionManager.getInstance().notifyGroupsLoaded(currentUserId);
                myGroupList.clear();
                if (fromNetUpdate) {
                    if (callback != null) {
                        callback.onError(BaseApplication.getInstance().getString(R.string.group_data_error));
                    }
                } else {
                    getMyAllGroupsFromLocal(callback);
                }
            }
        });
    }

    /**
     * 判断是否有某个群操作的权限
     *
     * @param groupAction
     * @param groupId
     * @param sessionUid
     * @return
     */
    public  boolean hasActionPermission(GroupManager.EGroupAction groupAction, long groupId, long sessionUid) {
        // getGroup may load from the database. The target member is looked up by sessionUid and
        // may be null.
        IMTeam groupData = getGroup(groupId);
        if (groupData == null || groupData.getMembers() == null || groupData.getMembers().size() <= 0) {
            GroupLogUtil.logError(logTag,
                    "isHasActionPermission error groupData == null || groupData.getMembers() == null || groupData.getMembers().size() <= 0");
            return false;
        }
        IMTeamMember member = groupData.getMembers().get(sessionUid);
        return checkActionPermission(groupAction, groupData, member);

    }


    /**
     * 需要权限的操作，进行校验
     *
     * @param action
     * @param imTeam
     * @return
     */
    public  boolean checkActionPermission(GroupManager.EGroupAction action, IMTeam imTeam, IMTeamMember clickMember) {
        // Without an action, a team or a resolvable self member, nothing is allowed.
        IMTeamMember self = GroupMemberUtils.findSelfMember(currentUserId,imTeam);
        if (action == null || imTeam == null || self == null) {
            return false;
        }
        // An unknown target is treated as a Normal member.
        if (clickMember == null) {
            clickMember = new IMTeamMember();
            clickMember.setMemberType(TeamMemberType.Normal.getValue());
        }

        // Delete: never yourself. STATE_THREE may delete anyone. STATE_TWO may delete only
        // STATE_ONE members. For example, STATE_TWO against STATE_TWO gives false. Any other type
        // falls through to false.
        if (action == GroupManager.EGroupAction.EGroupDeleteMember) {
            if (clickMember.getUid() == self.getUid()) {//不能删除自己
                return false;
            } else if (self.getMemberType() == GroupManager.STATE_THREE) {
                return true;
            } else if (self.getMemberType() == GroupManager.STATE_TWO) {
                return clickMember.getMemberType() == GroupManager.STATE_ONE;
            }
        } else if (action == GroupManager.EGroupAction.EGroupSetAdmin) {//不能设置自己为管理员 非群主
            if (clickMember.getUid() == self.getUid()) {
                return false;
            } else if (self.getMemberType() == GroupManager.STATE_THREE) {
                return true;
            }
        } else if (action == GroupManager.EGroupAction.EGroupUnsetAdmin) {//不能取消自己的管理员 非群主
            if (clickMember.getUid() == self.getUid()) {
                return false;
            } else if (self.getMemberType() == GroupManager.STATE_THREE) {
                return true;
            }
        } else if (action == GroupManager.EGroupAction.EChat) {
            return clickMember.getUid() != self.getUid();//不能跟自己聊天
        } else if (action == GroupManager.EGroupAction.ERetract) {
            if (self.getUid() == clickMember.getUid()) {//自己可以撤回
                return true;
            } else if (self.getMemberType() == TeamMemberType.Normal.getValue()) {//普通用户不能撤回他人消息
                return false;
            } else {//管理员需要确认是否有删除消息的权限
                return GroupPermissionManager.getInstance().hasDelMsgPermissionInGroup(currentUserId , Integer.valueOf(imTeam.getId()));
            }
        }
        return false;
    }

    public  boolean isDataActionReady() {
        // True once the database load is done. isGroupsLoaded instead tracks the end of a network
        // group-list sync.
        return dataAction.isGroupsLoaded();
    }

    public  boolean isGroupsLoaded() {
        return groupsLoaded;
    }

    protected  boolean isMembersLoading() {
        return membersLoading;
    }

    public  void updateMemberPhoto(ContactBean contactBean) {
        // Contacts without a photo file id are ignored.
        if (contactBean == null || TextUtils.isEmpty(contactBean.getPhotoFileId())) {
            return;
        }
        ContactBean exeCopyFriend = ContactManager.getInstance(currentUserId).getContactInMemory(contactBean.getContactIdL());
        // If ContactManager holds this contact in memory, nothing here is updated.
        if (exeCopyFriend != null) {
            return;
        }
        IMTeamMember member = null;
        synchronized (memberCache) {
            member = memberCache.get(contactBean.getContactIdL());
        }
        HeadPhoto highPhotoFile = TeamUtils.parsePhoto(contactBean.getHighPhotoFile());

        if (member != null) {
            // The cached member changes only when its photo id is empty or different. The database
            // update below runs either way.
            if (TextUtils.isEmpty(member.getPhotoFileId()) || !member.getPhotoFileId().equals(contactBean.getPhotoFileId())) {
                member.setPhotoFileId(contactBean.getPhotoFileId());
                member.setPhotoFileDecryptKey(contactBean.getPhotoFileDecryptKey());
                member.setPhotoFileType(contactBean.getPhotoFileType());
                member.setNewPhotoFilePath(currentUserId,  contactBean.getNewPhotoFilePath());
                member.setHighPhoto(highPhotoFile);
            }
        }

        saveMemberPhoto(contactBean.getContactIdL(), contactBean.getPhotoFileId(), contactBean.getPhotoFileDecryptKey(),
                contactBean.getPhotoFileType(), contactBean.getNewPhotoFilePath(), highPhotoFile);

    }

    public void addSelfMemberToLocal(IMTeamMember member,IMTeam imteam){
        if (member == null || imteam == null ) {
            LogUtils.error(logTag, "addSelfMembersToLocal: error selfMember == null || imTeam == null");
            return;
        }
        // The team's member map must exist. Only null member or team arguments are checked.
        imteam.getMembers().put(member.getUid(),member);
        List<IMTeamMember> list = Arrays.asList(member);
        saveMembers(list,imteam,false);
    }

    public void saveTeamToDb(IMTeam imTeam, boolean isSyncSave) {
        dataAction.updateGroup(imTeam);
    }

    private void saveTeamRemark(long memberId, String remark) {
        // Writes only for a positive id and a non-empty remark, in every group that contains the
        // member.
        if (memberId > 0L && !TextUtils.isEmpty(remark)) {
            dataAction.updateUserNickInAllGroups(memberId, remark);
        }
    }

    private void updateGroupOwner(IMTeam imTeam, int oldOwnerId) {
        dataAction.updateGroupOwner(imTeam, oldOwnerId);
    }


    /**
     * 退群
     * @param groupIds
     * @param extraData
     * @param isSilent
     * @param p
     */
    public  void leaveGroup(List<Integer> groupIds, Object extraData, boolean isSilent, GroupManager.LeaveGroupCallback p) {
        ReqManager.getInstance(currentUserId).leaveGroup(groupIds, new TcpReqObserver(isSilent){
            @Override
            public void onSuccess(Object object) {
                // Leaving one group records it in the database with force. Leaving several only
                // stamps the cached teams with server time.
                if (groupIds.size() == 1) {
                    requestGroupsByIds(currentUserId,groupIds);
                }else{
                    long leaveTime = TcpClient.getInstance(currentUserId).getServerTime();
                    for (Integer groupIdObj : groupIds) {
                        int groupId = groupIdObj;
                        IMTeam imTeam = getGroupInternal(groupId,true);
                        if (imTeam == null) {
                            continue;
                        }
                        imTeam.setLeftTime(leaveTime);
                    }
                }

                if (p != null) {
                    try {
                        p.onSuccess(groupIds, extraData);
                    } catch (Exception e) {
                        LogUtils.error(logTag, "leaveGroup onSuccess: onLeaveGroupSuccess error " +
                                e.getMessage());
                    }
                }
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = (int) pkt.getCmd() + " " + TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "leaveGroup error " + errorMsg);
                if (p != null)
                    p.onError(errorMsg);
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "leaveGroup onException error " + errorMsg);
                if (p != null) {
                    errorMsg = TeamUtils.getErrorMessageForThrowable(null, throwable);
                    p.onError(errorMsg);
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                return null;
            }
        });
    }


    private void requestGroupsByIds(long uid, List<Integer> ids) {
        requestGroupsInner(uid, ids, null,true);
    }

    private void requestGroupsInner(long uid, List<Integer> groupIds, GroupManager.SimpleCallback callback, boolean forceUpdate) {
        // The server time is the left time written for these groups.
        dataAction.leaveGroups(groupIds, TcpClient.getInstance(uid).getServerTime(), forceUpdate, callback);
    }

    /**
     * 清除缓存中的群信息
     */
    private  void clearGroupCache() {
        groupCache.clear();
    }

    @Logout
    public void onLogout() {
        // Background tasks are cancelled first, so their handlers stop before the caches below are
        // cleared.
        for (TaskRunner.TaskCallback task : runningTasks.values()) {
            task.cancel();
        }
        runningTasks.clear();
        // quitSafely lets messages already due run and drops later ones, such as member fetches
        // still scheduled on this thread. The thread cannot be restarted afterwards.
        workThread.quitSafely();

        LogUtils.debug(logTag, "logout: " + currentUserId);
        ExecutorsManager.clearQueue(dataActionKey);
        ExecutorsManager.shutDownExecutor(dataActionKey);
        ExecutorsManager.clearQueue(GroupManager.PAGE_DATA_ACTION_TAG);
        GroupPermissionManager.getInstance().logout(currentUserId);
        GroupCacheManager.getInstance().removeGroup(currentUserId);
        dataAction.release();
        GroupMaxMemberManager.getInstance().removeGroupLimit(currentUserId);

        synchronized (memberCache) {
            memberCache.clear();
        }
        clearGroupCache();
        myGroupList.clear();
        updatingMyGroups = false;
        myGroupsOffset = -1;
        // After this, responses still in flight fail the login-id comparison in
        // packingMyGroupNetRequest and stop.
        currentUserId = -1L;
        membersLoading = false;
        groupsLoaded = false;
    }

    /**
     * 增量拉取群成员列表，有剩余数据时继续拉取
     */
    private void fetchMemberList(final IMTeam imTeam , final long groupId, final boolean isSilent,
                                 final long offsetId, final long memberUpdateTime, final boolean updateMembersToDb, final List<GroupManager.GroupInfoCallback> callbacks) {
        // 被限流期间直接返回错误
        if (rateLimitUntil > 0L) {
            // Compared against server time, the same clock that onError used to set the limit.
            long serverTime = TcpClient.getInstance(currentUserId).getServerTime();
            if (rateLimitUntil > serverTime) {
                if (callbacks != null) {
                    String error = BaseApplication.getInstance().getString(R.string.group_data_error);
                    for (GroupManager.GroupInfoCallback listener : callbacks) {
                        if (listener != null) {
                            listener.onGroupInfoGetError(error);
                        }
                    }
                }
                return;
            }
        }
        // Set before the request. It is cleared in onMembersHandled's final branch, on
        // interruption, in onError and in onException.
        imTeam.setUpdatingMemberList(true);
        // The caller's stack is captured only in debug builds, and only used for logging a 403.
        String callStack = AppConfig.DEBUG.booleanValue() ? GroupLogUtil.getStackTrace() : "";
        ReqManager reqManager = ReqManager.getInstance(currentUserId);
        reqManager.listGroupMemberUpdates((int) groupId, offsetId, new TcpReqObserver(isSilent) {
            private void onMembersHandled(IMTeam team, ListGroupMemberUpdatesResp resp, boolean resetOffset,
                                          long updateTime, List<GroupManager.GroupInfoCallback> callbacks) {
                // Posted on every page, so listeners can redraw as members arrive.
                AppEventPoster.postNamedEvent(currentUserId, "GROUP-MEMBER-LIST_UPDATED", Long.parseLong(team.getId()));
                // Types other than 1 keep paging while the server reports more data or an offset
                // reset was requested. The next request starts from the offset in the response.
                if (team.getGroupType() != 1 && (resp.getHasRemaining() || resetOffset)) {
                    fetchMemberList(team, Long.parseLong(team.getId()), false, resp.getOffset(), updateTime, updateMembersToDb, callbacks);
                } else {
                    // An anonymous group whose own in-group id is still unknown is fetched again
                    // from offset 0.
                    if (team.isAnonymous() && team.getSelfUid() <= 0) {
                        fetchMemberList(team, Long.parseLong(team.getId()), false, 0L, updateTime, updateMembersToDb, callbacks);
                        return;
                    }
                    // The update time only moves forward.
                    if (updateTime > team.getMemberUpdateTime()) {
                        team.setMemberUpdateTime(updateTime);
                    }
                    team.setUpdatingMemberList(false);
                    if (!team.isAnonymous() && team.getMembers() != null && !team.getMembers().isEmpty()) {
                        GroupMemberUtils.fetchMemberLastSeen(currentUserId, team, null);
                    }
                    if (callbacks != null) {
                        try {
                            for (GroupManager.GroupInfoCallback listener : callbacks) {
                                if (listener != null) {
                                    listener.onGroupInfoGetSuccess(team, null);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.errorWithThrowable(logTag, "getMemberListFromTcp onResult: exception", e);
                        }
                    }
                }
            }

            private void handleMembersResp(IMTeam team, ListGroupMemberUpdatesResp resp, long groupId, long offset,
                                           boolean saveToDb, long updateTime, List<GroupManager.GroupInfoCallback> callbacks) {
                List<IMTeamMember> addedMembers = new ArrayList<>();
                List<IMTeamMember> updatedMembers = new ArrayList<>();
                List<IMTeamMember> deletedMembers = new ArrayList<>();
                Map<Long, IMTeamMember> newMembers = new ConcurrentHashMap<>();
                boolean membersCreated;
                // A team without a member map gets one here. membersCreated later triggers loading
                // the self member from the database.
                if (team.getMembers() == null) {
                    team.setMembers(new ConcurrentHashMap<>());
                    membersCreated = true;
                } else {
                    membersCreated = false;
                }
                long selfId = currentUserId;
                boolean resetOffset;
                if (resp.getMembersList().size() > 0) {
                    Map<Integer, UserLastSeen> tmpLastSeenMap = new HashMap<>(resp.getMembersList().size());
                    List<Integer> memberIds = new ArrayList<>(resp.getMembersList().size());
                    Map<Integer, ChatInfoManager.UserSimpleInfo> changeMap = new HashMap<>();
                    List<ContactBean> deletedUsers = new ArrayList<>(resp.getMembersList().size() > 1
                            ? resp.getMembersList().size() / 2 : 8);
                    resetOffset = false;
                    for (GroupMember member : resp.getMembersList()) {
                        if (member != null) {
                            memberIds.add(Integer.valueOf(member.getUserId()));
                            // Deleted members are converted for the database delete list and
                            // removed from memory. Users whose account is deleted are also kept as
                            // stranger contacts.
                            if (member.getDeleted()) {
                                deletedMembers.add(TeamUtils.fillTeamMember(currentUserId, (int) groupId, member, null, null));
                                team.getMembers().remove(Long.valueOf(member.getUserId()));
                                if (member.getUserDeleted()) {
                                    ContactBean contactBean = new ContactBean(currentUserId);
                                    contactBean.setContactId(member.getUserId());
                                    contactBean.setUserDeleted(true);
                                    contactBean.setNick(member.getNickname());
                                    deletedUsers.add(contactBean);
                                }
                            } else {
                                IMTeamMember imTeamMember = team.getMembers().get((long) member.getUserId());
                                String remark = ContactManager.getInstance(currentUserId).getRemark(member.getUserId());
                                if (TextUtils.isEmpty(remark)) {
                                    ContactBean contactBean = ContactManager.getInstance(currentUserId).getContactInMemory(member.getUserId());
                                    if (contactBean != null) {
                                        remark = contactBean.getRemark();
                                    }
                                }
                                // New members go to a separate map that is merged after the loop.
                                // Name choice is as in getGroupMembers: nickname, else contact
                                // remark, else account name.
                                if (imTeamMember == null) {
                                    imTeamMember = new IMTeamMember();
                                    newMembers.put((long) member.getUserId(), imTeamMember);
                                    addedMembers.add(imTeamMember);
                                    if (!TextUtils.isEmpty(member.getNickname())) {
                                        remark = member.getNickname();
                                    } else if (TextUtils.isEmpty(remark)) {
                                        remark = member.getUserInfo().getName();
                                    }
                                    changeMap.put(member.getUserId(),
                                            new ChatInfoManager.UserSimpleInfo(remark, false, 0, member.getUserInfo().getImId(),
                                                    member.getUserInfo().getSuspiciousUntil()));
                                    // The current user joining under either id raises a permission
                                    // event for this group.
                                    if (member.getUserId() == selfId || member.getUserInfo().getRealUserId() == selfId) {
                                        AppEventPoster.postNamedEvent(currentUserId, "GROUP-MY-PERMISSION-UPDATED", (int) groupId);
                                    }
                                } else {
                                    // 匿名群中自己的身份类型变化时需从头重新拉取
                                    resetOffset = team.isAnonymous() && member.getUserInfo().getRealUserId() == selfId
                                            && imTeamMember.getMemberType() != member.getTypeValue() ? true : resetOffset;
                                    // Offset 0 is a full load, so every existing member counts as
                                    // updated. Otherwise only members with a newer server update
                                    // time do.
                                    if (offset == 0L || imTeamMember.getUpdateTime() < member.getUpdateTime()) {
                                        updatedMembers.add(imTeamMember);
                                    }
                                    if (member.getNickname() != null
                                            && !StringUtils.isEqual(member.getNickname(), imTeamMember.getTeamNick())) {
                                        remark = member.getNickname();
                                        if (TextUtils.isEmpty(remark)) {
                                            remark = TeamUtils.getContactDisplayName(currentUserId, member.getUserId());
                                            if (TextUtils.isEmpty(remark)) {
                                                remark = member.getUserInfo().getName();
                                            }
                                        }
                                    } else if (!StringUtils.isEqual(member.getUserInfo().getName(), imTeamMember.getNick())) {
                                        String name = member.getUserInfo().getName();
                                        if (TextUtils.isEmpty(remark)) {
                                            remark = name;
                                        }
                                    } else {
                                        remark = null;
                                    }
                                    boolean isHidden = !StringUtils.isEqual(member.getUserInfo().getImId(),
                                            imTeamMember.getAppLogicId());
                                    if (isHidden || remark != null) {
                                        ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(remark, false, 0,
                                                member.getUserInfo().getImId(), member.getUserInfo().getSuspiciousUntil(), false);
                                        userSimpleInfo.setSpecial(remark != null);
                                        userSimpleInfo.setHidden(isHidden);
                                        changeMap.put(member.getUserId(), userSimpleInfo);
                                    }
                                }
                                TeamMemberType oldType = imTeamMember.getType();
                                int intGroupId = (int) groupId;
                                GroupMemberUtils.convertGroupMember(intGroupId, member, imTeamMember);
                                TeamUtils.fillMemberPhoto(currentUserId, imTeamMember, member, null);
                                // Others get last-seen data from LastSeenManager. The current
                                // user, under either id, is always ONLINE.
                                if (imTeamMember.getUid() != currentUserId && imTeamMember.getRealUserId() != currentUserId) {
                                    UserLastSeen userLastSeen = LastSeenManager.getInstance(currentUserId).getFriendLastSeen(member.getUserId());
                                    if (userLastSeen != null && userLastSeen.getType() != UserLastSeen.Type.UNRECOGNIZED) {
                                        imTeamMember.setLastSeen(userLastSeen);
                                    } else {
                                        UserLastSeen temp = tmpLastSeenMap.get((int) imTeamMember.getUid());
                                        if (temp != null) {
                                            imTeamMember.setLastSeen(temp);
                                        }
                                    }
                                } else {
                                    imTeamMember.setLastSeen(UserLastSeen.newBuilder().setType(UserLastSeen.Type.ONLINE).build());
                                }
                                // The type is compared with the value read before
                                // convertGroupMember. A change for the current user raises a
                                // permission event.
                                if (oldType != imTeamMember.getType()
                                        && (imTeamMember.getUid() == selfId || member.getUserInfo().getRealUserId() == selfId)) {
                                    AppEventPoster.postNamedEvent(currentUserId, "GROUP-MY-PERMISSION-UPDATED", intGroupId);
                                }
                                if (member.getUserInfo().getRealUserId() == selfId
                                        && team.getSelfUid() != member.getUserInfo().getUserId()) {
                                    team.setSelfUid(member.getUserInfo().getUserId());
                                    team.setSelfMember(imTeamMember);
                                    GroupMemberStore.saveSelfMember(currentUserId, imTeamMember);
                                    saveTeamToDb(team, false);
                                    SignalManager.getInstance(currentUserId).requestKeyBundleAsync(groupId, member.getUserInfo().getUserId(), null);
                                }
                                // Inserted only when absent. This path does not apply the
                                // 256-entry limit that findMember enforces.
                                synchronized (memberCache) {
                                    if (!memberCache.containsKey(imTeamMember.getUid())) {
                                        memberCache.put(imTeamMember.getUid(), imTeamMember);
                                    }
                                }
                            }
                        }
                    }
                    if (!deletedUsers.isEmpty()) {
                        StrangerManager.getInstance(currentUserId).addStrangerToDBAsync(deletedUsers, false);
                    }
                    if (!changeMap.isEmpty()) {
                        ChatInfoManager.getInstance().notifyGroupMemberInfoChange(currentUserId, (int) groupId, changeMap);
                    }
                } else {
                    resetOffset = false;
                }
                if (newMembers.size() > 0) {
                    team.getMembers().putAll(newMembers);
                }
                // State and database change only when the server offset moves forward. Team offset
                // 100 with response 150 stores 150, or 0 when a reset was asked for. A response of
                // 100 writes nothing.
                if (resp.getOffset() > team.getMemberOffsets()) {
                    if (resetOffset) {
                        team.setMemberOffsets(0L);
                    } else {
                        team.setMemberOffsets(resp.getOffset());
                    }
                    if (!addedMembers.isEmpty() || !updatedMembers.isEmpty() || !deletedMembers.isEmpty()) {
                        if (saveToDb && !addedMembers.isEmpty()) {
                            GroupMemberStore.insertMembers(currentUserId, addedMembers);
                        }
                        if (!updatedMembers.isEmpty()) {
                            if (saveToDb) {
                                GroupMemberStore.updateMembers(currentUserId, updatedMembers, null);
                            }
                            // The group id for the update notice comes from the first updated
                            // member's tid.
                            ChatInfoManager.getInstance().notifyGroupMemberInfoChange3(currentUserId,
                                    Integer.valueOf(updatedMembers.get(0).getTid()), updatedMembers);
                        }
                        if (saveToDb && !deletedMembers.isEmpty()
                                && (deletedMembers.get(0) != null && !TextUtils.isEmpty(deletedMembers.get(0).getTid()))) {
                            GroupMemberStore.deleteMembers(currentUserId, deletedMembers);
                        }
                        if (saveToDb && (!addedMembers.isEmpty() || !deletedMembers.isEmpty())) {
                            GroupMemberStore.updateMemberCount(currentUserId, team);
                        }
                        // 大的公开群不再保存新增成员
                        if (team.getGroupType() == 1 && team.getMembers().size() >= 1000) {
                            addedMembers.clear();
                        }
                        if (!addedMembers.isEmpty() || !updatedMembers.isEmpty() || !deletedMembers.isEmpty()) {
                            updateMembersToDb(addedMembers, updatedMembers, deletedMembers, resp.getOffset(),
                                    Integer.valueOf(team.getId()), saveToDb);
                        }
                    }
                }
                if (membersCreated) {
                    // A newly created map may lack the current user. It is filled from the
                    // database if that member is not already present.
                    int selfUid = GroupMemberUtils.getSelfUid(currentUserId, team);
                    if (team.getMembers().get((long) selfUid) == null) {
                        IMTeamMember selfMember = dataAction.querySelfMemberSync(team);
                        if (selfMember != null && team.getMembers().get(selfMember.getUid()) == null) {
                            team.getMembers().put(selfMember.getUid(), selfMember);
                        }
                    }
                }
                boolean finalResetOffset = resetOffset;
                // The paging decision and the callbacks continue on the main thread.
                ApplicationUtil.runOnMain(() -> onMembersHandled(team, resp, finalResetOffset, updateTime, callbacks));
            }

            private void notifyMembersError(IMTeam team, List<GroupManager.GroupInfoCallback> callbacks) {
                GroupMemberUtils.fetchMemberLastSeen(currentUserId, team, null);
                String error = BaseApplication.getInstance().getString(R.string.group_data_error);
                for (GroupManager.GroupInfoCallback listener : callbacks) {
                    if (listener != null) {
                        listener.onGroupInfoGetError(error);
                        listener.onGroupInfoGetError(-1, error);
                    }
                }
            }

            // Clears the fetch flag at once. The error callbacks run later on the main thread.
            private void onMembersInterrupted(IMTeam team, List<GroupManager.GroupInfoCallback> callbacks) {
                team.setUpdatingMemberList(false);
                if (callbacks != null) {
                    ApplicationUtil.runOnMain(() -> notifyMembersError(team, callbacks));
                }
            }

            @Override
            public void onError(int errorCode, Packet pkt) {
                String errorMsg = (int) pkt.getCmd() + " " + TeamUtils.getErrorText(im.Error.valueOf(pkt.getCmd()));
                LogUtils.error(logTag, "getMemberListFromTcp error " + errorMsg);
                // Starts a 5000 ms lockout: server time 1,000,000 gives rateLimitUntil 1,005,000,
                // and fetches before then fail at once.
                if (errorCode == 429) {
                    rateLimitUntil = TcpClient.getInstance(currentUserId).getServerTime() + 5000L;
                } else if (errorCode == 403) {
                    LogUtils.error(logTag,
                            "getMemberListFromTcp error FORBIDDEN, groupId: " + groupId + ", name: " + imTeam.getName());
                    if (AppConfig.DEBUG) {
                        LogUtils.warn(logTag, "getMemberListFromTcp record forbidden call stack: " + callStack);
                    }
                }
                // Last-seen data is still refreshed for members already known, so the list shows
                // current status despite the error.
                GroupMemberUtils.fetchMemberLastSeen(currentUserId, imTeam, null);
                imTeam.setUpdatingMemberList(false);
                if (callbacks != null) {
                    for (GroupManager.GroupInfoCallback listener : callbacks) {
                        if (listener != null) {
                            listener.onGroupInfoGetError(errorMsg);
                            listener.onGroupInfoGetError(errorCode, errorMsg);
                        }
                    }
                }
            }

            @Override
            public void onException(Throwable throwable, boolean isTimeout) {
                String errorMsg = throwable.getLocalizedMessage();
                LogUtils.error(logTag, "getMemberListFromTcp onException error " + errorMsg);
                imTeam.setUpdatingMemberList(false);
                if (callbacks != null) {
                    errorMsg = TeamUtils.getErrorMessageForThrowable(null, throwable);
                    for (GroupManager.GroupInfoCallback listener : callbacks) {
                        if (listener != null) {
                            listener.onGroupInfoGetError(errorMsg);
                            listener.onGroupInfoGetError(-1, errorMsg);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(Object response) {
                ListGroupMemberUpdatesResp resp = (ListGroupMemberUpdatesResp) response;
                if (resp != null && resp.getMembersList() != null) {
                    // Each page is handled on a tracked background task. An interruption clears
                    // the fetch flag and reports errors.
                    runInBackground(
                            () -> handleMembersResp(imTeam, resp, groupId, offsetId, updateMembersToDb, memberUpdateTime, callbacks),
                            () -> onMembersInterrupted(imTeam, callbacks));
                    return;
                }
                LogUtils.error(logTag, "getMemberListFromTcp onSuccess: error resp == null || resp.getMembersList() == null");
                if (callbacks != null) {
                    String error = BaseApplication.getInstance().getString(R.string.group_data_error);
                    for (GroupManager.GroupInfoCallback listener : callbacks) {
                        if (listener != null) {
                            listener.onGroupInfoGetError(error);
                            listener.onGroupInfoGetError(-1, error);
                        }
                    }
                }
            }

            @Override
            public Object parseFromPB(Packet pkt) {
                ListGroupMemberUpdatesResp resp = null;
                try {
                    resp = ListGroupMemberUpdatesResp.parseFrom(pkt.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.errorWithThrowable(logTag, "getMemberListFromTcp parseFromPB: exception", e);
                }
                return resp;
            }
        });
    }

    /**
     * 在后台执行任务，被中断时执行 onInterrupted
     */
    public TaskRunner.TaskCallback runInBackground(@NonNull CallbackUtils.VoidCallback task, @NonNull CallbackUtils.VoidCallback onInterrupted) {
        // Returns null for a null task, even though the parameter is marked NonNull.
        if (task == null) {
            return null;
        }
        TaskRunner.TaskCallback runner = new TaskRunner.TaskCallback() {
            @Override
            public void onFinish() {
                // Inside the anonymous class, hashCode() is the runner's own, the same value used
                // as the key when it was added, so each task removes exactly its own entry.
                runningTasks.remove(Integer.valueOf(hashCode()));
            }

            @Override
            public void onResult(Object result) {
            }

            @Override
            public Object run(Object param) throws InterruptedException {
                task.run2();
                return null;
            }

            @Override
            public void onInterrupted(Object error) {
                if (onInterrupted != null) {
                    onInterrupted.run2();
                }
            }

        };
        // Registered before start, so onFinish can never run before the entry exists. The
        // dataActionKey tag matches the key whose queue onLogout clears.
        runningTasks.put(runner.hashCode(), runner);
        runner.setTag(dataActionKey);
        runner.setMainResult(false);
        runner.start();
        return runner;
    }
}
