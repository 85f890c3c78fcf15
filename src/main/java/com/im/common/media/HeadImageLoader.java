package com.im.common.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.base.mannotation.Logout;
import com.base.mannotation.Module;
import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.common.media.HeadImageManager.CachedBitmap;
import com.im.common.media.HeadImageManager.HeadImageCallback;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.tcp.TcpClient;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.GroupManager.GroupInfoCallback;
import com.im.contact.GroupManager.MembersLoadCallback;
import com.im.contact.StrangerManager;
import com.im.contact.model.ContactBean;
import com.im.main.MyApplication;
import com.im.user.uinfo.UserInfo;

import im.User;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Module(moduleDef = 2)
public class HeadImageLoader {
    private static final String LOG_TAG = "p";
    /*用户的头像缓存*/
    private Map<Integer, HeadImageManager.CachedBitmap> userHeadCache = new LinkedHashMap<Integer, HeadImageManager.CachedBitmap>(MAX_CACHE_SIZE, 0.75f, true);
    /*群头像缓存*/
    private Map<Integer, HeadImageManager.CachedBitmap> groupHeadCache = new LinkedHashMap<Integer, HeadImageManager.CachedBitmap>(MAX_CACHE_SIZE, 0.75f, true);
    /*头像加载任务线程*/
    private Map<Integer, TaskRunner.TaskCallback> loadThreads = new ConcurrentHashMap<>();
    /**
     * Keyed by callback hashCode and holding the download currently in flight for that callback,
     * so that a newer request, cancelLoad or logout can detach its listener through
     * FileTranslateHelper.releaseListener. The path slot is filled with the photo id, which is the
     * same key the download was started with.
     */
    private Map<Integer, PendingDownload> pendingDownloads = new ConcurrentHashMap<>();
    /*已被删除的好友，记录id*/
    private Map<Integer, Boolean> deletedUsers = new ConcurrentHashMap<>();
    /*缓存的读写锁*/
    private ReentrantReadWriteLock userCacheLock = new ReentrantReadWriteLock();
    /**
     * Guards groupHeadCache, as userCacheLock guards userHeadCache; every access in this class
     * takes the write lock because get on an access-ordered LinkedHashMap moves the entry and so
     * changes the map's structure.
     */
    private ReentrantReadWriteLock groupCacheLock = new ReentrantReadWriteLock();
    /*用来保证只创建一个文件夹*/
    private Object dirLock = new Object();
    /*头像存放的文件夹路径*/
    private String userHeadDir;
    /**
     * Set once by obtainStorageHeadPath to the per-account directory, while userHeadDir is set by
     * obtainUserHeadPath; both are filled under dirLock. File names are appended to this value
     * directly with no separator added.
     */
    private String storageHeadDir;
    /**
     * Central per-request state: for each callback key, the id, head type, name, shape and
     * callback of its latest request. Async stages look the entry up again and compare id and type
     * with what they started from, and an entry is removed when a final drawable or error is
     * delivered, which ends the request.
     */
    private Map<Integer, HeadLoadData> loadDataMap = new ConcurrentHashMap<>();

    /**
     * Cap for each recent-bitmap map; when a put finds a map at exactly this size, it evicts one
     * least-recently-accessed entry first, so each map stays at 500 or fewer. It also serves as
     * the initial capacity of both maps.
     */
    private static final int MAX_CACHE_SIZE = 500;

    /**
     * Pairs a download listener with the key it was registered under, because releaseListener
     * needs both to detach it.
     */
    private static class PendingDownload {
        private FileDownloadListener listener;
        private String path;

        public PendingDownload(String path, FileDownloadListener listener) {
            this.listener = listener;
            this.path = path;
        }

        public FileDownloadListener getListener() {
            return listener;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Mutable record that is reused when the same callback asks for another avatar. id is volatile
     * because worker threads read it to notice that the record was retargeted while they ran.
     */
    private static class HeadLoadData {
        public static final int TYPE_USER = 0;
        public static final int TYPE_GROUP = 1;
        private volatile int id;
        private String name;
        private int headType;
        /**
         * For user requests reset sets this to true. For group requests, loadGroupHead stores its
         * rectangle argument here, and loadGroupHeadByTeam reads it together with a positive left
         * time to choose the deleted icon.
         */
        private boolean deleted;
        private HeadImageCallback listener;
        private HeadImageManager.SHAPE shape = HeadImageManager.SHAPE.CIRCLE;

        public HeadLoadData(int headType, int id, String name, HeadImageCallback listener) {
            reset(headType, id, name, listener);
        }

        public HeadLoadData(int headType, int id, String name, boolean deleted, HeadImageCallback listener) {
            resetWithDeleted(headType, id, name, deleted, listener);
        }

        /**
         * Snapshot used to remember the id and type at the start of an async step. shape is not
         * copied and stays CIRCLE in the copy.
         */
        public HeadLoadData(HeadLoadData data) {
            headType = data.getHeadType();
            id = data.getId();
            name = data.getName();
            deleted = data.isDeleted();
            listener = data.listener;
        }

        public int getId() {
            return id;
        }

        public HeadImageCallback getListener() {
            return listener;
        }

        public String getName() {
            return name;
        }

        public HeadImageManager.SHAPE getShape() {
            return shape;
        }

        public int getHeadType() {
            return headType;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShape(HeadImageManager.SHAPE shape) {
            this.shape = shape;
        }

        /**
         * Retargets a reused record. For TYPE_USER it sets deleted to true; for other types
         * deleted keeps its earlier value, and shape goes back to CIRCLE in every case.
         */
        public void reset(int headType, int id, String name, HeadImageCallback listener) {
            this.headType = headType;
            this.id = id;
            this.name = name;
            this.listener = listener;
            if (headType == TYPE_USER) {
                deleted = true;
            }
            this.shape = HeadImageManager.SHAPE.CIRCLE;
        }

        /**
         * Unlike reset, this sets deleted from the argument and leaves shape as it was.
         */
        public void resetWithDeleted(int headType, int id, String name, boolean deleted, HeadImageCallback listener) {
            this.headType = headType;
            this.id = id;
            this.name = name;
            this.deleted = deleted;
            this.listener = listener;
        }
    }

    /**
     * Account used by every manager lookup, the TCP state check and the storage directory.
     */
    private final long accountId;

    protected HeadImageLoader(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Entry point for a user avatar by uid. It registers or retargets the callback's record and
     * answers at once for an invalid uid or a memory hit. Otherwise it sends a placeholder and
     * finishes on a worker task.
     */
    protected void loadUserHeadDrawable(int uid, final String name, @NonNull HeadImageCallback finaLisntener) {
        // @NonNull is only an annotation; a null callback cannot be keyed, so it is logged and
        // ignored.
        if (finaLisntener == null) {
            LogUtils.error(LOG_TAG, "loadUserHeadDrawable: error listener == null, uid: " + uid + ", name: " + name);
            return;
        }
        Resources resources = MyApplication.getApp().getResources();
        // Requests are keyed by the callback's hashCode, so a callback reused for another uid
        // shares this entry and overwrites it.
        HeadLoadData loadData = loadDataMap.get(finaLisntener.hashCode());
        if (loadData == null) {
            loadData = new HeadLoadData(HeadLoadData.TYPE_USER, uid, name, finaLisntener);
            loadDataMap.put(finaLisntener.hashCode(), loadData);
        } else {
            // Cancelling before the reset stops a task or download for the previous target from
            // delivering into the retargeted record.
            cancelLoad(finaLisntener.hashCode());
            loadData.reset(HeadLoadData.TYPE_USER, uid, name, finaLisntener);
        }
        // uid 0 or below gets the default avatar immediately with no lookup; deliverHeadDrawable
        // then also clears that id's recent cache entry.
        if (uid <= 0) {
            LogUtils.error(LOG_TAG, "loadUserHeadDrawable: error uid <= 0");
            deliverHeadDrawable(finaLisntener, resources.getDrawable(R.drawable.im_avatar_default), null);
            return;
        }
        // A memory hit delivers directly and skips both the placeholder and the worker.
        if (tryLoadUserFromCache(loadData)) return;
        // Gives the view something to show, either the recent bitmap or a lettered or default
        // image, while the worker runs.
        loadRecentHeadDrawable(loadData);
        // runLoadAsync cancels and replaces any task already registered for this key, and start
        // runs the job off the main thread.
        runLoadAsync(finaLisntener.hashCode(), () -> loadUserHeadInner(finaLisntener)).start();
    }

    /*子线程中加载用户头像，缓存没有就查询联系人，再没有就从网络获取*/
    private void loadUserHeadInner(final HeadImageCallback listener) {
        // The entry may already be gone because an earlier delivery or error removed it; then
        // there is nothing left to do.
        HeadLoadData loadData = loadDataMap.get(listener.hashCode());
        if (loadData == null) {
            return;
        }
        // Checked again on the worker because memory may have been filled since the request was
        // made.
        if (tryLoadUserFromCache(loadData)) {
            return;
        }
        int uid = loadData.getId();
        ContactManager manager = ContactManager.getInstance(accountId);
        // In-memory contact first and a database read second, both running on this worker thread.
        ContactBean contact = manager.getContact(uid);
        if (contact == null) {
            contact = ContactManager.getInstance(accountId).getContactWithDbRead(uid);
        }
        if (contact != null) {
            if (contact.getContactIdL() == uid //可能被复用了，id不相等了
                && loadData.headType == HeadLoadData.TYPE_USER) {
                applyContactHead(loadData, contact, null);
            }
        } else if (TcpClient.getInstance(accountId).getConnectState() == TcpClient.ConnectState.connected) {
            fetchUserFromNet(uid, listener.hashCode());
        } else {
            LogUtils.error(LOG_TAG, "loadUserHeadDrawable: error runner contact == null, tcp not connected");
            notifyLoadError(listener.hashCode(), -2,
                MyApplication.getApp().getString(R.string.net_err));
        }
    }

    /*加载用户头像，先查询缓存，没有在进行数据加载*/
    private boolean tryLoadUserFromCache(HeadLoadData loadData) {
        // Returns true once a result has been delivered or a photo load has started, and false
        // when the caller must continue asynchronously. Sources are tried in order: in-memory
        // contact, cached contact, then a stranger or a group member record held in memory.
        Resources resources = MyApplication.getApp().getResources();
        int uid = loadData.getId();
        HeadImageCallback listener = loadData.getListener();
        ContactBean contact = (ContactManager.getInstance(accountId)).getContactInMemory(uid);
        if (contact != null) {
            // A friend's nick replaces whatever name the caller passed, whereas the later sources
            // only fill an empty name.
            loadData.setName(contact.getNick());
            // Both the photo id and the key are needed to fetch and decrypt the image. If either
            // is empty the deleted check below is skipped and the default drawable becomes final.
            if (!TextUtils.isEmpty(contact.getPhotoFileId()) && !TextUtils.isEmpty(contact.getPhotoFileDecryptKey())) {
                if (contact.isUserDeleted()) {
                    //如果是删除好友，展示删除好友头像
                    deletedUsers.put(uid, true);
                    deliverHeadDrawable(listener, resources.getDrawable(R.drawable.ic_deleted_user), null);
                    return true;
                }
                // hdHead true makes tryLoadHeadByPhotoId place the file under the per-account
                // storage directory.
                tryLoadHeadByPhotoId(loadData, contact.getPhotoFileId(), contact.getPhotoFileDecryptKey(), true);
                return true;
            } else {
                LogUtils.warn(LOG_TAG, "loadUserHeadDrawableInnerMemory: warning friend has no photo data, photoId: " +
                    contact.getPhotoFileId() + ", decryptKey empty: " + TextUtils.isEmpty(contact.getPhotoFileDecryptKey()));
                deliverHeadDrawable(listener, defaultDrawable(loadData), null);
                return true;
            }
        }
        // The cached contact is consulted only when no in-memory contact exists.
        ContactBean cachedContact = (ContactManager.getInstance(accountId)).getCachedContact(uid);
        if (cachedContact != null && !TextUtils.isEmpty(cachedContact.getNick()) && TextUtils.isEmpty(loadData.getName())) {
            loadData.setName(cachedContact.getNick());
        }
        // A deleted cached contact ends the request with the deleted icon even when the stranger
        // and member checks below would have found data.
        if ((cachedContact != null) && cachedContact.isUserDeleted()) {
            //如果是删除好友，展示删除好友头像
            deletedUsers.put(uid, true);
            deliverHeadDrawable(listener, resources.getDrawable(R.drawable.ic_deleted_user), null);
            return true;
        }

        // Either a stranger record or a member record for this uid is enough to proceed;
        // applyContactHead chooses between them when both exist.
        ContactBean stranger = StrangerManager.getInstance(accountId).getStrangerFromMemory(uid);
        IMTeamMember member = GroupManager.getInstance().getIMTeamMemberByUid(accountId, uid);
        if (stranger == null && member == null) return false;
        applyContactHead(loadData, stranger, member);
        return true;
    }

    /*加载用户头像的方法*/
    protected void loadUserHeadDrawableByPhotoInfo(int uid, final String name, String photoId,
                                                   String decryptKey, boolean isDeletedUser,
                                                   @NonNull HeadImageCallback finaLisntener) {
        // Variant for callers that already hold the photo id, key and deleted flag: it does no
        // contact lookup, sends no placeholder and starts no worker task. A null callback is
        // logged and dropped.
        if (finaLisntener == null) {
            LogUtils.error(LOG_TAG, "loadUserHeadDrawableByPhotoInfo: error listener == null, uid: " + uid + ", name: " + name);
            return;
        }
        Resources resources = MyApplication.getApp().getResources();
        HeadLoadData loadData = loadDataMap.get(finaLisntener.hashCode());
        if (loadData == null) {
            loadData = new HeadLoadData(HeadLoadData.TYPE_USER, uid, name, finaLisntener);
            loadDataMap.put(finaLisntener.hashCode(), loadData);
        } else {
            cancelLoad(finaLisntener.hashCode());
            loadData.reset(HeadLoadData.TYPE_USER, uid, name, finaLisntener);
        }
        if (uid <= 0) {
            LogUtils.error(LOG_TAG, "loadUserHeadDrawableByPhotoInfo: error uid <= 0");
            deliverHeadDrawable(finaLisntener, resources.getDrawable(R.drawable.im_avatar_default), null);
            return;
        }
        // The deleted flag takes priority over any photo data passed in.
        if (isDeletedUser) {
            //如果是删除好友，展示删除好友头像
            deletedUsers.put(uid, true);
            deliverHeadDrawable(finaLisntener, resources.getDrawable(R.drawable.ic_deleted_user), null);
            return;
        }
        if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(decryptKey)) {
            tryLoadHeadByPhotoId(loadData, photoId, decryptKey, true);
        } else {
            LogUtils.error(LOG_TAG, "loadUserHeadDrawableByPhotoInfo: error TextUtils.isEmpty(photoId) || TextUtils.isEmpty(decryptKey), photoId: " + photoId +
                ", decryptKey empty: " + TextUtils.isEmpty(decryptKey));
            // The error is sent first and removes the entry, so the later deliverHeadDrawable
            // finds no record, skips the cache update and posts a dispatch with id -1. The
            // callback therefore gets onError followed by onDrawableLoaded with the default
            // drawable.
            notifyLoadError(finaLisntener.hashCode(), -1, resources.getString(R.string.common_data_error));
            deliverHeadDrawable(finaLisntener, defaultDrawable(loadData), null);
        }
    }

    /**
     * Loads the contact from the server through ContactManager. Both callbacks first confirm that
     * the key still targets this uid as a user, so a late answer for a retargeted callback is
     * dropped.
     */
    private void fetchUserFromNet(int uid, int loadKey) {
        ContactManager.getInstance(accountId).loadContactWithCallback(accountId, uid, null, false, new ContactManager.ContactLoadCallback() {
            @Override
            public void onLoaded(ContactBean contact, Object o) {
                final HeadLoadData loadData = loadDataMap.get(loadKey);
                if (loadData == null) return;
                // The callback may have been reused for another uid or for a group while the
                // request was in flight.
                if (loadData.getId() != uid || loadData.getHeadType() != HeadLoadData.TYPE_USER) {
                    return;
                }
                // A successful call with no contact is treated as a data error, code -1.
                if (contact == null) {
                    LogUtils.error(LOG_TAG, "loadUserHeadFromNet onGetContactInfoSuccess: error contact == null, uid: " + uid);
                    notifyLoadError(loadKey, -1, MyApplication.getApp().getString(R.string.common_data_error));
                    return;
                }
                applyContactHead(loadData, contact, null);
            }

            @Override
            public void onError(String errorInfo) {
                LogUtils.error(LOG_TAG, "loadUserHeadFromNet onGetContactInfoError: error, uid: " + uid + ", " + errorInfo);
                final HeadLoadData loadData = loadDataMap.get(loadKey);
                if (loadData == null) return;
                if (loadData.getId() != uid || loadData.getHeadType() != HeadLoadData.TYPE_USER) {
                    return;
                }
                notifyLoadError(loadKey, -2, MyApplication.getApp().getString(R.string.net_err));
            }
        });
    }

    /**
     * Loads the signed-in user's own avatar straight from the photo fields on UserInfo, with no
     * placeholder and no worker task. hdHead chooses the per-account storage directory when true
     * and the headImages folder under the app files directory when false.
     */
    protected void loadLoginUserHead(@NonNull UserInfo accountBean, boolean hdHead, @NonNull HeadImageCallback listener) {
        if (listener == null) {
            LogUtils.error(LOG_TAG, "loadLoginUserHeadDrawable: error listener == null");
            return;
        }
        Resources resources = MyApplication.getApp().getResources();
        if (accountBean == null) {
            LogUtils.error(LOG_TAG, "loadLoginUserHeadDrawable: error userInfo == null");
            deliverHeadDrawable(listener, resources.getDrawable(R.drawable.im_avatar_default), null);
            return;
        }

        // Narrowed to int because records and caches use int ids.
        int uid = (int) accountBean.getUserId();
        final String nick = accountBean.getNick();
        HeadLoadData loadData = loadDataMap.get(listener.hashCode());
        if (loadData == null) {
            loadData = new HeadLoadData(HeadLoadData.TYPE_USER, uid, nick, listener);
            loadDataMap.put(listener.hashCode(), loadData);
        } else {
            cancelLoad(listener.hashCode());
            loadData.reset(HeadLoadData.TYPE_USER, uid, nick, listener);
        }

        String photoId = accountBean.photoFileId;
        String decryptKey = accountBean.photoFileDecryptKey;
        // Without both photo fields, the lettered avatar built from the nick, or the default
        // image, becomes the final result.
        if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(decryptKey)) {
            tryLoadHeadByPhotoId(loadData, photoId, decryptKey, hdHead);
        } else {
            LogUtils.warn(LOG_TAG, "loadLoginUserHeadDrawable: warning no photoId or decryptKey, photoId: " + photoId +
                ", decryptKey empty: " + TextUtils.isEmpty(decryptKey));
            deliverHeadDrawable(listener, defaultDrawable(loadData), null);
        }
    }

    /**
     * Group avatar by id. rectangle is stored in the record's deleted slot, and shape is not set
     * from it here. The method tries the local group first; otherwise it sends a placeholder and
     * continues on a worker that queries the group with option false, fetches from the server when
     * connected, or falls back to the stored conversation.
     */
    protected void loadGroupHead(int groupId, final String name, boolean rectangle, @NonNull HeadImageCallback listener) {
        if (listener == null) {
            LogUtils.error(LOG_TAG, "loadGroupHeadDrawable: error listener == null, groupId: " + groupId + ", name: " + name);
            return;
        }
        Resources resources = MyApplication.getApp().getResources();
        HeadLoadData loadData = loadDataMap.get(listener.hashCode());
        if (loadData == null) {
            // This constructor keeps shape at CIRCLE; the rectangle look for groups comes from
            // shapeForGroup when the team supports topics.
            loadData = new HeadLoadData(HeadLoadData.TYPE_GROUP, groupId, name, rectangle, listener);
            loadDataMap.put(listener.hashCode(), loadData);
        } else {
            cancelLoad(listener.hashCode());
            loadData.resetWithDeleted(HeadLoadData.TYPE_GROUP, groupId, name, rectangle, listener);
        }
        if (groupId <= 0) {
            LogUtils.error(LOG_TAG, "loadGroupHeadDrawable: error groupId <= 0" + groupId);
            deliverHeadDrawable(listener, resources.getDrawable(R.drawable.im_avatar_group), null);
            return;
        }
        // tryLoadGroupHeadLocal uses option true; the worker below retries with false.
        if (tryLoadGroupHeadLocal(loadData)) return;
        loadRecentHeadDrawable(loadData);
        runLoadAsync(listener.hashCode(), new CallbackUtils.VoidCallback() {
            @Override
            public void run2() {
                // The task stops if the entry was removed or retargeted to another group id before
                // it ran.
                HeadLoadData loadDataInner = loadDataMap.get(listener.hashCode());
                if (loadDataInner == null) return;
                final int groupIdInner = loadDataInner.getId();
                if (groupIdInner != groupId) return;
                // A found team decides the result through loadGroupHeadByTeam; otherwise the
                // connection state picks between server and offline fallback.
                IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(accountId, groupIdInner, false);
                if (imTeam != null) {
                    loadGroupHeadByTeam(loadDataInner, imTeam);
                } else if (TcpClient.getInstance(accountId).getConnectState() == TcpClient.ConnectState.connected) {
                    fetchGroupInfo(groupIdInner, listener.hashCode());
                } else {
                    // Offline: borrow the display name and topic-based shape from the stored
                    // conversation so that a lettered avatar can still be drawn.
                    if (TextUtils.isEmpty(loadDataInner.getName())) {
                        Conversation conversation = ConversationRouter.getInstance(accountId).queryConversation(TeamUtils.buildGroupDialogId(groupIdInner), true);
                        if (conversation != null) {
                            loadDataInner.setName(conversation.getDisplayName());
                            loadDataInner.setShape(conversation.isTopicConversation() ?
                                HeadImageManager.SHAPE.RECTANGLE : HeadImageManager.SHAPE.CIRCLE);
                        }
                    }
                    LogUtils.error(LOG_TAG, "loadGroupHeadDrawable onCallBack: error tcp is not connected, loadDataInner.getName(): "
                        + loadDataInner.getName());
                    // With any name a lettered avatar is final; with none the request fails with
                    // -2.
                    if (!TextUtils.isEmpty(loadDataInner.getName())) {
                        deliverHeadDrawable(listener, defaultDrawable(loadDataInner), null);
                    } else {
                        notifyLoadError(listener.hashCode(), -2,
                            MyApplication.getApp().getString(R.string.net_err));
                    }
                }
            }
        }).start();
    }

    /**
     * Synchronous local check; on a hit the team's data decides the final drawable, and true tells
     * the caller not to start a worker.
     */
    private boolean tryLoadGroupHeadLocal(HeadLoadData loadData) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(accountId,
            loadData.getId(), true);
        if (imTeam == null) return false;
        loadGroupHeadByTeam(loadData, imTeam);
        return true;
    }

    /**
     * Server fetch of the group's info; both handlers below first confirm that the key still
     * targets this group id as TYPE_GROUP.
     */
    private void fetchGroupInfo(int groupId, int loadKey) {
        TeamUtils.getGroupInfoAsync(accountId, groupId, new GroupInfoCallback() {
            @Override
            public void onGroupInfoGetSuccess(IMTeam imTeam, Object o) {
                // On success the team goes through the same path as a local hit.
                HeadLoadData temp = loadDataMap.get(loadKey);
                if (temp == null) return;
                if (temp.getId() != groupId || temp.getHeadType() != HeadLoadData.TYPE_GROUP)
                    return;
                loadGroupHeadByTeam(temp, imTeam);
            }

            @Override
            public void onGroupInfoGetError(String errorInfo) {

            }

            @Override
            public void onGroupInfoGetError(int errorCode, String errorInfo) {
                HeadLoadData temp = loadDataMap.get(loadKey);
                if (temp == null) return;
                if (temp.getId() != groupId || temp.getHeadType() != HeadLoadData.TYPE_GROUP) return;
                // With 403 the deleted icon is queued for delivery, and then notifyLoadError
                // removes the entry and reports -2, so the callback receives both the icon and the
                // error.
                if (errorCode == 403) {
                    deliverHeadDrawable(temp.getListener(), MyApplication.getApp().getDrawable(R.drawable.ic_deleted_user), null);
                }
                notifyLoadError(loadKey, -2,
                    MyApplication.getApp().getString(R.string.net_err));
            }
        });
    }

    /**
     * Group variant for callers that already hold the photo data. rectangle sets shape directly
     * here, and reset keeps deleted unchanged for groups.
     */
    protected void loadGroupHeadByPhotoInfo(int groupId, final String name, String photoId,
                                            String decryptKey, boolean rectangle,
                                            @NonNull HeadImageCallback listener) {
        if (listener == null) {
            LogUtils.error(LOG_TAG, "loadGroupHeadDrawableByPhotoInfo: error listener == null, groupId: " + groupId + ", name: " + name);
            return;
        }
        Resources resources = MyApplication.getApp().getResources();
        HeadLoadData loadData = loadDataMap.get(listener.hashCode());
        if (loadData == null) {
            loadData = new HeadLoadData(HeadLoadData.TYPE_GROUP, groupId, name, listener);
            loadDataMap.put(listener.hashCode(), loadData);
        } else {
            cancelLoad(listener.hashCode());
            loadData.reset(HeadLoadData.TYPE_GROUP, groupId, name, listener);
        }
        if (groupId <= 0) {
            LogUtils.error(LOG_TAG, "loadGroupHeadDrawableByPhotoInfo: error uid <= 0");
            deliverHeadDrawable(listener, resources.getDrawable(R.drawable.im_avatar_group), null);
            return;
        }
        // Set after reset, because reset restores CIRCLE.
        if (rectangle) loadData.shape = HeadImageManager.SHAPE.RECTANGLE;
        if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(decryptKey)) {
            tryLoadHeadByPhotoId(loadData, photoId, decryptKey, true);
        } else {
            LogUtils.error(LOG_TAG, "loadGroupHeadDrawableByPhotoInfo: error TextUtils.isEmpty(photoId) || TextUtils.isEmpty(decryptKey), photoId: " + photoId +
                ", decryptKey empty: " + TextUtils.isEmpty(decryptKey));
            deliverHeadDrawable(listener, defaultDrawable(loadData), null);
        }
    }

    /**
     * Asks the server for one member of groupId; the first result is used only when its uid
     * matches the request.
     */
    private void fetchTeamMemberFromNet(int groupId, int uid, int loadKey) {
        // The API takes member ids as a list of longs, so the single uid is widened and boxed.
        List<Long> list = Arrays.asList((long) uid);
        GroupManager.getInstance().getGroupMembers(accountId, groupId, list, null,
            false, new MembersLoadCallback() {
                @Override
                public void onSuccess(List<IMTeamMember> result,
                                            List<User> failedContacts, Object o) {
                    HeadLoadData temp = loadDataMap.get(loadKey);
                    if (temp == null) return;
                    if (temp.getId() != uid || temp.getHeadType() != HeadLoadData.TYPE_USER)
                        return;
                    IMTeamMember member = null;
                    // An empty result or a different first uid counts as no member, which leads to
                    // a -1 data error.
                    if (result != null && !result.isEmpty() && result.get(0).getUid() == uid) {
                        member = result.get(0);
                    }
                    if (member != null) {
                        applyContactHead(temp, null, member);
                    } else {
                        LogUtils.error(LOG_TAG, "loadTeamMemberHeadFromNet onGetGroupMemberSuccess: error member == null");
                        notifyLoadError(loadKey, -1, MyApplication.getApp().getString(R.string.common_data_error));
                    }
                }

                @Override
                public void onError(String debugInfo, Object o) {
                    LogUtils.error(LOG_TAG, "loadTeamMemberHeadFromNet onGetGroupMembersError: error " + debugInfo + ", uid: " + uid);
                    HeadLoadData temp = loadDataMap.get(loadKey);
                    if (temp == null) return;
                    if (temp.getId() != uid || temp.getHeadType() != HeadLoadData.TYPE_USER)
                        return;
                    notifyLoadError(loadKey, -2, MyApplication.getApp().getString(R.string.net_err));
                }
            });
    }

    /**
     * Chooses a nick and photo from a contact or stranger and from a group member. A deleted
     * contact ends the request with the deleted icon. When both exist, the member replaces the
     * contact's photo only if its update time is strictly later; for example, contact 100 and
     * member 200 use the member's photo id and key, while equal times keep the contact's.
     */
    private void applyContactHead(HeadLoadData temp, ContactBean stranger, IMTeamMember member) {
        String photoId = null;
        String decId = null;
        // Names from either source only fill an empty name and never overwrite one set earlier.
        if (stranger != null) {
            if (stranger.isUserDeleted()) {
                deletedUsers.put(temp.id, true);
                deliverHeadDrawable(temp.getListener(), MyApplication.getApp().
                    getResources().getDrawable(R.drawable.ic_deleted_user), null);
                return;
            }
            String nick = stranger.getNick();
            if (!TextUtils.isEmpty(nick) && TextUtils.isEmpty(temp.getName())) {
                temp.setName(nick);
            }
            photoId = stranger.getPhotoFileId();
            decId = stranger.getPhotoFileDecryptKey();
        }
        // With no contact at all, any member record supplies the data.
        if (member != null && (stranger == null || member.getUpdateTime() > stranger.getUpdateTime())) {
            String nick = member.getNick();
            if (!TextUtils.isEmpty(nick) && TextUtils.isEmpty(temp.getName())) {
                temp.setName(nick);
            }
            photoId = member.getPhotoFileId();
            decId = member.getPhotoFileDecryptKey();
        }
        // No photo id means the lettered or default image from defaultDrawable becomes final.
        if (TextUtils.isEmpty(photoId)) {
            deliverHeadDrawable(temp.getListener(), defaultDrawable(temp), null);
        } else {
            tryLoadHeadByPhotoId(temp, photoId, decId, true);
        }
    }

    /**
     * Decides a group's final drawable from team data: deleted icon, photo load, or default image.
     */
    private void loadGroupHeadByTeam(HeadLoadData loadData, IMTeam imTeam) {
        // deleted holds the flag stored by loadGroupHead; only together with a positive left time
        // does it produce the deleted icon.
        boolean deleted = loadData.isDeleted() && imTeam.getLeftTime() > 0;
        if (deleted) {
            deliverHeadDrawable(loadData.getListener(), MyApplication.getApp().getDrawable(R.drawable.ic_deleted_user), null);
            return;
        }
        if (TextUtils.isEmpty(loadData.getName())) {
            loadData.setName(imTeam.getGroupName());
        }
        String photoId = imTeam.getPhotoFileId();
        String decryptKey = imTeam.getPhotoFileDecryptKey();
        boolean needLoad = (!TextUtils.isEmpty(photoId));
        if (needLoad) {
            // A photo id without a decrypt key cannot be decrypted, so the default drawable is
            // used and the name is logged.
            if (TextUtils.isEmpty(decryptKey)) {
                needLoad = false;
                LogUtils.error(LOG_TAG, "loadGroupHeadByIMTeam: error TextUtils.isEmpty(imTeam.getPhotoFileDecryptKey()), name: "
                    + imTeam.getName());
            }
        }
        if (needLoad) {
            tryLoadHeadByPhotoId(loadData, photoId, decryptKey, true);
        } else {
            deliverHeadDrawable(loadData.getListener(), defaultDrawable(loadData), null);
        }
    }

    /**
     * With no name it returns the bundled user or group image. With a name it returns an
     * AvatarDrawable built from the name, the id and the request's shape; deliverPlaceholder and
     * dispatchDrawable later compare that id against the live record.
     */
    private Drawable defaultDrawable(HeadLoadData loadData) {
        if (TextUtils.isEmpty(loadData.getName())) {
            return MyApplication.getApp().getResources().
                getDrawable(loadData.getHeadType() == HeadLoadData.TYPE_USER ?
                        R.drawable.im_avatar_default : R.drawable.im_avatar_group);
        }
        // shapeOf gives CIRCLE for users, and for groups the record's shape or RECTANGLE for topic
        // groups.
        return new AvatarDrawable(loadData.getName(), loadData.getId(),
            ShapeFactory.INSTANCE.createShape(shapeOf(loadData)));
    }

    /**
     * Returns null once the request has ended through delivery, error or removeLoadData.
     */
    private HeadImageCallback getListener(int loadKey) {
        HeadLoadData loadData = loadDataMap.get(loadKey);
        return loadData != null ? loadData.getListener() : null;
    }

    /**
     * Returns RECTANGLE for a locally known group that supports topics; otherwise it returns the
     * given shape unchanged, including when the group is not found.
     */
    private HeadImageManager.SHAPE shapeForGroup(int groupId, HeadImageManager.SHAPE shape) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(accountId, groupId, true);
        if (imTeam == null) {
            LogUtils.error(LOG_TAG, "obtainShapeFromGroup imTeam == null, groupId: "
                + groupId + ", maybe a non joined group");
        } else {
            if (imTeam.isSupportTopic()) {
                shape = HeadImageManager.SHAPE.RECTANGLE;
            }
        }
        return shape;
    }

    /**
     * Users get CIRCLE whatever the record's shape field holds; groups start from that field and
     * may become RECTANGLE.
     */
    private HeadImageManager.SHAPE shapeOf(HeadLoadData loadData) {
        HeadImageManager.SHAPE shape = HeadImageManager.SHAPE.CIRCLE;
        if (loadData.headType == HeadLoadData.TYPE_GROUP) {
            shape = shapeForGroup(loadData.id, loadData.shape);
        }
        return shape;
    }

    /*尝试下载图片的方法*/
    private void downloadHeadPhoto(String photoId, String decId, String path, boolean hdHead,
                                   HeadLoadData loadData, int listenerHashCode) {
        // Snapshot of id and type at the start, because the live record can be reset while the
        // download runs; both handlers compare the live entry with this copy.
        final HeadLoadData finalLoadData = new HeadLoadData(loadData);
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            public void onSuccess(DownloadTask task) {
                // Cleared first so that a later cancelLoad does not try to release a listener that
                // has already fired.
                pendingDownloads.remove(listenerHashCode);
                if (task == null || TextUtils.isEmpty(task.getSavePath())) {
                    LogUtils.error(LOG_TAG, "tryDownloadHeadImage onSuccess error fileData == null" +
                        " || fileData.getFileSavePath() == null, photoId: " + photoId);
                    notifyLoadError(listenerHashCode, -1, MyApplication.getApp().getString(R.string.net_err));
                    return;
                }
                String savePath = task.getSavePath();
                File file = new File(savePath);
                if (!file.exists() || !file.canRead()) {
                    LogUtils.error(LOG_TAG, "tryDownloadHeadImage onSuccess: error !file.exists() || !file.canRead(), " +
                        "file.exists(): " + file.exists() + ", file.canRead(): " + file.canRead() + ", path: " + savePath);
                    notifyLoadError(listenerHashCode, -3, MyApplication.getApp().getString(R.string.net_err));
                    return;
                }
                // The path is cached with a null bitmap before the retarget check, so the next
                // request for this id finds the saved file through tryLoadHeadByPhotoId even if
                // this callback has moved on.
                if (finalLoadData.getHeadType() == HeadLoadData.TYPE_USER) {
                    putUserRecentHeadBitmap(finalLoadData.getId(), null, savePath);
                } else {
                    putGroupRecentHeadBitmap(finalLoadData.getId(), null, savePath);
                }
                // Only the callback that is still waiting for the same id and type gets the
                // decoded image.
                final HeadLoadData temp = loadDataMap.get(listenerHashCode);
                if (temp == null) return;
                if (temp.getId() != finalLoadData.getId() || temp.getHeadType() != finalLoadData.getHeadType())
                    return;
                // The file now exists, so tryLoadHeadFromFile decodes it rather than downloading
                // again.
                tryLoadHeadFromFile(savePath, photoId, decId, hdHead, listenerHashCode);
            }

            @Override
            public void onProgress(DownloadTask task, long curByte, long totalByte, long speed) {
            }

            // Failures are logged and the pending entry cleared; an error is reported if the
            // listener still waits for the same id and type.
            @Override
            public void onFail(DownloadTask task, int errorType, String info) {
                final HeadLoadData temp = loadDataMap.get(listenerHashCode);
                pendingDownloads.remove(listenerHashCode);
                LogUtils.error(LOG_TAG, "downloadPhoto onDownloadFileErrorSwitch error " + info + " photoId " +
                    photoId + ", errorCode: " + errorType + "\n" + "id: " + (temp != null ? temp.getId() : null)
                    + ", name: " + (temp != null ? temp.getName() : null) + ", headType: "
                    + (temp != null ? temp.getHeadType() : null));
                // These two codes only add an extra log line; the error reported below is the same
                // as for other failures.
                if (errorType == 11 || errorType == 4) {
                    LogUtils.error(LOG_TAG, "downloadPhoto onDownloadFileErrorSwitch error onFail: " +
                        "errorCode == ERROR_DELETE_FROM_SERVER_BY_USER || errorCode == ERROR_NO_URL, " +
                        "no need to retry\n" + "photoId: " + photoId);
                }
                // A retargeted or ended request gets no error for the old target.
                if (temp != null && temp.getId() == finalLoadData.getId()
                    && temp.getHeadType() == finalLoadData.getHeadType()) {
                    notifyLoadError(listenerHashCode, -2, MyApplication.getApp().getString(R.string.net_err));
                }
            }
        };
        // Any earlier download listener for this key is detached so that only the newest one can
        // deliver.
        PendingDownload pendingDownload = pendingDownloads.remove(listenerHashCode);
        if (pendingDownload != null) {
            FileTranslateHelper.releaseListener(pendingDownload.getPath(), pendingDownload.getListener());
        }
        // Registered before the download starts so that cancelLoad can find and release the
        // listener at any point.
        pendingDownloads.put(listenerHashCode, new PendingDownload(photoId, downloadListener));
        // The key arrives as Base64 text and is decoded with NO_WRAP into the raw bytes
        // FileTranslateHelper needs; the file is saved at path, which is the .dec path.
        FileTranslateHelper.downloadWithKey(photoId, Base64.decode(decId, Base64.NO_WRAP),
            path, downloadListener);
    }

    /*解码完成后，把结果回调给监听者*/
    private void afterDecodeFromFile(String path, Bitmap bitmap, int loadKey) {
        // No entry means the request already ended, so the bitmap is dropped.
        HeadImageCallback listener = getListener(loadKey);
        if (listener == null) return;
        // A null or recycled bitmap is a decode failure and is reported as -1.
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils.error(LOG_TAG, "afterDecodeFromFile: error path: " + path);
            notifyLoadError(loadKey, -1, MyApplication.getApp().getString(R.string.common_data_error));
            return;
        }
        // path is the .dec file, so deliverHeadDrawable stores the bitmap under it in the recent
        // cache.
        deliverHeadDrawable(listener, new BitmapDrawable(bitmap), path);
    }

    /**
     * Decodes any local file for a callback without registering a record, so there are no retarget
     * checks or cache updates, and errors go straight to onError. The shape mask is applied by
     * decodeFromFile.
     */
    protected void loadHeadFromLocalFile(String path, @NonNull HeadImageManager.SHAPE shape, @NonNull HeadImageCallback listener) {
        if (listener == null) return;
        if (TextUtils.isEmpty(path)) {
            LogUtils.error(LOG_TAG, "loadHeadFromLocalFileDirectly: error TextUtils.isEmpty(path)");
            listener.onError(-1, MyApplication.getApp().getString(R.string.common_data_error));
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            LogUtils.error(LOG_TAG, "loadHeadFromLocalFileDirectly: error !file.exists(), path: " + path);
            listener.onError(-3, MyApplication.getApp().getString(R.string.common_data_error));
            return;
        }
        if (!file.canRead()) {
            LogUtils.error(LOG_TAG, "loadHeadFromLocalFileDirectly: error !file.canRead(), path: " + path);
            listener.onError(-3, MyApplication.getApp().getString(R.string.common_data_error));
            return;
        }
        long fileSize = file.length();
        // Files over 102400 bytes (1024 * 100) decode on a worker registered under this callback's
        // key, which cancels its other task; smaller files decode on the calling thread.
        if (fileSize > (1024 * 100)) {
            runLoadAsync(listener.hashCode(), () -> decodeAndDeliver(path, shape, listener)).start();
        } else {
            Bitmap bitmap = decodeFromFile(path, shape);
            // Delivery happens on the main thread in both cases.
            ApplicationUtil.runOnMain(() -> deliverBitmapAsync(listener, bitmap, path));
        }
    }

    /*根据photoId加载头像，先用缓存，再从文件或网络加载*/
    private void tryLoadHeadByPhotoId(HeadLoadData loadData, String photoId, String decryptKey, boolean hdHead) {
        // Finds where this photo lives on disk, shows the best available placeholder, then reads
        // the file or downloads it.
        String path;
        /*如果该头像没有被更换过*/
        CachedBitmap recentCache;
        if (loadData.getHeadType() == HeadLoadData.TYPE_USER) {
            recentCache = getRecentUserHeadCache(loadData.getId());
        } else {
            recentCache = getRecentGroupHeadCache(loadData.getId());
        }
        // The recent entry counts only if its key contains this photo id, meaning the avatar has
        // not changed; for example, a key ending in 42-p1.dec matches photo p1. A live bitmap
        // there is final at once.
        if (recentCache != null && recentCache.getCacheKey().contains(photoId)) {
            if (recentCache.getBitmap() != null && !recentCache.getBitmap().isRecycled()) {
                deliverHeadDrawable(loadData.getListener(), new BitmapDrawable(recentCache.getBitmap()), recentCache.getCacheKey());
                return;
            } else {
                path = recentCache.getCacheKey();
                // Cache keys are .dec paths; the suffix is stripped because it is added back once
                // below.
                if (path.endsWith(".dec")) {
                    path = path.substring(0, path.length() - ".dec".length());
                }
            }
        } else {
            // hdHead picks the per-account storage directory; otherwise the headImages folder
            // under app files.
            if (hdHead) {
                path = obtainStorageHeadPath(loadData.getId(), photoId);
            } else {
                path = obtainUserHeadPath(loadData.getId(), photoId);
            }
            if (TextUtils.isEmpty(path)) {
                LogUtils.error(LOG_TAG, "tryLoadHeadUsePhotoId: error obtainStorageHeaderCachePathInner empty, id: "
                    + loadData.getId() + ", photoId: " + photoId);
            }
        }
        // An empty path means no directory could be obtained, so the callback gets -3 directly
        // while its entry stays in the map.
        if (TextUtils.isEmpty(path)) {
            loadData.getListener().onError(-3, MyApplication.getApp().getString(R.string.common_data_error));
            return;
        }
        String decodePath = path + ".dec";
        // Placeholder: the cached bitmap if it is still alive, even from an older photo id,
        // otherwise the default image.
        if (recentCache != null && recentCache.getBitmap() != null && !recentCache.getBitmap().isRecycled()) {
            deliverDrawableAsync(loadData.getListener(), new BitmapDrawable(recentCache.getBitmap()), recentCache.getCacheKey());
        } else {
            deliverDrawableAsync(loadData.getListener(), defaultDrawable(loadData), null);
        }
        // The decrypted file is read from decodePath; when it is missing, tryLoadHeadFromFile
        // downloads to that same path.
        tryLoadHeadFromFile(decodePath, photoId, decryptKey, hdHead, loadData.getListener().hashCode());
    }

    /*尝试从本地文件加载头像*/
    private void tryLoadHeadFromFile(String path, String photoId, String decryptKey,
                                     boolean hdHead, int listenerHashCode) {
        // The record is looked up by key again because callers may pass only the key after an
        // async gap.
        HeadLoadData loadData = loadDataMap.get(listenerHashCode);
        if (loadData == null) {
            LogUtils.error(LOG_TAG, "tryLoadHeadFromFile: error loadData == null, path: " + path
                + ", listenerHashCode: " + listenerHashCode);
            return;
        }
        //2、如果图片没有缓存过，就先去下载图片
        File file = new File(path);
        // No file on disk: download it and decode in the download callback.
        if (!file.exists()) {
            downloadHeadPhoto(photoId, decryptKey, path, hdHead, loadData, listenerHashCode);
        } else {
            //3、如果有图片了，就解码加载图片显示
            if (!file.canRead()) {
                LogUtils.error(LOG_TAG, "tryLoadHeadFromFile: error !file.canRead(), path: " + path);
                notifyLoadError(listenerHashCode, -3, MyApplication.getApp().getString(R.string.common_data_error));
                return;
            }
            long fileSize = file.length();
            // The shape is fixed now from the live record; the worker uses this value even if the
            // record changes.
            HeadImageManager.SHAPE shape = shapeOf(loadData);
            // Above 102400 bytes decoding moves to a worker; the snapshot temp lets
            // decodeAndNotify spot a retarget that happens during decoding.
            boolean needLoadTask = fileSize > (1024 * 100);
            if (needLoadTask) {
                HeadLoadData temp = new HeadLoadData(loadData);
                runLoadAsync(listenerHashCode, () -> decodeAndNotify(path, shape, temp, loadData, listenerHashCode)).start();
            } else {
                // Small files decode on the current thread and go straight to afterDecodeFromFile.
                Bitmap userBitmap = decodeFromFile(path, shape);
                afterDecodeFromFile(path, userBitmap, listenerHashCode);
            }

        }
    }

    /**
     * Wraps a job in a TaskRunner task that runs off the main thread and registers it under
     * loadKey, replacing and cancelling any earlier task for that key. The caller must call start
     * on the returned task.
     */
    private TaskRunner.TaskCallback runLoadAsync(int loadKey, CallbackUtils.VoidCallback task) {
        TaskRunner.TaskCallback loadTask = new TaskRunner.TaskCallback(null) {
            @Override
            public Object run(Object input) throws InterruptedException {
                task.run2();
                return null;
            }

            @Override
            public void onResult(Object result) {

            }

            @Override
            public void onInterrupted(Object result) {

            }

            @Override
            public void onFinish() {
                //检查自己还在不在map中，是的话，删除自己，必须确保自己存在reference的时候才删除，因为存在并发问题，上次执行任务退出的时候可能要删除刚加入的任务，需要进行判断
                if (loadThreads.get(loadKey) == this) {
                    loadThreads.remove(loadKey);
                }
            }
        };
        loadTask.setTag("HeadImageManager-Thread");
        loadTask.setMainResult(false); //在子线程中执行
        // The old task is taken out of the map before it is cancelled, so its onFinish sees that
        // it is no longer mapped and leaves the new task in place.
        TaskRunner.TaskCallback oldTask = loadThreads.remove(loadKey);
        if (oldTask != null) {
            oldTask.cancel(); //取消上次的任务
        }
        loadThreads.put(loadKey, loadTask);
        return loadTask;
    }

    /*移除加载数据，并回调加载失败*/
    private void notifyLoadError(int loadKey, int errorCode, String errorInfo) {
        // Removing the entry ends the request: later stages for this key find no record and stop,
        // and a pending placeholder is dropped by deliverPlaceholder.
        HeadLoadData loadData = loadDataMap.remove(loadKey);
        if (loadData != null && loadData.getListener() != null) {
            loadData.getListener().onError(errorCode, errorInfo);
        }
    }

    /*回调最终头像：取消加载任务，更新最近头像缓存，然后回到主线程回调*/
    private void deliverHeadDrawable(HeadImageCallback listener, Drawable drawable, String path) {
        // This also cancels the task that may itself be running this delivery; the result is still
        // posted below.
        TaskRunner.TaskCallback loadTask = loadThreads.get(listener.hashCode());
        if (loadTask != null) {
            loadTask.cancel();
        }
        HeadLoadData loadData = loadDataMap.get(listener.hashCode());
        if (loadData == null) {
            LogUtils.warn(LOG_TAG, "loadHeadDrawableInner: warning loadData == null, stack:\n" + GroupLogUtil.getStackTrace());
        } else if (drawable instanceof BitmapDrawable && !TextUtils.isEmpty(path)) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (loadData.getHeadType() == HeadLoadData.TYPE_USER) {
                putUserRecentHeadBitmap(loadData.getId(), bitmapDrawable.getBitmap(), path);
            } else {
                putGroupRecentHeadBitmap(loadData.getId(), bitmapDrawable.getBitmap(), path);
            }
        } else if (loadData.getHeadType() == HeadLoadData.TYPE_USER) {
            removeUserHeadFromCache(loadData.getId());
        } else {
            removeGroupHeadInCache(loadData.getId());
        }
        // -1 is used when the record is already gone; dispatchDrawable then skips its first check.
        final int id = loadData != null ? loadData.getId() : -1;
        final int headType = loadData != null ? loadData.getHeadType() : -1;
        // id and type are captured now and compared on the main thread against the same record
        // object, which may be reset in the meantime.
        ApplicationUtil.runOnMain(() -> dispatchDrawable(loadData, id, headType, listener, drawable, path));
    }

    /*主线程中确认监听者没有被复用，再回调头像*/
    private void dispatchDrawable(HeadLoadData loadData, int id, int headType,
                                  HeadImageCallback listener, Drawable drawable, String path) {
        // Drops the result if the captured record was reset to another id or type before this ran.
        if (loadData != null && (id != loadData.getId() || headType != loadData.getHeadType())) {
            return;
        }
        // remove ends the request. A newer record under the key that targets a different id or
        // type, or a lettered avatar built for another id, causes the result to be dropped.
        HeadLoadData current = loadDataMap.remove(listener.hashCode());
        if (current != null && (current.getId() != id || current.getHeadType() != headType
            || drawable instanceof AvatarDrawable && ((AvatarDrawable) drawable).getId() != current.getId())) {
            return;
        }
        listener.onDrawableLoaded(drawable, path);
    }

    /*在主线程回调临时显示的头像*/
    private void deliverDrawableAsync(HeadImageCallback listener, Drawable drawable, String path) {
        ApplicationUtil.runOnMain(() -> deliverPlaceholder(listener, drawable, path));
    }

    /**
     * Placeholders go to onDrawableReady and leave the entry in place, unlike final results. They
     * are skipped when the request has ended or when a lettered avatar belongs to another id.
     */
    private void deliverPlaceholder(HeadImageCallback listener, Drawable drawable, String path) {
        HeadLoadData loadData = loadDataMap.get(listener.hashCode());
        if (loadData == null) {
            return;
        }
        // A lettered avatar carries the id it was built for; a mismatch means the callback was
        // retargeted after it was made.
        if (drawable instanceof AvatarDrawable && ((AvatarDrawable) drawable).getId() != loadData.id) {
            return;
        }
        listener.onDrawableReady(drawable, path);
    }

    /*取消该监听者对应的加载任务和下载任务*/
    private void cancelLoad(int loadKey) {
        TaskRunner.TaskCallback loadTask = loadThreads.remove(loadKey);
        if (loadTask != null) {
            loadTask.cancel();
        }
        // Both maps are emptied for this key, so repeated cancels do nothing.
        PendingDownload pendingDownload = pendingDownloads.remove(loadKey);
        if (pendingDownload != null) {
            FileTranslateHelper.releaseListener(pendingDownload.getPath(), pendingDownload.getListener());
        }
    }

    /**
     * Sends an immediate placeholder before async work: the recent bitmap if it is alive,
     * otherwise defaultDrawable. It does not compare the cache key with a photo id, so an earlier
     * photo of the same id may show until the final result arrives.
     */
    private void loadRecentHeadDrawable(HeadLoadData loadData) {
        /*尝试从用户的头像缓存中，获取最近使用的头像信息，有这个缓存可以提高用户体验*/
        HeadImageManager.CachedBitmap recentCache;
        if (loadData.getHeadType() == HeadLoadData.TYPE_USER) {
            recentCache = getRecentUserHeadCache(loadData.getId());
        } else {
            recentCache = getRecentGroupHeadCache(loadData.getId());
        }
        if (recentCache == null || recentCache.getBitmap() == null || recentCache.getBitmap().isRecycled()) {
            deliverDrawableAsync(loadData.getListener(), defaultDrawable(loadData), null);
        } else {
            deliverDrawableAsync(loadData.getListener(), new BitmapDrawable(recentCache.getBitmap()), recentCache.getCacheKey());
        }
    }

    /**
     * Same steps as tryLoadUserFromCache, except that the last source is this group's member
     * record looked up with option false. True means a result has been delivered or a photo load
     * has started.
     */
    private boolean tryLoadTeamMemberFromCache(int groupId, HeadLoadData loadData) {
        Resources resources = MyApplication.getApp().getResources();
        HeadImageCallback listener = loadData.getListener();
        int uid = loadData.getId();
        /*先从内存读，没有就从群内成员缓存读*/
        ContactBean contact = (ContactManager.getInstance(accountId)).getContactInMemory(uid);
        if (contact != null) {
            loadData.setName(contact.getNick());
            if (!TextUtils.isEmpty(contact.getPhotoFileId()) && !TextUtils.isEmpty(contact.getPhotoFileDecryptKey())) {
                if (contact.isUserDeleted()) {
                    //如果是删除好友，展示删除好友头像
                    deletedUsers.put(uid, true);
                    deliverHeadDrawable(listener, resources.getDrawable(R.drawable.ic_deleted_user), null);
                    return true;
                }
                tryLoadHeadByPhotoId(loadData, contact.getPhotoFileId(), contact.getPhotoFileDecryptKey(), true);
                return true;
            } else {
                LogUtils.warn(LOG_TAG, "loadTeamMemberHeadDrawableInnerMemory: warning friend has no photo data, photoId: " +
                    contact.getPhotoFileId() + ", decryptKey empty: " + TextUtils.isEmpty(contact.getPhotoFileDecryptKey()));
                deliverHeadDrawable(listener, defaultDrawable(loadData), null);
                return true;
            }
        }
        ContactBean cachedContact = (ContactManager.getInstance(accountId)).getCachedContact(uid);
        if (cachedContact != null && !TextUtils.isEmpty(cachedContact.getNick()) && TextUtils.isEmpty(loadData.getName())) {
            loadData.setName(cachedContact.getNick());
        }
        //查询该用户信息，如果已被删除，就展示删除好友头像
        if (cachedContact != null && cachedContact.isUserDeleted()) {
            deletedUsers.put(uid, true);
            deliverHeadDrawable(listener, resources.getDrawable(R.drawable.ic_deleted_user), null);
            return true;
        }
        //查询群成员缓存
        IMTeamMember member = GroupManager.getInstance().getGroupMemberWithOption(accountId, groupId, uid, false);
        // A member record alone is enough; its nick and photo pass through applyContactHead
        // without a contact.
        if (member != null) {
            applyContactHead(loadData, null, member);
            return true;
        }
        return false;
    }

    /**
     * Worker part of a member load: it repeats the cache check, then looks up the member with
     * option true, then asks the server when connected.
     */
    private void loadTeamMemberHeadInner(final HeadImageCallback listener, final int groupId) {
        final int loadKey = listener.hashCode();
        HeadLoadData loadData = loadDataMap.get(loadKey);
        if (loadData == null) {
            return;
        }
        if (tryLoadTeamMemberFromCache(groupId, loadData)) {
            return;
        }

        //查询群成员
        IMTeamMember member = GroupManager.getInstance().getGroupMemberWithOption(accountId, groupId, loadData.getId(), true);
        // Unlike the user path, a member that no longer matches the record is silently skipped
        // without an error.
        if (member != null) {
            if (member.getUid() == loadData.id //可能被复用了，id不相等了
                && loadData.headType == HeadLoadData.TYPE_USER) {
                applyContactHead(loadData, null, member);
            }
        } else {
            // Offline with no member data fails with -2.
            if (TcpClient.getInstance(accountId).getConnectState() == TcpClient.ConnectState.connected) {
                fetchTeamMemberFromNet(groupId, loadData.getId(), listener.hashCode());
            } else {
                LogUtils.error(LOG_TAG, "loadTeamMemberHeadDrawable: error runner tcp is disconnected");
                notifyLoadError(listener.hashCode(), -2,
                    MyApplication.getApp().getString(R.string.net_err));
            }
        }
    }

    /**
     * Entry point for a member avatar within a group; both ids must be positive. It follows the
     * same flow as loadUserHeadDrawable but uses group-member lookups.
     */
    protected void loadTeamMemberHeadDrawable(int groupId, int uid, final String name, @NonNull HeadImageCallback listener) {
        if (listener == null) {
            LogUtils.error(LOG_TAG, "loadTeamMemberHeadDrawable: error listener == null, uid: " + uid + ", name: " + name);
            return;
        }
        Resources resources = MyApplication.getApp().getResources();
        HeadLoadData loadData = loadDataMap.get(listener.hashCode());
        if (loadData == null) {
            loadData = new HeadLoadData(HeadLoadData.TYPE_USER, uid, name, listener);
            loadDataMap.put(listener.hashCode(), loadData);
        } else {
            cancelLoad(listener.hashCode());
            loadData.reset(HeadLoadData.TYPE_USER, uid, name, listener);
        }
        // The record is registered before this check, so deliverHeadDrawable finds it and clears
        // the uid's recent cache entry.
        if (groupId <= 0 || uid <= 0) {
            LogUtils.error(LOG_TAG, "loadTeamMemberHeadDrawable: error groupId <= 0 || uid <= 0, groupId: " + groupId + ", uid: " + uid);
            deliverHeadDrawable(listener, resources.getDrawable(R.drawable.im_avatar_default), null);
            return;
        }
        if (tryLoadTeamMemberFromCache(groupId, loadData)) return;
        loadRecentHeadDrawable(loadData);
        runLoadAsync(listener.hashCode(), () -> loadTeamMemberHeadInner(listener, groupId)).start();
    }

    /**
     * Uses a member object that is already in hand: the name comes from getShowName and the photo
     * goes through applyContactHead without a contact, so there are no lookups and no worker.
     */
    protected void loadTeamMemberHeadDrawableByMember(@NonNull final IMTeamMember member,
                                                      @NonNull HeadImageCallback listener) {
        if (listener == null) {
            LogUtils.error(LOG_TAG, "loadTeamMemberHeadDrawable: error listener == null, uid: "
                + (member != null ? member.getUid() : null));
            return;
        }
        Resources resources = MyApplication.getApp().getResources();
        if (member == null) {
            LogUtils.error(LOG_TAG, "loadTeamMemberHeadDrawable: error member == null");
            deliverHeadDrawable(listener, resources.getDrawable(R.drawable.im_avatar_default), null);
            return;
        }
        // Narrowed to int for the record and cache keys.
        int uid = (int) member.getUid();
        String name = member.getShowName();
        HeadLoadData loadData = loadDataMap.get(listener.hashCode());
        if (loadData == null) {
            loadData = new HeadLoadData(HeadLoadData.TYPE_USER, uid, member.getShowName(), listener);
            loadDataMap.put(listener.hashCode(), loadData);
        } else {
            cancelLoad(listener.hashCode());
            loadData.reset(HeadLoadData.TYPE_USER, uid, name, listener);
        }
        // Checked after registering, so the default image is delivered through the normal record
        // and cache handling.
        if (member.getUid() <= 0) {
            LogUtils.error(LOG_TAG, "loadTeamMemberHeadDrawable: error groupId <= 0 || uid <= 0, uid: "
                + member.getUid());
            deliverHeadDrawable(listener, resources.getDrawable(R.drawable.im_avatar_default), null);
            return;
        }
        // Member data alone decides between the photo load and the lettered or default image.
        applyContactHead(loadData, null, member);
    }

    /**
     * Main-thread delivery used by loadHeadFromLocalFile's paths; no record checks or cache
     * updates happen here.
     */
    private static void deliverBitmap(HeadImageCallback listener, Bitmap bitmap, String path) {
        listener.onDrawableLoaded(new BitmapDrawable(bitmap), path);
    }

    private static void deliverBitmapAsync(HeadImageCallback listener, Bitmap bitmap, String path) {
        listener.onDrawableLoaded(new BitmapDrawable(bitmap), path);
    }

    /**
     * Worker-side decode for loadHeadFromLocalFile, posting the result to the main thread.
     */
    private void decodeAndDeliver(String path, HeadImageManager.SHAPE shape, HeadImageCallback listener) {
        Bitmap bitmap = decodeFromFile(path, shape);
        ApplicationUtil.runOnMain(() -> deliverBitmap(listener, bitmap, path));
    }

    // 子线程聚焦解码path对应的图片，然后回到主线程
    private void decodeAndNotify(String path, HeadImageManager.SHAPE shape,
                                 HeadLoadData temp, HeadLoadData loadData, int listenerHashCode) {
        Bitmap bitmap = decodeFromFile(path, shape);
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                // temp was copied before the task began and loadData is the live record; a
                // mismatch means the callback was retargeted during decoding, and the bitmap is
                // discarded.
                if (temp.id != loadData.id || temp.headType != loadData.headType) return;
                afterDecodeFromFile(path, bitmap, listenerHashCode);
            }
        });
    }

    /**
     * Synchronous best-effort avatar for immediate display; it starts no loading. It checks for a
     * deleted user (deletedUsers, in-memory contact, stranger), then the recent bitmap, then a
     * lettered oval from the friend's nick or the given name, then the default image.
     */
    protected Drawable getUserHeadDrawableInCache(int uid, String name) {
        // Users marked deleted by any earlier load return the deleted icon with no further
        // lookups.
        boolean deleted = deletedUsers.containsKey(uid);
        if (deleted) return BaseApplication.getInstance().getResources().getDrawable(R.drawable.ic_deleted_user);
        /*先判断该用户是否已被删除，如果是被删除的，不显示大头*/
        ContactBean contactBean = (ContactManager.getInstance(accountId)).getContactInMemory(uid);
        if (contactBean != null && contactBean.isUserDeleted()) {
            //如果是删除好友，展示删除好友头像
            return BaseApplication.getInstance().getResources().getDrawable(R.drawable.ic_deleted_user);
        }
        String friendName = null;
        if (contactBean != null) {
            friendName = contactBean.getNick();
        }

        ContactBean stranger = StrangerManager.getInstance(accountId).getStrangerFromMemory(uid);
        if (stranger != null && stranger.isUserDeleted()) {
            return BaseApplication.getInstance().getResources().getDrawable(R.drawable.ic_deleted_user);
        }
        // A friend's nick overrides the caller's name for the lettered avatar.
        if (!TextUtils.isEmpty(friendName)) {
            name = friendName;
        }

        //1、去用户的头像缓存查看头像是否全局缓存过
        Bitmap bitmap = null;
        // The write lock is taken even though this only reads, because get reorders the
        // access-ordered map.
        userCacheLock.writeLock().lock();
        try {
            CachedBitmap tempCache = userHeadCache.get(uid);
            if (tempCache != null) {
                bitmap = tempCache.getBitmap();
            }
        } catch (Exception ex) {
        } finally {
            userCacheLock.writeLock().unlock();
        }

        Drawable result;

        //2、先取缓存中的图片显示
        if (bitmap == null || bitmap.isRecycled()) {
            //3、如果全局缓存没有取过头像，就显示默认头像
            if (!TextUtils.isEmpty(name)) {
                //4、自己生成头像图
                result = new AvatarDrawable(name, uid, new OvalShape());
            } else {//4、显示系统默认头像
                result = BaseApplication.getInstance().getResources().getDrawable(R.drawable.im_avatar_default);
            }
        } else {
            // A new drawable wraps the shared cached bitmap; the bitmap itself is not copied here.
            result = new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
        }
        return result;
    }

    /**
     * Group counterpart: the lettered avatar is RECTANGLE when rectangle is set or the team
     * supports topics, and CIRCLE otherwise. No deleted check is made for groups.
     */
    protected Drawable getGroupHeadDrawableInCache(int groupId, String name, boolean rectangle) {
        //1、去群头像缓存查看头像是否缓存过
        Bitmap bitmap = null;
        // The write lock is needed for the same reordering reason as in the user cache.
        groupCacheLock.writeLock().lock();
        try {
            CachedBitmap cache = groupHeadCache.get(groupId);
            if (cache != null) {
                bitmap = cache.getBitmap();
            }
        } catch (Exception ex) {
            LogUtils.error(LOG_TAG, "getGroupHeadDrawableInCache: error 1 " + ex.getMessage());
        } finally {
            groupCacheLock.writeLock().unlock();
        }

        Drawable result;

        //2、取缓存好的图片显示
        if (bitmap == null || bitmap.isRecycled()) {
            //3、没有缓存，就去找群的默认头像
            if (!TextUtils.isEmpty(name)) {
                //4、自己生成头像图
                result = new AvatarDrawable(name, groupId, ShapeFactory.INSTANCE.
                    createShape(shapeForGroup(groupId, rectangle ?
                        HeadImageManager.SHAPE.RECTANGLE : HeadImageManager.SHAPE.CIRCLE)));
            } else {
                //4、取默认的群头像图片
                result = BaseApplication.getInstance().getResources().getDrawable(R.drawable.im_avatar_group);
            }
        } else {
            result = new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
        }
        return result;
    }

    /**
     * Cancels every worker task and detaches every download listener; the recent caches,
     * loadDataMap and deletedUsers are not touched here.
     */
    @Logout
    protected void clearOnLogout() {
        for (TaskRunner.TaskCallback task : loadThreads.values()) {
            task.cancel();
        }
        loadThreads.clear();
        for (PendingDownload download : pendingDownloads.values()) {
            FileTranslateHelper.releaseListener(download.getPath(), download.getListener());
        }
        pendingDownloads.clear();
    }

    /**
     * Builds the path <files>/headImages/<id>-<photoId>, creating the folder once under dirLock
     * with a second emptiness check inside the lock. It returns null when photoId is empty or the
     * folder cannot be made; for example, id 42 and photo p1 give .../headImages/42-p1.
     */
    protected String obtainUserHeadPath(long id, String photoId) {
        if (TextUtils.isEmpty(photoId)) return null;
        if (TextUtils.isEmpty(userHeadDir)) {
            synchronized (dirLock) {
                if (TextUtils.isEmpty(userHeadDir)) {
                    File cacheDir = BaseApplication.getInstance().getFilesDir();
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // If the files directory is still missing after mkdirs, no path can be built.
                    if (!cacheDir.exists() || !cacheDir.isDirectory()) return null;
                    File headImages = new File(cacheDir.getAbsolutePath() + File.separator + "headImages");
                    if (!headImages.exists()) {
                        headImages.mkdir();
                    }
                    if (headImages.exists()) {
                        userHeadDir = headImages.getAbsolutePath();
                    }
                }
            }
        }
        if (TextUtils.isEmpty(userHeadDir)) return null;
        // %d with a long id gives plain decimal digits, so distinct ids give distinct names for
        // the same photo.
        String name = String.format("%d-%s", id, photoId);
        return userHeadDir + File.separator + name;
    }

    /**
     * Builds a path in the per-account directory from FilePathUtils, created once under dirLock.
     * Unlike obtainUserHeadPath it returns an empty string, not null, on any failure, including
     * exceptions.
     */
    private String obtainStorageHeadPath(long id, String photoId) {
        if (TextUtils.isEmpty(photoId)) return "";
        try {
            if (TextUtils.isEmpty(storageHeadDir)) {
                synchronized (dirLock) {
                    if (TextUtils.isEmpty(storageHeadDir)) {
                        String basePath = FilePathUtils.getOrCreateTypeDir(5,
                            accountId);
                        File cacheFile = new File(basePath);
                        // && binds tighter than ||, so the directory is accepted if it already
                        // exists as one, or otherwise if mkdirs succeeds.
                        if (cacheFile.exists() && cacheFile.isDirectory() ||
                            cacheFile.mkdirs()) {
                            storageHeadDir = basePath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, "obtainStorageHeaderCachePathInner: exception error " + e.getMessage());
            return "";
        }
        if (TextUtils.isEmpty(storageHeadDir)) {
            return "";
        }
        // The name is appended to storageHeadDir without a separator.
        String name = String.format("%d-%s", id, photoId);
        return storageHeadDir + name;
    }

    /**
     * Decrypted-file path for a photo; an empty storage path stays empty, otherwise .dec is
     * appended, for example X/42-p1 becomes X/42-p1.dec.
     */
    protected String obtainDecPath(long id, String photoId) {
        String storagePath = obtainStorageHeadPath(id, photoId);
        if (TextUtils.isEmpty(storagePath)) return storagePath;
        return storagePath + ".dec";
    }

    /*从userHeadCache中读取缓存*/
    protected CachedBitmap getRecentUserHeadCache(int uid) {
        // The write lock is needed because an access-ordered get moves the entry to the
        // most-recent end.
        userCacheLock.writeLock().lock();
        try {
            return userHeadCache.get(uid);
        } catch (Exception ex) {
            LogUtils.error(LOG_TAG, "getRecentUserHeadInfoInCache: error " + ex.getMessage());
        } finally {
            userCacheLock.writeLock().unlock();
        }
        // Reached only when get threw.
        return null;
    }

    /*从groupHeadCache中读取缓存*/
    protected CachedBitmap getRecentGroupHeadCache(int groupId) {
        // The same locking reason applies as for the user cache.
        groupCacheLock.writeLock().lock();
        try {
            CachedBitmap tempCache = groupHeadCache.get(groupId);
            return tempCache;
        } catch (Exception ex) {
            LogUtils.error(LOG_TAG, "getRecentGroupHeadInfoInCache: error " + ex.getMessage());
        } finally {
            groupCacheLock.writeLock().unlock();
        }
        return null;
    }

    /**
     * Stores a bitmap and its .dec path as the group's recent entry. A recycled bitmap or an empty
     * path is rejected with a log.
     */
    protected void putGroupRecentHeadBitmap(int groupId, Bitmap bitmap, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.error(LOG_TAG, "putGroupRecentHeadBitmap: error TextUtils.isEmpty(filePath)");
            return;
        }
        if (bitmap != null && bitmap.isRecycled()) {
            LogUtils.error(LOG_TAG, "putGroupRecentHeadBitmap: error bitmap != null && bitmap.isRecycled(), stack:\n"
                + GroupLogUtil.getStackTrace());
            return;
        }
        // A null bitmap records only the path and is skipped when that same path is already
        // stored, so a live bitmap under the path is not replaced by an empty entry.
        if (bitmap == null) {
            groupCacheLock.writeLock().lock();
            try {
                CachedBitmap tempCache = groupHeadCache.get(groupId);
                if (tempCache != null) {
                    if (tempCache.getCacheKey().equals(filePath)) {
                        return;
                    }
                }
            } catch (Exception ex) {
            } finally {
                groupCacheLock.writeLock().unlock();
            }
        }
        groupCacheLock.writeLock().lock();
        try {
            // In an access-ordered map the iterator's first entry is the least recently used, and
            // removing one keeps the map at 500 entries.
            if (groupHeadCache.size() == MAX_CACHE_SIZE) {
                Iterator<Map.Entry<Integer, CachedBitmap>> iterable = groupHeadCache.entrySet().iterator();
                while (iterable.hasNext()) {
                    Map.Entry<Integer, CachedBitmap> entry = iterable.next();
                    groupHeadCache.remove(entry.getKey());
                    break;
                }
            }
            groupHeadCache.put(groupId, new CachedBitmap(bitmap, filePath, true));
        } catch (Exception ex) {
        } finally {
            groupCacheLock.writeLock().unlock();
        }
    }

    /**
     * User counterpart of putGroupRecentHeadBitmap with the same rules and eviction.
     */
    protected void putUserRecentHeadBitmap(int uid, Bitmap bitmap, String filePath) {
        // Resource icons arrive without a path, which is why this is only a warning.
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.warn(LOG_TAG, "putUserRecentHeadBitmap: warning TextUtils.isEmpty(filePath), maybe it's a resource icon, stack:\n"
                + GroupLogUtil.getStackTrace());
            return;
        }
        if (bitmap != null && bitmap.isRecycled()) {
            LogUtils.error(LOG_TAG, "putUserRecentHeadBitmap: error bitmap != null && bitmap.isRecycled(), stack:\n"
                + GroupLogUtil.getStackTrace());
            return;
        }
        if (bitmap == null) {
            userCacheLock.writeLock().lock();
            try {
                CachedBitmap tempCache = userHeadCache.get(uid);
                if (tempCache != null) {
                    if (tempCache.getCacheKey().equals(filePath)) {
                        return;
                    }
                }
            } catch (Exception ex) {
            } finally {
                userCacheLock.writeLock().unlock();
            }
        }
        userCacheLock.writeLock().lock();
        try {
            if (userHeadCache.size() == MAX_CACHE_SIZE) {
                Iterator<Map.Entry<Integer, CachedBitmap>> iterable = userHeadCache.entrySet().iterator();
                while (iterable.hasNext()) {
                    Map.Entry<Integer, CachedBitmap> entry = iterable.next();
                    userHeadCache.remove(entry.getKey());
                    break;
                }
            }
            userHeadCache.put(uid, new CachedBitmap(bitmap, filePath, false));
        } catch (Exception ex) {
        } finally {
            userCacheLock.writeLock().unlock();
        }
    }

    /*删除缓存中groupId的缓存*/
    protected void removeGroupHeadInCache(int groupId) {
        groupCacheLock.writeLock().lock();
        try {
            groupHeadCache.remove(groupId);
        } catch (Exception ex) {
        } finally {
            groupCacheLock.writeLock().unlock();
        }
    }

    /*删除缓存中uid的缓存*/
    protected void removeUserHeadDrawableInCache(int uid) {
        userCacheLock.writeLock().lock();
        try {
            userHeadCache.remove(uid);
        } catch (Exception ex) {
            LogUtils.error(LOG_TAG, "removeUserHeadDrawableInCache: error " + ex.getMessage());
        } finally {
            userCacheLock.writeLock().unlock();
        }
    }

    /**
     * The same removal as removeUserHeadDrawableInCache but without logging; deliverHeadDrawable
     * uses this one.
     */
    protected void removeUserHeadFromCache(int uid) {
        userCacheLock.writeLock().lock();
        try {
            userHeadCache.remove(uid);
        } catch (Exception ex) {
        } finally {
            userCacheLock.writeLock().unlock();
        }
    }

    /**
     * Lets a caller end its request. Stages that look up the entry first (workers, download and
     * fetch callbacks, placeholders) then stop, but a deliverHeadDrawable call already under way
     * still reaches the callback.
     */
    protected void removeLoadData(@NonNull HeadImageCallback listener) {
        if (listener == null) return;
        loadDataMap.remove(listener.hashCode());
    }

    /*下载高清头像的方法*/
    protected void downloadHighHeadPhoto(long id, String photoId, String decryptKey,
                                         FileDownloadListener listener) {
        // Fetches the full-size avatar into the storage .dec path for an outside listener, with
        // none of the record bookkeeping. Invalid input or no path only logs, so the listener gets
        // no callback.
        if (TextUtils.isEmpty(photoId) || TextUtils.isEmpty(decryptKey)) {
            LogUtils.error(LOG_TAG, "downloadHighHeadPhoto: error data is invalidate");
            return;
        }
        //1、获取缓存文件存放地址
        String filePath = obtainStorageHeadPath(id, photoId);
        //获取的文件路径是空的
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.error(LOG_TAG, "downloadHighHeadPhoto: error filePath == null");
            return;
        }
        //2、尝试加载已经下载过的高清头像
        filePath += ".dec";
        File file = new File(filePath);
        // An existing file counts as done only if FileTranslateHelper still has a record for the
        // photo id; otherwise the download runs again.
        if (file.exists() && file.isFile()) {
            DownloadTask exist = FileTranslateHelper.
                getFileRecord(photoId);
            if (exist != null) {
                listener.onSuccess(exist);
                return;
            }
        }
        //3、开启下载任务下载高清头像
        FileTranslateHelper.downloadWithKey(photoId, Base64.decode(decryptKey,
            Base64.NO_WRAP), filePath, listener);
    }

    /**
     * Decodes a file downsampled toward HeadImageManager.headSize (160 when that is 0 or below)
     * and masks it into a circle or a rounded rectangle. Any read or decode failure returns null.
     */
    private Bitmap decodeFromFile(String path, HeadImageManager.SHAPE shape) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        LogUtils.debug(LOG_TAG, "decodeFromFile out width: " + options.outWidth + ", height: "
            + options.outHeight + ", path: " + path);
        // Example: a 640x480 image with headSize 160 gives 480 / 160 = 3, so inSampleSize is 3,
        // which the decoder may round down to a power of two. Images smaller than headSize give 0,
        // which becomes 1.
        int s = Math.min(options.outWidth, options.outHeight) / (HeadImageManager.headSize <= 0 ?
            160 : HeadImageManager.headSize);
        int sampleSize = (s == 0) ? 1 : s;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // A size of zero or less means the bounds pass could not read the file as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            LogUtils.error(LOG_TAG, "decodeFromFile: error invalid size, width: " + options.outWidth
                + ", height: " + options.outHeight + ", path: " + path);
            return null;
        }
        // The buffer is the file length capped at width*height*4, computed in long so large
        // dimensions do not overflow int; for example, a 100x100 image caps the buffer at 40000
        // bytes.
        long bufferSize = Math.min((long) options.outWidth * options.outHeight * 4, new File(path).length());
        if (bufferSize <= 0 || bufferSize > Integer.MAX_VALUE) {
            LogUtils.error(LOG_TAG, "decodeFromFile: error buffer size: " + bufferSize + ", path: " + path);
            return null;
        }
        byte[] data = new byte[(int) bufferSize];
        int count;
        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            // A single read call is made; decoding uses only the count bytes it returned.
            count = fileInputStream.read(data);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(LOG_TAG, "decodeFromFile: error", e);
            return null;
        }
        if (count <= 0) {
            LogUtils.error(LOG_TAG, "decodeFromFile: error count <= 0, count: " + count + ", path: " + path);
            return null;
        }
        // The options from the bounds pass, now with inJustDecodeBounds false and the sample size
        // set, drive the real decode.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, count, options);
        if (bitmap == null) {
            LogUtils.error(LOG_TAG, "decodeFromFileInner: error bitmap == null, path: " + path);
            return null;
        }
        // The result has the sampled bitmap's size, and ARGB_8888 keeps the alpha channel the mask
        // needs.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        switch (shape) {
            case RECTANGLE:
                // The corner radius is the dp_6 dimension converted to pixels.
                int radius = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_6);
                canvas.drawRoundRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), radius, radius, paint);
                break;
            case CIRCLE:
            default:
                // The circle is centred with a radius of half the width.
                canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
                break;
        }
        // SRC_IN keeps photo pixels only where the mask shape was drawn, so the avatar takes the
        // mask's outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The sampled bitmap is freed here; only the masked copy is returned.
        bitmap.recycle();
        return result;
    }

}
