/*
 * Draws a small status badge at the bottom-right corner of a host view, usually an avatar. The
 * badge is one of: an online dot, a busy or focus icon, an emoji glyph, or a sticker or
 * custom-emoji file rendered through an ImageReceiver. setUser and the event callbacks resolve the
 * user's status into a draw target: an Integer drawable id, a SpannableString emoji, or a String
 * file path. setDrawTarget stores that target and invalidates the host, and onDraw lazily turns it
 * into a drawable object. Files not yet on disk are downloaded asynchronously and applied only if
 * the same user and file are still current. onLayout must run before onDraw, because onDraw reads
 * the stored padding array and sizes.
 */
package com.im.common.widget.imageview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.compat.ResourceCompat;

import com.zenlenix.database.AnimatedSticker;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.im.AppConfig2;
import com.im.R;
import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.StickerMappingKt;
import com.im.chat.group.util.GroupLogUtil;
import com.im.common.activity.ActivityStack;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.string.StringUtils2;
import com.im.contact.ContactManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.manager.Performance;
import com.im.user.setting.StatusEntity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.components.AnimatedFileDrawable;
import com.lorrotor.components.RLottieDrawable;

import im.CustomEmoji;
import im.FileInfo;
import im.Sticker;
import im.UserLastSeen;
import im.UserStatus;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class UserStatusDecorator {
    private static final String LOG_TAG = "e";

    private final boolean fixed = false;
    private final float shrinkRatio = 0.3F;

    /**
     * True while the online dot is considered shown. It decides whether onDraw paints the dot and
     * whether a new last-seen value starts the show or the hide animation.
     */
    private boolean online;
    /**
     * Nine-value buffer that is refilled from the host matrix on every draw. Its translation
     * entries are subtracted from the corner position.
     */
    private float[] matrixValues;
    /**
     * Selects the per-account ContactManager and LastSeenManager instances that are queried and
     * listened to.
     */
    private long accountUid;
    /**
     * File id of the newest sticker or custom-emoji request. Download callbacks compare against it
     * so that only the latest result is applied. resolveDrawable and setUser reset it to "".
     */
    private String lastFileId = "";
    /**
     * Filled with the real display metrics in onLayout.
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    private Paint fillPaint = new Paint();
    /**
     * Dot diameter in pixels, set by onLayout. It stays 0 until then, and processOnlineUpdated
     * ignores updates while it is 0.
     */
    private int onlineDotSize;
    private Paint circlePaint = new Paint();
    /**
     * Loads and renders sticker files, including animated ones. onDraw draws it when the draw
     * object is a String path.
     */
    private ImageReceiver imageReceiver = new ImageReceiver();
    /**
     * When false, resolveDrawable clears any loaded image and returns no target.
     */
    private boolean visible = true;

    /**
     * Source of the sticker file currently loaded, or null when none is loaded. It is written on a
     * worker thread in loadDownloadedFile. The download methods compare its path with the new path
     * to skip reloading the same file.
     */
    private ImageLocation imageLocation = null;
    /**
     * Sticker dimensions taken from metadata. loadStickerFromFile falls back to them when the
     * bounds cannot be decoded from the file.
     */
    private int stickerWidth;
    private int stickerHeight;
    private Rect bounds = new Rect();
    /**
     * On-screen sticker size computed by loadStickerFromFile. onDraw uses it to place and bound
     * the ImageReceiver.
     */
    private int drawWidth;
    private int drawHeight;
    /**
     * Describes what to draw: an Integer drawable resource, a SpannableString emoji, a String file
     * path, or null for nothing.
     */
    private Object drawTarget;
    /**
     * Concrete object built from drawTarget on the next onDraw. It is cleared whenever the target
     * or the layout changes, so that it is rebuilt at the current size.
     */
    private Object drawObject;
    /**
     * Animates the dot radius. The start, end and duration are set anew by each show or hide call.
     */
    private ValueAnimator animator;
    private boolean showOnlineDot = false;
    private Paint textPaint;
    /**
     * When false, busy and focus icons still appear, but stickers, custom emoji and emoji glyphs
     * resolve to nothing.
     */
    private boolean stickerEnabled = true;
    /**
     * True when uid is the logged-in account itself. Status then comes from UserAccountManager2
     * instead of the contact list, and the online dot is never updated.
     */
    private boolean isLogin;
    /**
     * Set when a contact was requested before the contact database was ready. The
     * CTT-DATABASE_INIT event then retries updateDrawable once.
     */
    private boolean pendingDbInit;
    /**
     * View passed to onAttached. While it is non-null, setUser re-registers events. Its tag also
     * gates debug logging in isSettingLogin.
     */
    private View attachedView;

    /**
     * Listener on the last-seen manager. Only connection changes react, by re-reading the cached
     * last-seen record for uid.
     */
    private LastSeenManager.RefreshListener lastSeenListener = new LastSeenManager.RefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onConnectionChanged(boolean alive) {
            // The value is read back from the cache instead of being delivered by the callback. A
            // null record is logged and ignored, so the dot keeps its current state.
            UserLastSeen lastSeen = LastSeenManager.getInstance(accountUid).getOrEmpty(uid);
            if (lastSeen == null) {
                LogUtils.error(LOG_TAG, "onRefreshLastSeen: error lastSeen == null, uid: " + uid);
                return;
            }

            processOnlineUpdated(lastSeen);
        }
    };

    /**
     * Both are set by onLayout. baseSize bounds icons and emoji glyphs, and largeSize is the
     * longer side of a sticker.
     */
    private int baseSize;
    private int largeSize;
    /**
     * Indices 2 and 3 are subtracted from the view width and height, so the badge's bottom-right
     * corner sits at the inner edge of that padding.
     */
    private int[] padding;
    private int viewWidth;
    private int viewHeight;
    /**
     * User whose status is shown. A value of 0 or less means no user, and onDraw then builds
     * nothing.
     */
    private int uid;

    /**
     * Single callback shared by all subscribed topics. event.target carries the topic name, and
     * event.delay carries the id the event refers to.
     */
    private final EventBus.EventCallback eventListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            // Events about the login user must name uid, while contact events must name
            // accountUid. Events about any other id are dropped before dispatch.
            final long eventUid = isLogin ? uid : accountUid;
            if (event.delay != eventUid) {
                return;
            }

            EventBus.getInstance().subscribe("ANY-CTT-UPDT-USER-STATUS", instanceTag, false, eventListener);
            EventBus.getInstance().subscribe("ANY-CTT-UPDT-FOCUS-UNTIL", instanceTag, false, eventListener);

            switch ((String) event.target) {
                case "CTT-DEL-FRIEND":
                case "ANY-CTT-UPDT-USER-STATUS":
                case "ANY-CTT-UPDT-FOCUS-UNTIL":
                    processContactUpdated(event);
                    break;
                case "EVENT_USER_FOCUS_UPDATE":
                case "EVENT_USER_STATUS_UPDATED":
                case "user_info_updated":
                case "EVENT_USER_STATUS_EXPIRE_END":
                    processLoginUserUpdated();
                    break;
                // One-shot retry: the flag is cleared before refreshing, so later database-init
                // events do nothing.
                case "CTT-DATABASE_INIT":
                    if (pendingDbInit) {
                        pendingDbInit = false;
                        updateDrawable(isLogin, uid);
                    }
                    break;
                case "ANY-CTT-UPDT-OL-STATE":
                    // The payload is a batch of last-seen records. Only the first record whose uid
                    // matches is applied.
                    List<UserLastSeen> dataList = (List<UserLastSeen>) event.payload;
                    if (dataList == null || dataList.isEmpty()) {
                        return;
                    }
                    for (UserLastSeen lastSeen : dataList) {
                        if (lastSeen.getUid() != uid) {
                            continue;
                        }

                        processOnlineUpdated(lastSeen);
                        break;
                    }
                    break;
                // After reconnecting, the whole badge is refreshed, but only if the event's
                // account is still accessible and a user is set.
                case "TCP-CONNECTED":
                    if (!CurrentUser.isUserAccessible(eventUid)) {
                        LogUtils.warn(LOG_TAG, "registerEvents onEvent: Constant.KTcpConnected warning !AppCache.isLogin(), eventUid: " + eventUid);
                        return;
                    }
                    if (uid <= 0) {
                        return;
                    }

                    updateDrawable(isLogin, uid);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onObserverException(String code) {
            LogUtils.error(LOG_TAG, "onObserverException: error " + code);
        }
    };
    /**
     * Unique per instance (class name plus hashCode). It is the subscriber key, so unsubscribing
     * removes only this instance's subscriptions.
     */
    private final String instanceTag;
    /**
     * Supplies redraw requests and the transform whose translation offsets the drawing position.
     */
    private final DecorHost host;

    /**
     * Equal targets return early, so repeated events do not discard an already built drawObject.
     * Integer and String targets compare by value. Any other target clears drawObject so that the
     * next onDraw rebuilds it.
     */
    private void setDrawTarget(Object obj) {
         if (Objects.equals(obj, drawTarget)) {
             return;
         }

         drawTarget = obj;
         drawObject = null;
            host.invalidate();
    }

    /**
     * Fits the sticker into a largeSize box while keeping its aspect ratio, and writes the result
     * to drawWidth and drawHeight. It also adjusts imageLocation's dimensions and passes the
     * location to the ImageReceiver. It returns the path, which onDraw recognises as a sticker, or
     * null when no location is loaded.
     */
    private Object loadStickerFromFile(String filePath) {
        if (imageLocation == null) {
            LogUtils.error(LOG_TAG, "obtainStickerFroFile imageLocation == null, uid: " + uid);
            return null;
        }

        // Falls back to 100 px when onLayout has not set a size yet.
        int size = largeSize;
        if (size <= 0) {
            size = 100;
        }

        //first get sticker size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header dimensions. If that yields nothing, the
        // metadata size is used, and after that the size stored in imageLocation.
        opts.inJustDecodeBounds = true;
        int width = stickerWidth;
        if (width <= 0) {
            width = imageLocation.getWidth();
        }
        int height = stickerHeight;
        if (height <= 0) {
            height = imageLocation.getHeight();
        }
        try {
            BitmapFactory.decodeFile(filePath, opts);
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                width = opts.outWidth;
                height = opts.outHeight;
            }
        } catch (Exception ex) {
            LogUtils.errorWithThrowable(LOG_TAG, "obtainStickerFroFile: error decode bitmap failed, filePath: " + filePath, ex);
        }

        // ratio is the shorter side divided by the longer side, and the longer side gets the full
        // size. For example, 512x256 with size 100 gives ratio 0.5, a draw size of 100x50, and
        // location dimensions (int)(0.5*512)=256 by 256. For 256x512 it gives 50x100 and 256 by
        // 256.
        float ratio = 1F;
        boolean isVertical;
        if (width != height) {
            if (width < height) {
                ratio = 1F * width / height;
                isVertical = false;
            } else {
                ratio = 1F * height / width;
                isVertical = true;
            }
        } else {
            isVertical = true;
        }

        drawWidth = isVertical ? size : (int) (ratio * size);
        drawHeight = isVertical ? (int) (ratio * size) : size;
        imageLocation.setWidth((int) (isVertical ? ratio * width : width));
        imageLocation.setHeight((int) (isVertical ? height : ratio * height));
        boolean reloadImage = true;
        // If the receiver already holds the same non-empty path, the image is not set again. This
        // avoids a reload every time drawObject is rebuilt.
        if (imageReceiver.getImageLocation() != null){
            ImageLocation oldLoc = imageReceiver.getImageLocation();
            if (!TextUtils.isEmpty(imageLocation.getPath())
                    && StringUtils2.isStrEquals(imageLocation.getPath(), oldLoc.getPath())) {
                reloadImage = false;
            }
        }
        if (reloadImage) {
            imageReceiver.setImage(imageLocation, null);
        }

        return filePath;
    }

    /**
     * Converts the login user's stored profile into the same UserStatus message that contacts
     * carry, so resolveDrawable handles both kinds of user alike. A sticker is filled only when
     * both the file id and the AES key are present. A custom emoji is filled only when there is no
     * sticker id and the emoji has a key. Otherwise the corresponding builder stays empty.
     */
    private UserStatus buildUserStatus(UserInfo userInfo) {
        final Sticker.Builder builder = Sticker.newBuilder();
        final CustomEmoji.Builder customEmojiBuilder = CustomEmoji.newBuilder();
        if (!TextUtils.isEmpty(userInfo.getStatusStickerFileId())) {
            if (TextUtils.isEmpty(userInfo.getStatusAesKey())) {
                LogUtils.error(LOG_TAG, "obtainUserStatusFromLoginData: error login user sticker aes key empty, fileId: "
                        + userInfo.getStatusStickerFileId()
                        + ", user name: " + userInfo.getNick());
            } else {
                LogUtils.debug(LOG_TAG, "obtainUserStatusFromLoginData: sticker fid: "
                        + userInfo.getStatusStickerFileId() + ", aes key: ***");
                builder.setStickerFileId(userInfo.getStatusStickerFileId());
                builder.setStickerPackId((int) userInfo.getStatusStickerPid());
                builder.setWidth(userInfo.getStatusStickerWidth());
                builder.setHeight(userInfo.getStatusStickerHeight());
                if (!TextUtils.isEmpty(userInfo.getStatusStickerFileType())) {
                    builder.setFileType(userInfo.getStatusStickerFileType());
                }
                try {
                    // Keys are stored as Base64 without line wrapping. If decoding fails, the
                    // failure is logged and the key is left unset.
                    builder.setAesKey(ByteString.copyFrom(Base64.decode(userInfo.getStatusAesKey(), Base64.NO_WRAP)));
                } catch (Exception ex) {
                    LogUtils.errorWithThrowable(LOG_TAG, "obtainUserStatusFromLoginData", ex);
                }
                final AnimatedSticker animatedSticker = userInfo.getAnimatedSticker();
                // The animated variant is attached only when it has its own file id.
                if (animatedSticker != null && !TextUtils.isEmpty(animatedSticker.getFileId())) {
                    builder.setAnimated(true);
                    builder.setAnimatedFile(StickerMappingKt.toProtoAnimatedSticker(animatedSticker));
                }
            }
        } else if (userInfo.getCustomEmoji() == null) {
            LogUtils.debug(LOG_TAG, "obtainUserStatusFromLoginData: sticker fid is empty and no custom emoji");
        } else {
            if (TextUtils.isEmpty(userInfo.getCustomEmoji().aesKey)) {
                LogUtils.error(LOG_TAG, "obtainUserStatusFromLoginData TextUtils.isEmpty(userInfo.getCustomEmoji().aesKey)");
            } else {
                try {
                    final StatusEntity.CustomEmoji customEmoji = userInfo.getCustomEmoji();
                    // Any exception anywhere in this chain is caught below, and the custom emoji
                    // is then left empty.
                    final FileInfo.Builder fileInfoBuilder = FileInfo.newBuilder()
                            .setFileId(customEmoji.fileId)
                            .setKey(ByteString.copyFrom(Base64.decode(customEmoji.aesKey, Base64.NO_WRAP)))
                            .setSize(customEmoji.size)
                            .setCheckSum(ByteString.copyFrom(Base64.decode(customEmoji.checkSum, Base64.NO_WRAP)));
                    customEmojiBuilder.setCustomEmojiId(customEmoji.customEmojiId)
                            .setEmoji(customEmoji.emoji)
                            .setFile(fileInfoBuilder.build())
                            .setFileType(customEmoji.fileType)
                            .setWidth(customEmoji.width)
                            .setHeight(customEmoji.height);
                } catch (Exception ex) {
                    LogUtils.errorWithThrowable(LOG_TAG, "obtainUserStatusFromLoginData transfrom custom emoji exception", ex);
                }
            }
        }
        // Null description and emoji are replaced with "" because protobuf string setters reject
        // null.
        return UserStatus.newBuilder()
                .setExpire(userInfo.getStatusExpire())
                .setDesc(userInfo.getStatusDesc() != null ? userInfo.getStatusDesc() : "")
                .setEmoji(userInfo.getStatusEmoji() != null ? userInfo.getStatusEmoji() : "")
                .setBusy(userInfo.isStatusBusy())
                .setSticker(builder.build())
                .setCustomEmoji(customEmojiBuilder.build())
                .build();
    }

    /**
     * Debug dump of the login user's status fields, with the AES key masked as "***".
     */
    private void logLoginData(UserInfo userInfo, String prefix) {
        if (userInfo == null) {
            return;
        }
        LogUtils.debug(LOG_TAG + "_settingLogin", prefix
                + ", statusStickerFileId: " + userInfo.getStatusStickerFileId()
                + ", statusAesKey: " + (TextUtils.isEmpty(userInfo.getStatusAesKey()) ? "" : "***")
                + ", statusStickerPid: " + userInfo.getStatusStickerPid()
                + ", statusStickerFileType: " + userInfo.getStatusStickerFileType()
                + ", animatedSticker: " + userInfo.getAnimatedSticker()
                + ", customEmoji: " + userInfo.getCustomEmoji()
                + ", isStatusBusy(): " + userInfo.isStatusBusy()
                + ", statusStickerWidth: " + userInfo.getStatusStickerWidth()
                + ", statusStickerHeight: " + userInfo.getStatusStickerHeight()
                + ", getStatusDesc(): " + userInfo.getStatusDesc());
    }

    /**
     * Applies a last-seen record to the dot. It is skipped when the dot is disabled, for the login
     * user, without a uid, before layout (dot size 0), or for busy contacts. A user counts as
     * online when the record's type value is 1 and the contact's user type is not 1. Only
     * transitions start an animation, and the flag is updated after the animation starts.
     */
    private void processOnlineUpdated(UserLastSeen lastSeen) {
        if (!showOnlineDot || isLogin || uid <= 0 || onlineDotSize == 0) {
            return;
        }
        ContactBean contactBean = ContactManager.getInstance(accountUid).getContactByUserId((uid));
        if (contactBean == null) {
            LogUtils.error(LOG_TAG, "processNormalUserOnlineUpdated: error contactBean == null, uid: " + uid);
            return;
        }
        if (contactBean.isStatusBusy()) {
            LogUtils.warn(LOG_TAG, "processNormalUserOnlineUpdated contactBean.isStatusBusy(), ignore online status");
            return;
        }

        boolean isOnlineUser = lastSeen.getTypeValue() == 1 && contactBean.getUserType() != 1;
        if (isOnlineUser == online) {
            return;
        }
        if (isOnlineUser) {
            animateOnlineDotShow();
        } else {
            animateOnlineDotHide();
        }
        online = isOnlineUser;
    }

    /**
     * Handles contact-list changes for a contact (never for the login user). It finds uid in the
     * payload, updates the dot, and re-resolves the badge including the contact's focus state.
     */
    private void processContactUpdated(EventBus.Event event) {
        if (isLogin) {
            return;
        }

        List<ContactBean> contactBeanList = (List<ContactBean>) event.payload;
        if (contactBeanList == null || contactBeanList.isEmpty()) {
            LogUtils.error(LOG_TAG, "processNormalUserStatusUpdated: error contactBeanList == null || contactBeanList.isEmpty(), event type: " + event.target);
            return;
        }

        ContactBean target = null;
        for (ContactBean contactBean : contactBeanList) {
            if (contactBean.getContactIdL() == uid) {
                target = contactBean;
                break;
            }
        }
        if (target == null) {
            return;
        }

        // A sticker id without an AES key could not be downloaded, so the event is ignored and the
        // current badge is kept.
        if (target.getUserStatus() != null
                && target.getUserStatus().hasSticker()
                && !TextUtils.isEmpty(target.getUserStatus().getSticker().getStickerFileId())
                && target.getUserStatus().getSticker().getAesKey().isEmpty()) {
            LogUtils.error(LOG_TAG, "onEvent: " + event.target + ", valid contact, sticker fid not empty but aes key empty, aes key: " + target.getUserStatus().getSticker().getAesKey() + ", uid: " + uid + ", nick: " + target.getNick());
            return;
        }

        if (showOnlineDot) {
            // A busy contact always loses the dot. Otherwise the online state is recomputed from
            // the last-seen cache using the same rule as processOnlineUpdated.
            if (target.isStatusBusy()) {
                if (online) {
                    online = false;
                    animateOnlineDotHide();
                }
            } else {
                final UserLastSeen userLastSeen = LastSeenManager.getInstance(accountUid).getOrEmpty(uid);
                if (userLastSeen != null) {
                    final boolean isOnlineUser = userLastSeen.getTypeValue() == 1 && target.getUserType() != 1;
                    if (isOnlineUser != online) {
                        if (isOnlineUser) {
                            animateOnlineDotShow();
                        } else {
                            animateOnlineDotHide();
                        }
                        online = isOnlineUser;
                    }
                }
            }
        }

        final boolean isFocus = ContactUtils.isFocused(accountUid, target);
        setDrawTarget(resolveDrawable(target.getUserStatus(), isFocus));
    }

    /**
     * Rebuilds the login user's badge from stored account data. It does nothing while showing a
     * contact.
     */
    private void processLoginUserUpdated() {
        if (!isLogin) {
            return;
        }

        final UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(uid);
        if (userInfo == null) {
            LogUtils.error(LOG_TAG, "processOnLoginUserDataUpdated: error userInfo == null, uid: " + uid);
            return;
        }
        if (isSettingLogin()) {
            logLoginData(userInfo, "processOnLoginUserDataUpdated");
        }
        setDrawTarget(resolveDrawable(buildUserStatus(userInfo), userInfo.isFocusStatus()));
    }

    /**
     * Subscribes all ten topics under instanceTag and adds the last-seen listener to the current
     * account's manager. It runs from onAttached and from setUser while attached.
     */
    private void registerEvents() {
        EventBus.getInstance().subscribe("ANY-CTT-UPDT-USER-STATUS", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("ANY-CTT-UPDT-FOCUS-UNTIL", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("CTT-DEL-FRIEND", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("ANY-CTT-UPDT-OL-STATE", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_UPDATED", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_EXPIRE_END", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("EVENT_USER_FOCUS_UPDATE", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("user_info_updated", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("TCP-CONNECTED", instanceTag, false, eventListener);
        EventBus.getInstance().subscribe("CTT-DATABASE_INIT", instanceTag, false, eventListener);
        LastSeenManager.getInstance(accountUid).addRefreshLastSeenListener(lastSeenListener);
    }

    /**
     * Shrinks the dot radius from full size to 0 over 250 ms.
     */
    private void animateOnlineDotHide() {
        animator.setFloatValues(onlineDotSize, 0F);
        animator.setDuration(250);
        animator.start();
    }

    /**
     * Grows the dot from 0 to 110% and then settles at full size. For example, a size of 31
     * animates through 0, 34.1 and 31.
     */
    private void animateOnlineDotShow() {
        animator.setFloatValues(0, onlineDotSize * 1.1F, onlineDotSize);
        animator.setDuration(250);
        animator.start();
    }

    private void cancelAnimation() {
        if (animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Prepares a custom-emoji file, looping it forever only when Performance flag 8 is set. It
     * returns the path right away when that path is already loaded. Otherwise it loads the local
     * file, or starts a download, and returns null; the file then arrives later through
     * loadDownloadedFile and setDrawTarget.
     */
    private String downloadCustomEmoji(CustomEmoji customEmoji) {
        imageReceiver.setAutoRepeatCount(Performance.isFlagEnabled(8)
                ? Integer.MAX_VALUE
                : 1);
        final FileInfo fileInfo = customEmoji.getFile();
        final String currentPath = GlobalStickerLoader.INSTANCE.getCustomEmojiPath(customEmoji.getPackId(), fileInfo.getFileId(), customEmoji.getFileType());
        this.stickerWidth = customEmoji.getWidth();
        this.stickerHeight = customEmoji.getHeight();
        // A missing size in the metadata is replaced with 500x500 so that the aspect computation
        // has nonzero sides.
        if (this.stickerWidth <= 0 || this.stickerHeight <= 0) {
            LogUtils.warn(LOG_TAG, "tryDownloadCustomEmoji stickerFileW <= 0 || stickerFileH <= 0, will use default size 500x500, uid: " + uid + " is login: " +isLogin);
            this.stickerWidth = 500;
            this.stickerHeight = 500;
        }
        final String lastFid = this.lastFileId;
        this.lastFileId = fileInfo.getFileId();
        if (this.imageLocation != null
                && !TextUtils.isEmpty(this.imageLocation.getPath())
                && StringUtils2.isStrEquals(this.imageLocation.getPath(), currentPath)) {
            return currentPath;
        }
        final File destFile = new File(currentPath);
        if (destFile.exists()) {
            // An existing but unreadable file yields no badge and is not downloaded again.
            if (!destFile.canRead()) {
                LogUtils.error(LOG_TAG, "tryDownloadCustomEmoji file exists but can't read, path: " + currentPath);
                return null;
            }
            loadDownloadedFile(currentPath);
        } else {
            if (StringUtils2.isStrEquals( lastFid, this.lastFileId)) {
                LogUtils.warn(LOG_TAG, "tryDownloadCustomEmoji StringUtil.isStrEquals(lastFid, currentFid), no need download again");
                return null;
            }
            FileTranslateHelper.downloadFile(fileInfo.getFileId(), currentPath, fileInfo.getKey().toByteArray(), new com.im.common.media.file.fileupdownload.listener.FileDownloadListener(){
                @Override
                public void onSuccess(DownloadTask task) {
                    // A newer request has replaced lastFileId, so this late download is discarded.
                    if (!TextUtils.equals(lastFileId, task.getFileId())) {
                        return;
                    }
                    final File downloadedFile = new File(task.getSavePath());
                    if (downloadedFile.exists()) {
                        if (!downloadedFile.canRead()) {
                            LogUtils.error(LOG_TAG, "onSuccess !file.canRead(), save path: " + task.getSavePath());
                        } else {
                            loadDownloadedFile(task.getSavePath());
                        }
                    } else {
                        LogUtils.error(LOG_TAG, "onSuccess !file.exists(), save path: " + task.getSavePath());
                    }
                }
                @Override
                public void onFail(DownloadTask task, int errorCode, String errorMsg) {
                    LogUtils.error(LOG_TAG, "tryDownloadCustomEmoji onFail errorCode: " + errorCode + ", errorMsg: " + errorMsg + ", fileId: " + task.getFileId());
                }
                @Override
                public void onProgress(DownloadTask task, long saved, long fileSize, long speed) {
                }
            });
        }
        return null;
    }

    /**
     * Builds the ImageLocation on a worker thread, then switches to the main thread to install the
     * path as the draw target. uid is checked on both threads, so a decorator that has been
     * rebound to another user ignores late results.
     */
    private void loadDownloadedFile(String filePath) {
        final int requestUid = this.uid;
        new TaskRunner.ThreadTask() {
            private void applyLoaded(int targetUid, String path) {
                if (targetUid != uid) {
                    return;
                }
                setDrawTarget(path);
            }

            @Override
            public void run() {
                if (requestUid != uid) {
                    return;
                }
                imageLocation = ImageLocation.fromPath(filePath);
                if (isSettingLogin()) {
                    LogUtils.debug(LOG_TAG + "_settingLogin", "tryDownloadFileInner filePath: " + filePath
                            + ", currentFileId: " + lastFileId
                            + ", imageLocation: " + imageLocation
                            + ", imageLocation.getPath(): " + (imageLocation != null ? imageLocation.getPath() : null));
                }

                ApplicationUtil.runOnMain(() -> applyLoaded(requestUid, filePath));
            }
        }.setTag(LOG_TAG).start();
    }

    /**
     * Mirrors registerEvents by topic and tag. The listener is removed from the manager of the
     * current accountUid, so this must run before accountUid changes.
     */
    private void unregisterEvents() {
        EventBus.getInstance().unsubscribe("ANY-CTT-UPDT-USER-STATUS", instanceTag);
        EventBus.getInstance().unsubscribe("ANY-CTT-UPDT-FOCUS-UNTIL", instanceTag);
        EventBus.getInstance().unsubscribe("CTT-DEL-FRIEND", instanceTag);
        EventBus.getInstance().unsubscribe("ANY-CTT-UPDT-OL-STATE", instanceTag);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_UPDATED", instanceTag);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_EXPIRE_END", instanceTag);
        EventBus.getInstance().unsubscribe("EVENT_USER_FOCUS_UPDATE", instanceTag);
        EventBus.getInstance().unsubscribe("user_info_updated", instanceTag);
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", instanceTag);
        EventBus.getInstance().unsubscribe("CTT-DATABASE_INIT", instanceTag);
        LastSeenManager.getInstance(accountUid).removeRefreshLastSeenListener(lastSeenListener);
    }

    /**
     * Resolves the badge for a login user or a contact. The login user has no dot, so its
     * animation is cancelled and online is cleared. For a contact whose database is not ready, the
     * badge is cleared and the retry flag is set. For a ready contact, online is set directly from
     * the cache with no animation, and a sticker without a key returns early, keeping the previous
     * target.
     */
    private void updateDrawable(boolean isLogin, int uid) {
        UserStatus userStatus = null;
        boolean isFocus = false;
        if (isLogin) {
            UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(uid);
            if (userInfo != null) {
                if (isSettingLogin()) {
                    logLoginData(userInfo, "updateDrawable");
                }
                userStatus = buildUserStatus(userInfo);
                isFocus = userInfo.isFocusStatus();
            } else {
                LogUtils.error(LOG_TAG, "updateDrawable userInfo == null "
                        + " uid: " + uid
                        + ", stack:\n" + GroupLogUtil.getStackTrace());
            }
            cancelAnimation();
            this.online = false;
        } else if (!ContactManager.getInstance(accountUid).isDbReady()) {
            pendingDbInit = true;
        } else {
            ContactBean contactBean = ContactManager.getInstance(accountUid).getContactByUserId((uid));
            if (contactBean != null) {
                userStatus = contactBean.getUserStatus();
                if (showOnlineDot && !contactBean.isStatusBusy()) {
                    UserLastSeen lastSeen = LastSeenManager.getInstance(accountUid).getOrEmpty(uid);
                    if (lastSeen == null) {
                        LogUtils.warn(LOG_TAG, "updateDrawable: warning lastSeen == null, may in init process, uid: " + uid);
                    } else if (lastSeen.getTypeValue() == 1) {
                        // An already online contact, or a user type 1, leaves the flag unchanged.
                        if (!online && contactBean.getUserType() != 1){
                            this.online = true;
                        }
                    } else {
                        this.online = false;
                    }
                }
                if (userStatus != null
                        && userStatus.hasSticker()
                        && !TextUtils.isEmpty(userStatus.getSticker().getStickerFileId())
                        && userStatus.getSticker().getAesKey().isEmpty()) {
                    LogUtils.error(LOG_TAG, "contact from manager, sticker valid data: "
                            + contactBean.getContactId() + ", nick: "
                            + contactBean.getNick()
                            + ", has sticker && fileId not empty, aes key empty");
                    return;
                }
                isFocus = ContactUtils.isFocused(accountUid, contactBean);
            } else {
                LogUtils.warn(LOG_TAG, "updateUid contactBean == null, not int memory yet, uid: " + uid);
            }
        }
        setDrawTarget(resolveDrawable(userStatus, isFocus));
    }

    /**
     * Debug builds only: true when the attached view's tag is the string "settingLogin", which
     * turns on the extra logging.
     */
    private boolean isSettingLogin() {
        if (!AppConfig2.DEBUG
                || this.attachedView == null
                || !(this.attachedView.getTag() instanceof String)
                || !((String) this.attachedView.getTag()).equals("settingLogin")) {
            return false;
        }
        return true;
    }

    /**
     * Checks in this order: hidden or null status gives nothing, busy gives the busy icon, focus
     * gives the focus icon, and disabled stickers give nothing. After that come sticker, then
     * custom emoji, then the plain emoji glyph. Resetting lastFileId first rejects any download
     * still in flight for an earlier file. A pending download also returns null until its file is
     * loaded.
     */
    private Object resolveDrawable(@Nullable UserStatus userStatus, boolean isFocus) {
        lastFileId = "";
        if (!this.visible) {
            imageLocation = null;
            imageReceiver.stopAnimation();
            imageReceiver.setImage(null, null);
            return null;
        }

        if (userStatus == null) {
            imageLocation = null;
            imageReceiver.stopAnimation();
            imageReceiver.setImage(null, null);
            return null;
        }

        if (userStatus.getBusy()) {
            imageLocation = null;
            imageReceiver.stopAnimation();
            imageReceiver.setImage(null, null);
            return R.drawable.svg_user_busy_mode;
        }
        if (isFocus) {
            imageLocation = null;
            imageReceiver.stopAnimation();
            imageReceiver.setImage(null, null);
            return R.drawable.svg_user_focus_mode;
        }

        // This returns without clearing the image receiver, unlike the branches above.
        if (!stickerEnabled) {
            return null;
        }

        Object result = null;
        if (!TextUtils.isEmpty(userStatus.getSticker().getStickerFileId())) {
            if (!userStatus.getSticker().getAesKey().isEmpty()) {
                result = downloadSticker(userStatus.getSticker());
            } else {
                LogUtils.error(LOG_TAG, "getDecorDrawableTag: valid sticker data, aes key empty, uid: " + uid + ", stack:\n" + GroupLogUtil.getStackTrace());
            }
        } else if (!TextUtils.isEmpty(userStatus.getCustomEmoji().getFile().getFileId())) {
            if (userStatus.getCustomEmoji().getFile().getKey() != null && !userStatus.getCustomEmoji().getFile().getKey().isEmpty()) {
                result = downloadCustomEmoji(userStatus.getCustomEmoji());
            } else {
                LogUtils.error(LOG_TAG, "getDecorDrawableTag: valid custom emoji data, aes key empty, uid: " + uid + ", stack:\n" + GroupLogUtil.getStackTrace());
            }
        } else if (!TextUtils.isEmpty(userStatus.getEmoji())) {
            imageLocation = null;
            imageReceiver.stopAnimation();
            imageReceiver.setImage(null, null);
            // The result is kept only as a SpannableString, because createDrawable extracts its
            // EmojiRenderSpan.
            CharSequence charSequence = EmojiUtils2.parseEmoji(userStatus.getEmoji(), 1, this.textPaint);
            if (!TextUtils.isEmpty(charSequence) && charSequence instanceof SpannableString) {
                result = charSequence;
            }
        }
        return result;
    }

    /**
     * Turns a draw target into something drawable. An Integer becomes the resource drawable sized
     * width by height. A SpannableString becomes its first emoji span's drawable at 115%, so 37
     * becomes (int)42.55 = 42. A String goes through loadStickerFromFile and comes back as the
     * path.
     */
    private Object createDrawable(Context context, Object drawTarget, int width, int height) {
        if (drawTarget == null) {
            return null;
        }

        Object result = null;
        if (drawTarget instanceof Integer) {
            Drawable drawable = ResourceCompat.getDrawable(context, (int) drawTarget);
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
                 result = drawable;
            }
        } else if (drawTarget instanceof SpannableString) {
            EmojiUtils2.EmojiRenderSpan[] spans = ((SpannableString) drawTarget).getSpans(0, ((SpannableString) drawTarget).length(), EmojiUtils2.EmojiRenderSpan.class);
            if (spans != null && spans.length > 0) {
                Drawable drawable = spans[0].getDrawable();
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) ( width * 1.15F), (int) (height * 1.15F));
                    result = drawable;
                }
            }
        } else if (drawTarget instanceof String) {
            result = loadStickerFromFile((String) drawTarget);
        }
        return result;
    }

    /**
     * Loads the downloaded sticker only if the download succeeded and its priority id is still the
     * newest request. Otherwise it logs a failure.
     */
    private void onStickerDownloaded(String priorityFileId, StickerInfo stickerInfo, Boolean result, String fileLocation) {
        if (result && TextUtils.equals(lastFileId, priorityFileId)) {
            loadDownloadedFile(fileLocation);
        } else {
            LogUtils.error(LOG_TAG, "downloadSticker failed: " + priorityFileId);
        }
    }

    /**
     * Prepares a sticker file, looping only when Performance flag 4 is set. It tries these sources
     * in order: the path already loaded (returned directly), an existing local file, and a
     * finished download record whose file exists. If none applies, it starts a download. Every
     * branch except the first returns null and installs the file later.
     */
    private String downloadSticker(Sticker sticker) {
        imageReceiver.setAutoRepeatCount(Performance.isFlagEnabled(4)
                ? Integer.MAX_VALUE
                : 1);
        StickerInfo stickerInfo = GlobalStickerLoader.findCachedSticker(sticker.getStickerPackId(), sticker.getStickerFileId(), null);
        if (stickerInfo == null) {
            stickerInfo = new StickerInfo(sticker.getStickerPackId(), sticker);
            // When the type is missing, it is taken from the file id's last dot-separated part, so
            // "abc.webp" gives "webp".
            if (TextUtils.isEmpty(stickerInfo.getFileType()) && !TextUtils.isEmpty(sticker.getStickerFileId())) {
                String[] split = sticker.getStickerFileId().split("\\.");
                if (split != null && split.length > 1) {
                    stickerInfo.setFileType(split[split.length - 1]);
                }
            }
            GlobalStickerLoader.fillStickerPaths(stickerInfo);
        }
        // An animated variant's dimensions take priority over those of the static file.
        if (stickerInfo.getAnimatedSticker() != null) {
            this.stickerWidth = stickerInfo.getAnimatedSticker().getWidth();
            this.stickerHeight = stickerInfo.getAnimatedSticker().getHeight();
        } else {
            this.stickerWidth = stickerInfo.getWidth();
            this.stickerHeight = stickerInfo.getHeight();
        }
        final String lastStickerFid = this.lastFileId;
        this.lastFileId = stickerInfo.getPriorityFileId(false);
        final String filePath = stickerInfo.getPriorityPath(false);
        if (isSettingLogin()) {
            LogUtils.debug(LOG_TAG + "_settingLogin", "tryDownloadSticker stickerInfo: " + stickerInfo.getPriorityFileId(false)
                    + ", imageLocation: " + imageLocation
                    + ", imageLocation.getPath(): " + (imageLocation != null ? imageLocation.getPath() : null)
                    + ", imageLocation.getStickerInfo(): " + (imageLocation != null ? imageLocation.getStickerInfo() : null)
                    + ", filePath: " + filePath
                    + ", local file exist: " + new File(filePath).exists());
        }
        if (this.imageLocation != null
                && !TextUtils.isEmpty(this.imageLocation.getPath())
                && StringUtils2.isStrEquals(this.imageLocation.getPath(), filePath)) {
            return filePath;
        }

        final File destFile = new File(filePath);
        if (destFile.exists()) {
            loadDownloadedFile(filePath);
            return null;
        }

        final DownloadTask existTask = FileTranslateHelper.findCurrentUserFileRecord(stickerInfo.getFileId());
        // Reuses a recorded download task in state 3 whose saved file still exists, instead of
        // downloading again.
        if (existTask != null && existTask.getState() == 3) {
            if (!TextUtils.isEmpty(existTask.getSavePath()) && new File(existTask.getSavePath()).exists()) {
                loadDownloadedFile(existTask.getSavePath());
                return null;
            }
        }

        if (lastStickerFid.equals(stickerInfo.getFileId())) {
            if (isSettingLogin()) {
                LogUtils.error(LOG_TAG + "_settingLogin", "tryDownloadSticker stickerInfo: " + stickerInfo
                        + ", lastStickerFid.equals(stickerInfo.getFileId()) no need to download");
            }
            return null;
        }

        // The id is captured now, so the callback compares against the request it belongs to and
        // not against a later one.
        final String priorityFileId = stickerInfo.getPriorityFileId(false);
        GlobalStickerLoader.downloadSticker(stickerInfo, (stickerInfo1, result, path) -> {
            onStickerDownloaded(priorityFileId, stickerInfo1, result, path);
        });
        return null;
    }

    /**
     * The animator redraws the host on every frame and once more after a hide ends. textPaint's
     * size sets the emoji glyph size used by parseEmoji.
     */
    public UserStatusDecorator(long accountUid, @NonNull DecorHost host) {
        instanceTag = getClass().getCanonicalName() + "-" + hashCode();
        this.accountUid = accountUid;
        this.host = host;
        fillPaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setTextSize(ApplicationUtil.getResources2().getDimensionPixelSize(R.dimen.sp_16));
        matrixValues = new float[9];
        animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (host != null) {
                    host.invalidate();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (showOnlineDot && !online) {
                    if (host != null) {
                        host.invalidate();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * invalidate requests a redraw. getMatrix's translation is subtracted from the corner position
     * on every draw.
     */
    public interface DecorHost {
        void invalidate();
        Matrix getMatrix();
    }

    /**
     * Starts event delivery and the receiver's window lifecycle. Remembering the view lets later
     * setUser calls re-register.
     */
    public void onAttached(View parent) {
        registerEvents();
        imageReceiver.onAttachedToWindow(parent);
        attachedView = parent;
    }

    /**
     * Stops event delivery. Clearing the view stops setUser from re-registering until the next
     * attach.
     */
    public void onDetached(View parent) {
        unregisterEvents();
        imageReceiver.onDetachedFromWindow(parent);
        attachedView = null;
    }

    /**
     * Lazily builds drawObject, then draws either the status badge or the online dot at the corner
     * (cx, cy). For example, viewWidth 100, right padding 4 and translation 0 give cx = 96.
     */
    public void onDraw(View parent, Canvas canvas) {
        if (this.drawObject == null && uid > 0) {
            drawObject = createDrawable(parent.getContext(), drawTarget, baseSize, baseSize);
        }
        boolean animating = animator.isRunning();

        // Sticker animation is halted whenever no sticker is drawn or the dot is animating over
        // it.
        if (drawObject == null || !(drawObject instanceof String) || animating) {
            imageReceiver.stopAnimation();
        }

        host.getMatrix().getValues(matrixValues);
        float cx = viewWidth - padding[2] - matrixValues[Matrix.MTRANS_X];
        float cy = viewHeight - padding[3] - matrixValues[Matrix.MTRANS_Y];

        // The dot takes precedence whenever it is enabled for a user and is either shown or
        // animating. Only otherwise is the status badge drawn.
        if (!showOnlineDot || uid <= 0 || !animating && !online) {
            if (drawObject == null) {
                return;
            }
            if (drawObject instanceof String) {
                // draw sticker or animated sticker
                canvas.save();
                // The translation puts the sticker's bottom-right corner at (cx, cy).
                canvas.translate(cx - drawWidth, cy - drawHeight);
                imageReceiver.setBoundsAndResetImage(0, 0, drawWidth, drawHeight);

                // A repeat count other than 1 means the download methods chose endless looping, so
                // stopped animations are restarted here.
                if (imageReceiver.getAutoRepeatCount() != 1) {
                    AnimatedFileDrawable animatedFileDrawable = imageReceiver.getAnimation();
                    if (animatedFileDrawable != null && !animatedFileDrawable.isRunning()) {
                        animatedFileDrawable.addParent(imageReceiver);
                        animatedFileDrawable.start();
                    }
                    RLottieDrawable rLottieDrawable = imageReceiver.getLottieAnimation();
                    if (rLottieDrawable != null && !rLottieDrawable.isRunning()) {
                        rLottieDrawable.addParentView(imageReceiver);
                        rLottieDrawable.start();
                    }
                }

                imageReceiver.draw(canvas);
                canvas.restore();
            } else if (drawObject instanceof Bitmap) {
                bounds.set(0, 0, drawWidth, drawHeight);
                canvas.save();
                canvas.translate(cx - drawWidth, cy - drawHeight);
                canvas.drawBitmap((Bitmap) drawObject, bounds, bounds, fillPaint);
                canvas.restore();
            } else if (drawObject instanceof Drawable) {
                Drawable drawable = (Drawable) drawObject;
                bounds.set(drawable.getBounds());
                canvas.save();
                // Drawable bounds start at 0,0, so the offset by its size anchors the drawable's
                // bottom-right corner at the corner.
                canvas.translate(cx - bounds.width(), cy - bounds.height());

                drawable.draw(canvas);
                canvas.restore();
            } else {
                LogUtils.error(LOG_TAG, "onDraw: error unexpected draw object: " + drawObject + ", uid: " + uid + ", login: " + isLogin);
            }
            return;
        }

        // online dot
        int radius = animating ? ((Float) animator.getAnimatedValue()).intValue() : onlineDotSize;
        // Uses the attached view's resources when available, otherwise the application's.
        Resources res = attachedView != null ? attachedView.getResources() : null;
        if (res == null) {
            res = MyApplication.getInstance4().getResources();
        }
        // Both circles are centred in a dot-sized box anchored at the corner. With size 31, the
        // white ring has radius 15.5 and the brand circle has radius 10.85.
        bounds.set(0, 0, onlineDotSize, onlineDotSize);
        canvas.save();
        canvas.translate(cx - bounds.width(), cy - bounds.height());

        float radius1 = radius * 0.7F;
        float radius2 = radius * 1F;

        float centerX = 1F * onlineDotSize / 2;
        float centerY = 1F * onlineDotSize / 2;
        circlePaint.setColor(res.getColor(R.color.white));
        canvas.drawCircle(centerX, centerY, radius2 / 2, circlePaint);
        circlePaint.setColor(res.getColor(R.color.brand));
        canvas.drawCircle(centerX, centerY, radius1 / 2, circlePaint);
        canvas.restore();
    }

    /**
     * Derives all sizes from the content width, which is viewWidth minus the larger of the
     * horizontal and vertical padding sums. For example, 100 with padding 4 on every side gives
     * 92, so baseSize 34, largeSize 36 and dot 28. Invalid input is ignored. drawObject is cleared
     * so that the next draw rebuilds it at these sizes.
     */
    public void onLayout(int viewWidth, int viewHeight, int[] padding) {
        if (viewWidth <= 0 || viewHeight <= 0 || padding == null) {
            return;
        }
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.padding = padding;

        final int max = Math.max(padding[0] + padding[2], padding[1] + padding[3]);
        baseSize = (int) (0.37000001192092896 * (viewWidth - max));
        largeSize = (int) (0.40000001192092893 * (viewWidth - max));
        onlineDotSize = (int) ((viewWidth - max) * 0.31000001192092896);
        drawObject = null;

        try {
            // The display is queried through the current or previous activity, falling back to the
            // application context. Failures are only logged.
            Context context = ActivityStack.getInstance().getCurrentOrPreviousActivity();
            if (context == null) {
                context = MyApplication.getInstance4();
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } catch (Exception ex) {
            LogUtils.errorWithThrowable(LOG_TAG, "onLayout", ex);
        }
    }

    /**
     * This takes effect only on the next resolve, for example through setUser or an event.
     */
    public void setStickerEnabled(boolean stickerEnabled) {
        this.stickerEnabled = stickerEnabled;
    }

    /**
     * This is read on later events and draws. It does not recompute the online state itself.
     */
    public void setShowOnlineDot(boolean showOnlineDot) {
        this.showOnlineDot = showOnlineDot;
    }

    /**
     * Like setStickerEnabled, this applies from the next resolveDrawable call.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Unsubscribes from the old account before switching. Registration with the new account
     * happens again only through setUser while attached, or through onAttached.
     */
    public void setAccount(long accountUid) {
        if (this.accountUid == accountUid) {
            return;
        }
        unregisterEvents();
        this.accountUid = accountUid;
    }

    /**
     * Switching to a different uid drops the online flag, so the dot does not carry over. The
     * badge is refreshed immediately, and re-registering while attached points the last-seen
     * listener at the current account.
     */
    public void setUser(boolean isLogin, int uid) {
        this.isLogin = isLogin;
        if (this.uid != uid) {
            this.online = false;
        }
        this.uid = uid;
        this.lastFileId = "";
        updateDrawable(isLogin, uid);

        if (attachedView != null) {
            registerEvents();
        }
    }

    /**
     * Applies a caller-supplied status directly, without reading any manager.
     */
    public void setUserStatus(boolean isFocus, @Nullable UserStatus userStatus) {
        setDrawTarget(resolveDrawable(userStatus, isFocus));
    }

    /**
     * With uid 0, onDraw stops building objects, and since drawObject is null it draws nothing.
     * drawTarget, the subscriptions and the animator are left as they are.
     */
    public void reset() {
        this.isLogin = false;
        this.uid = 0;
        this.drawObject = null;
    }
}
