/*
 * Shows a user, group or group-member avatar that is loaded asynchronously by the shared
 * HeadImageManager, which reports back through onDrawableLoaded, onDrawableReady or onError. Each
 * load passes the owner account id, taken from the cached user info at construction and changed by
 * applyOwnerUserInfo. Each load also configures a UserStatusDecorator, which draws status
 * decorations in onDraw and follows attach, detach and layout. A drawable set with
 * setFrozenDrawable blocks loaded drawables and setImageResource until unfreezeImage is called,
 * though the ImageCallback still hears every load. When hide-info is on, bitmap avatars are
 * overdrawn with a mosaic and AvatarDrawable instances are told to hide.
 */
package com.im.common.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupLogUtil;
import com.im.common.media.HeadImageManager;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.utilities.ImageUtilities;

import im.Photo;
import im.UserStatus;

import java.util.List;

public class HeadImageView extends AppCompatImageView implements HeadImageManager.HeadImageCallback {
    /**
     * Receives every drawable the manager delivers, even while the view is frozen and does not
     * show it.
     */
    public interface ImageCallback {
        public void onImageLoaded(Drawable drawable);
    }

    private static final String TAG = "HeadImageView";
    public static final String SETTING_LOGIN_KEY = "settingLogin";

    public HeadImageView(@NonNull Context context) {
        this(context, null);
    }

    public HeadImageView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In edit mode neither the manager nor the decorator is created, so lifecycle methods check
     * isInEditMode before touching them. The decorator's invalidate requests are routed through
     * ApplicationUtil.runOnMain.
     */
    public HeadImageView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            mHeadImageManager = HeadImageManager.getInstance();
            UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
            // This runs before mHeadImageHelper exists, so the owner id reaches the decorator
            // through its constructor rather than through setAccount.
            applyOwnerUserInfo(userInfo);
            mHeadImageHelper = new UserStatusDecorator(mOwnerUserId, new UserStatusDecorator.DecorHost() {
                @Override
                public void invalidate() {
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            HeadImageView.this.invalidate();
                        }
                    });
                }

                @Override
                public Matrix getMatrix() {
                    return HeadImageView.this.getImageMatrix();
                }
            });
        }
    }

    public void loadGroupHeadByGroupID(String groupID, String iconKey, boolean isRound) {
        loadGroupHeadByGroupIDFullWithCache(groupID, iconKey, isRound, false);
    }

    /**
     * The decorator is reset first. A group id that is not an integer, such as "abc", is logged
     * and nothing is loaded.
     */
    public void loadGroupHeadByGroupIDFullWithCache(String groupID, String iconKey, boolean isRound, boolean isCache) {
        mHeadImageHelper.reset();
        int groupIDSafe;
        try {
            groupIDSafe = Integer.valueOf(groupID);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "loadGroupHeadByGroupID: error ", e);
            return;
        }
        mHeadImageManager.loadGroupHeadDrawable(mOwnerUserId, groupIDSafe, iconKey, isCache, this);
    }

    /**
     * A null photo sends empty strings for the file id and key. Otherwise the key bytes are sent
     * as Base64 with no line breaks.
     */
    public void loadGroupHeadByPhotoInfo(int groupID, String iconKey, Photo photo,boolean isRound) {
        mHeadImageHelper.reset();
        mHeadImageManager.loadGroupHeadDrawableByPhotoInfo(mOwnerUserId, groupID, iconKey,
                photo != null ? photo.getFileId() : "",
                photo != null ? Base64.encodeToString(photo.getKey().toByteArray(), Base64.NO_WRAP) : "",
                isRound, this);
    }

    public void loadGroupHeadByPhotoInfoFull(int groupID, String iconKey, String mediaId, String photokey, String iconThumbKeyJson, boolean isRound) {
        mHeadImageHelper.reset();
        mHeadImageManager.loadGroupHeadDrawableByPhotoInfo(mOwnerUserId, groupID, iconKey, mediaId, photokey, isRound, this);
    }

    /****************************功能单一的接口*****************************/
    /**
     * @param buddyId      好友ID
     * @param iconKey      头像Key
     */
    public void loadBuddyAvatar(int buddyId, String iconKey, boolean isFlag) {
        // Delegates with isRehm false, which is passed as the online-dot setting.
        loadBuddyAvatarFullWithCache(buddyId, iconKey, isFlag, false);
    }

    /**
     * @param buddyId      好友ID
     * @param iconKey      头像Key
     */
    public void loadBuddyAvatarFullWithCache(int buddyId, String iconKey, boolean isFlag, boolean isRehm) {
        // Delegates with isAvatar true, so decorations are visible whenever isFlag is set.
        loadBuddyAvatarFull(buddyId, iconKey, isFlag, isRehm, true);
    }

    /**
     * @param buddyId      好友ID
     * @param iconKey      头像Key
     */
    public void loadBuddyAvatarFull(int buddyId, String iconKey,
                                    boolean isFlag, boolean isRehm, boolean isAvatar) {
        // The load starts before the decorator is set. With isFlag, isRehm sets the online dot and
        // isAvatar sets visibility; without it, the decorations are cleared.
        mHeadImageManager.loadUserHeadDrawable(mOwnerUserId, buddyId, iconKey, this);
        if (isFlag) {
            mHeadImageHelper.setShowOnlineDot(isRehm);
            mHeadImageHelper.setVisible(isAvatar);
            mHeadImageHelper.setUser(false, buddyId);
        } else {
            mHeadImageHelper.reset();
        }
    }

    /**
     * Returns false only when the group id does not parse as an integer. It always loads without
     * decorations.
     */
    @Deprecated
    public boolean loadTeamMemberAvatar(String groudId, long userId, boolean b) {
        int groupIdSafe;
        try {
            groupIdSafe = Integer.valueOf(groudId);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "loadTeamMemberAvatar: error ", e);
            return false;
        }
        loadTeamHead(groupIdSafe, (int) userId, false);
        return true;
    }

    /**
     * An empty icon key is passed. isRound chooses between member decorations and none.
     */
    public void loadTeamHead(int groupID, int memberId, boolean isRound) {
        mHeadImageManager.loadGroupMemberHeadDrawable(mOwnerUserId, groupID, memberId, "", this);
        if (isRound)
            mHeadImageHelper.setUser(false, memberId);
        else
            mHeadImageHelper.reset();
    }

    /**
     * Decorations are shown when either flag is set: isRound drives the online dot and isAvatar
     * drives visibility.
     */
    public void loadTeamMemberHead(@NonNull IMTeamMember member, boolean isAvatar, boolean isRound) {
        mHeadImageManager.loadGroupMemberHeadDrawableByMember(mOwnerUserId, member, this);
        if(isAvatar || isRound) {
            mHeadImageHelper.setShowOnlineDot(isRound);
            mHeadImageHelper.setVisible(isAvatar);
            mHeadImageHelper.setUser(false, (int)member.getUid());
        } else
            mHeadImageHelper.reset();
    }

    /**
     * Uses an empty icon key and no cache flag.
     */
    public void loadTeamHeadSimple(String groupId, boolean isRound) {
        loadGroupHeadByGroupIDFullWithCache(groupId, "", isRound, false);
    }

    /**
     * The owner is replaced before the load, so both the load and the decorator use the new
     * account. If the info has an empty nick, applyOwnerUserInfo leaves the old owner in place and
     * the load still runs, using the previous owner id with the old mOwnerUserInfo.
     */
    public void loadLoginAvatar(boolean isFlag, @NonNull UserInfo useInfo) {
        if (useInfo == null) {
            LogUtils.error(TAG, "loadLoginAvatar: error userInfo == null, stack:\n" + GroupLogUtil.getCurrentStackTrace());
            return;
        }
        applyOwnerUserInfo(useInfo);
        mHeadImageManager.loadLoginUserHeadDrawable(mOwnerUserId, mOwnerUserInfo, true, this);
        if (isFlag)
            mHeadImageHelper.setUser(true, (int) mOwnerUserInfo.getUserId());
    }

    /**
     * Loads the given user's avatar with the login flag false, leaving the owner fields and the
     * decorator untouched.
     */
    public void loadLoginAvatarWithoutLogin(@NonNull UserInfo useInfo) {
        if (useInfo == null) {
            LogUtils.error(TAG, "loadLoginAvatarWithoutLogin: error userInfo == null");
            return;
        }
        mHeadImageManager.loadLoginUserHeadDrawable(mOwnerUserId, useInfo, false, this);
    }

    private UserInfo mOwnerUserInfo;
    private long mOwnerUserId = -1;
    private String mOwnerNick;
    private HeadImageManager mHeadImageManager;
    private UserStatusDecorator mHeadImageHelper;
    private ImageCallback mCallback;
    private boolean mImageFroze;

    /**
     * Null info or an empty nick is logged and changes nothing. The decorator hears of a new
     * account only when the id actually differs and the decorator already exists.
     */
    private void applyOwnerUserInfo(UserInfo useInfo) {
        if (useInfo == null || TextUtils.isEmpty(useInfo.getNick())) {
            LogUtils.error(TAG, "initOwnerUserInfo: error userInfo == null || TextUtils.isEmpty(userInfo.getNick())");
            return;
        }
        long newUid = useInfo.getUserId();
        if (mOwnerUserId != newUid && mHeadImageHelper != null) {
            mHeadImageHelper.setAccount(newUid);
        }
        mOwnerUserInfo = useInfo;
        mOwnerNick = useInfo.getNick();
        mOwnerUserId = newUid;
    }

    /**
     * While frozen, neither the path nor the image changes, but the callback still fires.
     */
    private void applyHeadDrawable(Drawable drawable, String headResourcePath) {
        if (!mImageFroze) {
            setCurrentHeadResourcePath(headResourcePath);
            setImageDrawable(drawable);
        }

        if (mCallback != null) {
            mCallback.onImageLoaded(drawable);
        }
    }

    // 更新当前登录账号的信息
    public void reloadOwnerAvatar(boolean flag) {
        // Looks up the current owner id again. If the lookup yields null, loadLoginAvatar logs and
        // loads nothing.
        UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(mOwnerUserId);
        loadLoginAvatar(flag, userInfo);
    }

    public void loadUserAvatar(int buddyId, String iconKey, String photoId, String photoKey, boolean isFlag, boolean isRound) {
        loadUserAvatarFull(buddyId, iconKey, photoId, photoKey, isFlag, isRound, false);
    }

    /**
     * The manager takes photoKey before iconKey, which is the reverse of this method's parameter
     * order. isRound alone decides whether decorations are shown.
     */
    public void loadUserAvatarFull(int buddyId, String iconKey, String photoId, String photoKey, boolean isFlag, boolean isRound, boolean isRehm) {

        mHeadImageManager.loadUserHeadDrawableByPhotoInfo(mOwnerUserId, buddyId, photoKey, iconKey, photoId, isFlag, this);

        if (isRound) {
            mHeadImageHelper.setShowOnlineDot(isRehm);
            mHeadImageHelper.setUser(false, buddyId);
        } else {
            mHeadImageHelper.reset();
        }
    }

    @Deprecated
    public void loadUserAvatarShort(int buddyId, String userId, String iconKey, String photoId, String photoKey) {
        loadUserAvatarLegacy(buddyId, iconKey, userId, photoId, photoKey, false);
    }

    @Deprecated
    public void loadUserAvatarLegacy(int buddyId, String iconKey, String userId, String photoId, String photoKey, boolean isFlag) {
        loadUserAvatar(buddyId, iconKey, photoId, photoKey, isFlag, false);
    }

    /**
     * Decorations are set only when owner info exists, but the load is requested either way.
     */
    @Deprecated
    public void loadOwnerAvatar(boolean isFlag) {
        if (mOwnerUserInfo != null) {
            mHeadImageHelper.setUser(true, (int) mOwnerUserInfo.getUserId());
        } else {
            LogUtils.error(TAG, "loadUserAvatar: error ownerUserInfo == null, stack:\n" + GroupLogUtil.getCurrentStackTrace());
        }
        mHeadImageManager.loadLoginUserHeadDrawable(mOwnerUserId, mOwnerUserInfo, true, this);
    }

    public void setImageCallback(ImageCallback callback) {
        mCallback = callback;
    }

    @MainThread
    public void unfreezeImage() {
        mImageFroze = false;
    }

    /**
     * A null drawable is logged and leaves the image, the decorations and the freeze state as they
     * were. With isFlag the decorations are cleared; otherwise they follow userId.
     */
    @MainThread
    public void setFrozenDrawable(boolean isFlag, int userId, Drawable drawable) {
        if (drawable == null) {
            LogUtils.error(TAG, "setImageDrawableFrozenDrawable: error drawable == null");
            return;
        }

        if (isFlag) {
            mHeadImageHelper.reset();
        } else {
            mHeadImageHelper.setUser(false, userId);
        }

        setImageDrawable(drawable);
        mImageFroze = true;
    }

    public void clearCallback() {
        mCallback = null;
    }

    /**
     * Scans the account list and applies the first account whose id matches. A missing id or an
     * empty list only logs.
     */
    public void updateOwnerUserInfo(long userId) {
        List<UserInfo> userInfoList = UserAccountManager.getInstance().getAccounts();
        if (userInfoList == null || userInfoList.isEmpty()) {
            LogUtils.error(TAG, "updateOwnerUserInfo: error userInfoList == null || userInfoList.isEmpty()");
            return;
        }
        boolean found = false;
        for (int i = 0, size = userInfoList.size(); i < size; i++) {
            UserInfo userInfo = userInfoList.get(i);
            if (userInfo.getUserId() == userId) {
                found = true;
                applyOwnerUserInfo(userInfo);
                break;
            }
        }
        if (!found) {
            LogUtils.error(TAG, "updateOwnerUserInfo: error not found uid:" + userId + " in account list");
        }
    }

    @Deprecated
    public void setOwnerUserInfo(UserInfo userInfo) {
        applyOwnerUserInfo(userInfo);
    }

    @Override
    public void onError(int code, String error) {
        LogUtils.error(TAG, "onError: error code: " + code + ", str: " + error);
    }

    /**
     * onDrawableLoaded and onDrawableReady both route to applyHeadDrawable, so they behave the
     * same here.
     */
    @Override
    public void onDrawableLoaded(Drawable drawable, String path) {
        applyHeadDrawable(drawable, path);
    }

    @Override
    public void onDrawableReady(Drawable drawable, String path) {
        applyHeadDrawable(drawable, path);
    }

    private String mCurrentHeadResourcePath;

    public String getCurrentHeadResourcePath() {
        return mCurrentHeadResourcePath;
    }

    private void setCurrentHeadResourcePath(String currentHeadResourcePath) {
        mCurrentHeadResourcePath = currentHeadResourcePath;
    }

    /**
     * Only resets the decorator. Pending manager tasks are cancelled separately in
     * setImageResource.
     */
    public void cancelLoading() {
        mHeadImageHelper.reset();
    }

    public boolean isHideInfo() {
        return mHideInfo;
    }

    /**
     * Redraws at once so the new status shows.
     */
    public void setUserStatus(boolean isFlag, @Nullable UserStatus status) {
        mHeadImageHelper.setUserStatus(isFlag, status);
        invalidate();
    }

    private boolean mHideInfo;

    /**
     * Returns early when the value is unchanged, to avoid a needless redraw.
     */
    public void setHideInfo(boolean hideInfo) {
        if(mHideInfo == hideInfo) {
            return;
        }
        mHideInfo = hideInfo;
        invalidate();
    }

    /**
     * An AvatarDrawable is told the hide state on every draw, whether on or off. A BitmapDrawable
     * is mosaicked only while hiding, offset by the padding and drawn at BaseLayout.getDp31() on
     * each side.
     */
    private void drawMosaicIfNeeded(Canvas canvas, Drawable drawable, int paddingLeft, int paddingTop) {
        if(drawable instanceof AvatarDrawable) {
            ((AvatarDrawable) drawable).setHideInfo(isHideInfo());
        } else if(isHideInfo() && drawable instanceof BitmapDrawable) {
            canvas.save();
            canvas.translate(paddingLeft, paddingTop);
            ImageUtilities.drawMosaic(canvas, ((BitmapDrawable)drawable).getBitmap(),
                    BaseLayout.getDp31(), BaseLayout.getDp31(), 12);
            canvas.restore();
        }
    }

    /**
     * Ignored while frozen. Otherwise the pending manager task for this view is cancelled, so a
     * late load cannot replace the resource.
     */
    @MainThread
    @Override
    public void setImageResource(int resId) {
        if (mImageFroze) {
            return;
        }
        if (!isInEditMode()) {
            cancelLoading();
            setCurrentHeadResourcePath(null);
            mHeadImageManager.cancelPendingTask(mOwnerUserId, this);
        }
        super.setImageResource(resId);
    }

    /**
     * Posts to the main thread. Unlike setImageResource, it ignores the frozen flag and does not
     * cancel pending manager tasks.
     */
    public void setImageResourceRestData(int resId) {
        ApplicationUtil.runOnMain(() -> setResourceImageInternal(resId));
    }

    private void setResourceImageInternal(int resId) {
        cancelLoading();
        setCurrentHeadResourcePath(null);
        super.setImageResource(resId);
    }

    /**
     * Lets the decorator start tracking this view once it is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode())
            return;
        if (isInEditMode()) {
            return;
        }
        mHeadImageHelper.onAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode())
            mHeadImageHelper.onDetached(this);
    }

    /**
     * The decorator and then the mosaic are drawn over the image drawn by super.onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            mHeadImageHelper.onDraw(this, canvas);
            drawMosaicIfNeeded(canvas, getDrawable(), getPaddingLeft(), getPaddingTop());
        }

    }

    /**
     * Passes the size and padding to the decorator on every layout, not only when something
     * changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isInEditMode())
            return;
        mHeadImageHelper.onLayout(getWidth(), getHeight(),
                new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()});
    }

    /**
     * Always loads with decorations visible, using showOnlineDot as the online-dot setting. A
     * buddy id that is not an integer is logged and nothing loads.
     */
    @Deprecated
    public void loadAvatarById(String buddyID, String iconKey, boolean showOnlineDot) {
        int buddyIDSafe;
        try {
            buddyIDSafe = Integer.valueOf(buddyID);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "loadBuddyAvatar: error ", e);
            return;
        }
        loadBuddyAvatarFullWithCache(buddyIDSafe, iconKey, true, showOnlineDot);
    }

    @Deprecated
    public void loadAvatarByIdOnly(String buddyID, boolean showOnlineDot) {
        loadAvatarById(buddyID, "", showOnlineDot);
    }
}
