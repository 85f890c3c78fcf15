/*
 * Forwards head-image requests for users, groups and group members to a per-account
 * HeadImageLoader, looked up by ownerUid through ModuleManager. Each public method resolves the
 * loader first. When none exists for that account, it logs an error and does nothing, returning
 * null where a value is expected. The ForCurrentUser variants fill in CurrentUser.getUserId() as
 * the owner, and results of loads come back through HeadImageCallback.
 */
package com.im.common.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.ModuleManager;
import com.im.R;
import com.im.chat.group.model.IMTeamMember;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.user.uinfo.UserInfo;

/**
 * <p>本地缓存结构
 * </p>
 */
public class HeadImageManager {
    private static final String TAG = HeadImageManager.class.getSimpleName();
    public static final String DEC_EXTENSION = ".dec";
    /**
     * 100 * 1024 = 102400 bytes.
     */
    protected static final long SIZE_LIMIT = 100 * 1024;// bytes
    protected static final String THREAD_NAME = "HeadImageManager-Thread";
    /**
     * Pixel size of dp_54 for the current display density. It is static but set in the
     * constructor, so it stays 0 until getInstance has run once.
     */
    protected static int headSize;

    private HeadImageManager() {
        headSize = MyApplication.getInstance4().getResources().getDimensionPixelSize(R.dimen.dp_54);
    }

    private static volatile HeadImageManager instance;

    /**
     * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
     * constructed instance, and the second check inside the lock keeps two threads from both
     * constructing it.
     */
    public static HeadImageManager getInstance() {
        if (instance == null) {
            synchronized (HeadImageManager.class) {
                if (instance == null) {
                    instance = new HeadImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Pairs a bitmap with the key it is cached under and whether it came from the cache. The
     * fields are set only by the constructor.
     */
    public static class CachedBitmap {
        private Bitmap bitmap;
        private String cacheKey;
        private boolean fromCache;

        public CachedBitmap(Bitmap bitmap, String cacheKey, boolean fromCache) {
            this.bitmap = bitmap;
            this.cacheKey = cacheKey;
            this.fromCache = fromCache;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getCacheKey() {
            return cacheKey;
        }

        public boolean isFromCache() {
            return fromCache;
        }
    }

    //取样方式
    public enum SHAPE {CIRCLE, RECTANGLE}

    /**
     * Implemented by callers of the load methods; cancelPendingTask takes an instance of this type
     * to cancel work.
     */
    public interface HeadImageCallback {
        void onDrawableReady(Drawable drawable, String message);

        void onDrawableLoaded(Drawable drawable, String message);

        void onError(int errorCode, String message);
    }

    /**
     * Returns null when ModuleManager has no loader for the account, and every method below checks
     * for that before forwarding.
     */
    private HeadImageLoader resolveInner(long ownerUid) {
        return ModuleManager.Companion.getLazyInstance().getModule(ownerUid, HeadImageLoader.class);
    }

    /**
     * Progress and completion are reported only through fileDownloadListener. When no loader
     * exists, the listener is never called.
     */
    public void downloadHighHeadPhoto(long ownerUid, long mainUserId, final String fileId, final String decryptKey, final FileDownloadListener fileDownloadListener) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.downloadHighHeadPhoto(mainUserId, fileId, decryptKey, fileDownloadListener);
        } else {
            LogUtils.error(TAG, "downloadHighHeadPhoto: error inner == null, ownerUid " + ownerUid);
        }
    }

    public void downloadHighHeadPhotoForCurrentUser(long mainUserId, final String fileId, final String decryptKey, final FileDownloadListener fileDownloadListener) {
        downloadHighHeadPhoto(CurrentUser.getUserId(), mainUserId, fileId, decryptKey, fileDownloadListener);
    }

    /**
     * Returns the loader's obtainDecPath result for this user and file, or null when the account
     * has no loader.
     */
    public String obtainStorageHeaderCachePath(long ownerUid, long mainUserId, String fileId) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            return inner.obtainDecPath(mainUserId, fileId);
        } else {
            LogUtils.error(TAG, "obtainStorageHeaderCachePath: error inner == null, ownerUid " + ownerUid);
        }
        return null;
    }

    public String obtainStorageHeaderCachePathForCurrentUser(long mainUserId, String fileId) {
        return obtainStorageHeaderCachePath(CurrentUser.getUserId(), mainUserId, fileId);
    }

    /**
     * Cache lookup only. A null result can come from the loader or from a missing loader, and the
     * caller cannot tell which.
     */
    public Drawable getUserHeadDrawableInCache(long ownerUid, int userNum, String fileId) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            return inner.getUserHeadDrawableInCache(userNum, fileId);
        } else {
            LogUtils.error(TAG, "getUserHeadDrawableInCache: error inner == null, ownerUid " + ownerUid);
        }
        return null;
    }

    public Drawable getGroupHeadDrawableInCache(long ownerUid, int gplid, String urls, boolean isCircleMode) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            return inner.getGroupHeadDrawableInCache(gplid, urls, isCircleMode);
        } else {
            LogUtils.error(TAG, "getGroupHeadDrawableInCache: error inner == null, ownerUid " + ownerUid);
        }
        return null;
    }

    public void removeUserHeadDrawableInCache(long ownerUid, int userNum) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.removeUserHeadDrawableInCache(userNum);
        } else {
            LogUtils.error(TAG, "removeUserHeadDrawableInCache: error inner == null, ownerUid " + ownerUid);
        }
    }

    public void removeGroupRecentHeadBitmap(long ownerUid, int gplid) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.removeGroupHeadInCache(gplid);
        } else {
            LogUtils.error(TAG, "removeGroupRecentHeadBitmap: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * Stores the bitmap under cacheKey in the account's loader. Without a loader, the bitmap is
     * simply not cached.
     */
    public void putUserRecentHeadBitmap(long ownerUid, int userNum, Bitmap bitmap, String cacheKey) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.putUserRecentHeadBitmap(userNum, bitmap, cacheKey);
        } else {
            LogUtils.error(TAG, "putUserRecentHeadBitmap: error inner == null, ownerUid " + ownerUid);
        }
    }

    public void putGroupRecentHeadBitmap(long ownerUid, int gplid, Bitmap bitmap, String cacheKey) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.putGroupRecentHeadBitmap(gplid, bitmap, cacheKey);
        } else {
            LogUtils.error(TAG, "putGroupRecentHeadBitmap: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * Passes the callback to the loader's removeLoadData, which decides what pending work it
     * matches.
     */
    public void cancelPendingTask(long ownerUid, @NonNull HeadImageCallback headImageCallback) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.removeLoadData(headImageCallback);
        } else {
            LogUtils.error(TAG, "cancelPendingTask: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * @see #loadUserHeadDrawableByPhotoInfo(long, int, String, String, String, boolean, HeadImageCallback)
     */
    public void loadUserHeadDrawable(long ownerUid, int userNum, String photoPath, @NonNull HeadImageCallback headImageCallback) {
        // Takes a photoPath, whereas loadUserHeadDrawableByPhotoInfo takes a file id, file type
        // and key token.
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.loadUserHeadDrawable(userNum, photoPath, headImageCallback);
        } else {
            LogUtils.error(TAG, "loadUserHeadDrawable: error inner == null, ownerUid " + ownerUid);
        }
    }

    //根据头像信息加载头像
    public void loadUserHeadDrawableByPhotoInfo(long ownerUid, int userNum, String fileId, String fileType, String myPublicKeyToken, boolean isCircleMode, @NonNull HeadImageCallback headImageCallback) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.loadUserHeadDrawableByPhotoInfo(userNum, fileId, fileType, myPublicKeyToken, isCircleMode, headImageCallback);
        } else {
            LogUtils.error(TAG, "loadUserHeadDrawableByPhotoInfo: error inner == null, ownerUid " + ownerUid);
        }
    }

    /**
     * Loads the signed-in user's head from the given UserInfo through the loader's
     * loadLoginUserHead.
     */
    public void loadLoginUserHeadDrawable(long ownerUid, @NonNull UserInfo myInfo, boolean isCircleMode, @NonNull HeadImageCallback headImageCallback) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.loadLoginUserHead(myInfo, isCircleMode, headImageCallback);
        } else {
            LogUtils.error(TAG, "loadLoginUserHeadDrawable: error inner == null, ownerUid " + ownerUid);
        }
    }

    //todo 批量加载
    public void loadGroupHeadDrawable(long ownerUid, int gplid, String urls, boolean isCircleMode, @NonNull HeadImageCallback headImageCallback) {
        // urls is passed on unchanged as one string; the loader handles its format.
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.loadGroupHead(gplid, urls, isCircleMode, headImageCallback);
        } else {
            LogUtils.error(TAG, "loadGroupHeadDrawable: error inner == null, ownerUid " + ownerUid);
        }
    }

    //根据PhotoInfo加载群组头像
    public void loadGroupHeadDrawableByPhotoInfo(long ownerUid, int gplid, String avatar, String photoFileId, String photoFileType, boolean isCircleMode, @NonNull HeadImageCallback headImageCallback) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.loadGroupHeadByPhotoInfo(gplid, avatar, photoFileId, photoFileType, isCircleMode, headImageCallback);
        } else {
            LogUtils.error(TAG, "loadGroupHeadDrawableByPhotoInfo: error inner == null, ownerUid " + ownerUid);
        }
    }

    //加载群成员头像 走群缓存
    public void loadGroupMemberHeadDrawable(long ownerUid, int gplid, int userNum, String imGid, @NonNull HeadImageCallback headImageCallback) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            inner.loadTeamMemberHeadDrawable(gplid, userNum, imGid, headImageCallback);
        } else {
            LogUtils.error(TAG, "loadGroupMemberHeadDrawable: error inner == null, ownerUid " + ownerUid);
        }
    }

    //加载群成员头像 走群缓存
    public void loadGroupMemberHeadDrawableByMember(long ownerUid, @NonNull IMTeamMember imTeamMember, @NonNull HeadImageCallback headImageCallback) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            // The error log reuses the name loadGroupMemberHeadDrawable, so both member-loading
            // paths report failures under the same text.
            inner.loadTeamMemberHeadDrawableByMember(imTeamMember, headImageCallback);
        } else {
            LogUtils.error(TAG, "loadGroupMemberHeadDrawable: error inner == null, ownerUid " + ownerUid);
        }
    }

    //不缓存，立即获得头像
    public void loadHeadFromLocalFileDirectly(long ownerUid, @NonNull String photoPath, @NonNull SHAPE shape, @NonNull HeadImageCallback headImageCallback) {
        HeadImageLoader inner = resolveInner(ownerUid);
        if (inner != null) {
            // SHAPE picks between CIRCLE and RECTANGLE sampling for the image read from photoPath.
            inner.loadHeadFromLocalFile(photoPath, shape, headImageCallback);
        } else {
            LogUtils.error(TAG, "loadHeadFromLocalFileDirectly: error inner == null, ownerUid " + ownerUid);
        }
    }
}
