/*
 * Keeps one chat participant's display name, nickname, identity id and avatar drawable current,
 * and reports each change to weakly held listeners on the main thread. The constructor reads
 * cached info at once, then refresh looks the user up again on the stage thread, and getMoreInfo
 * fills in nickname, deleted state and avatar file data from the own account, contacts or group
 * members. Avatar file data goes to setHeadFileInfo, which chooses between a generated text avatar
 * and loadAvatar. loadAvatar downloads the file, and setFilePath then loadAvatarByGlide decode it
 * into HeaderTarget, which ends in setHeader. Setters re-post themselves to the UI thread, and
 * syncObj guards headerTarget.
 */
package com.im.chat.chatwindow.controller.others;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.ChatInfoManager;
import com.im.common.glide.GlideUtils;
import com.im.common.media.HeadPhoto;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.util.json.JsonUtil;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.MyApplication;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.Utilities;

import im.Photo;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

public class UserObject {
    /**
     * One Paint shared by every instance; setReplacedName locks on it because the text size is set
     * on it before each emoji replacement.
     */
    private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);;
    private final int accountId, userId;
    private final String groupId, dialogId;
    /**
     * Processed display name, never null: setReplacedName turns an empty value into spaces. It is
     * used as avatar text only when nickName is empty and userId is not positive.
     */
    private CharSequence name = "";
    /**
     * 用户昵称
     */
    private CharSequence nickName = "";
    /**
     * When true, getHead and getNickName return the deleted-account placeholders instead of the
     * stored values.
     */
    private boolean deleteUser = false;
    /**
     * fileId and aesKey name the avatar file to fetch. filePath is the local path from a finished
     * download, and null means the current fileId has not been fetched yet.
     */
    private String fileId;
    private String aesKey;
    private String filePath;
    /**
     * The pending download listener and the file id it was registered for, so a repeat loadAvatar
     * for the same id does not register twice.
     */
    private FileDownloadListener fileUpdateListener;
    private String listenerFileId;
    /**
     * Glide target for the current local file; read and replaced only under syncObj.
     */
    private HeaderTarget headerTarget;
    private Drawable header;
    private String identityId;
    private final Object syncObj = new Object();

    /**
     * Weak-keyed set, so a listener its owner drops can disappear without removeListener. The set
     * being non-empty is what isInActive reports.
     */
    private final Set<UserListener> userListeners = Collections.newSetFromMap(new WeakHashMap<>());

    private final int textSize;

    /**
     * 构造一个用户对象，人员更新后实时更新头像。
     *
     * @param dialogId 会话id
     * @param groupId  群组id
     * @param userId   账号uin
     * @param textSize 头像文字大小，单位像素
     */
    public UserObject(int accountId, @NonNull String dialogId, @Nullable String groupId, int userId, int textSize) {
        // Same as the full constructor with no privacy name.
        this(accountId, dialogId, groupId, null, userId, textSize);
    }

    /**
     * 构造一个用户对象，人员更新后实时更新头像。
     *
     * @param dialogId    会话id
     * @param groupId     群组id
     * @param privateName 对方的隐私名称
     * @param userId      账号uin
     * @param textSize    头像文字大小，单位像素
     */
    public UserObject(int accountId, @NonNull String dialogId, @Nullable String groupId, @Nullable String privateName, int userId, int textSize) {
        this.accountId = accountId;
        this.dialogId = dialogId;
        this.groupId = groupId;
        this.userId = userId;
        this.textSize = textSize;
        // Set before prepareGet and refresh because both pass it for group lookups; for example
        // groupId "12345" gives 12345, and no group gives -1. A non-numeric groupId makes
        // Long.parseLong throw.
        groupIdL = isFromGroup() && !TextUtils.isEmpty(groupId) ? Long.parseLong(groupId) : -1L;
        // Non-positive ids skip every lookup; addListener also ignores them, so such objects never
        // notify anyone.
        if (userId > 0) {
            // prepareGet reads cached info on the calling thread, so the name is set before
            // refresh's lookup, which may be posted to the stage thread.
            prepareGet();
            refresh();
        }

        // Applied last so a non-empty privacy name replaces the name prepareGet loaded.
        setPrivacyName(privateName);
    }

    /**
     * @param userListener 用户变更监听器
     */
    public void addListener(@NonNull UserListener userListener) {
        if (userId <= 0) {
            return;
        }
        userListeners.add(userListener);
    }

    public int getAccountId() {
        return accountId;
    }

    @NonNull
    public String getDialogId() {
        return dialogId;
    }

    @Nullable
    public String getGroupId() {
        return groupId;
    }

    @Nullable
    public Drawable getHead() {
        // The deleted placeholder is returned even if a loaded photo is still held.
        if (isDelete()) {
            return ChatMessageUtils.getDeletedUserAvatar();
        }
        if (header instanceof BitmapDrawable) {
            // A recycled bitmap cannot be drawn; null tells the caller to fall back, and
            // recoverHeader can reload it.
            if (((BitmapDrawable) header).getBitmap().isRecycled()) {
                return null;
            }
        }
        return header;
    }

    @Nullable
    public String getIdentityId() {
        return identityId;
    }

    @NonNull
    public CharSequence getName() {
        return name;
    }

    /**
     * 已删除的用户默认返回“已删除账号”文字，第一个参数为true时返回原昵称
     */
    @Nonnull
    public CharSequence getNickName(boolean... keepOriginal) {
        // Called as getNickName() or getNickName(true); only a first argument of true returns the
        // stored nickname for a deleted user.
        if (isDelete()) {
            if (keepOriginal != null && keepOriginal.length >= 1 && keepOriginal[0]) {
                return nickName;
            }
            return MyApplication.getInstance().getResources().getString(R.string.deleted_account);
        }
        return nickName;
    }

    @Nullable
    public String getSourcePath() {
        return filePath;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isFromGroup() {
        return !TextUtils.isEmpty(groupId);
    }

    public boolean isInActive() {
        return !userListeners.isEmpty();
    }

    public void refresh() {
        // Without a valid id there is nothing to look up, so only the generated or default avatar
        // is applied.
        if (userId <= 0) {
            setNormalAvatar();
            return;
        }
        // The lookups below pass true and must run off the main thread. Called there, the method
        // re-posts itself to the stage executor and returns, and results reach listeners later
        // through setters that hop back to the UI thread.
        if (Utilities.isOnMainThread()) {
            Utilities.stage().post(this::refresh);
            return;
        }
        ChatInfoManager.UserSimpleInfo userSimpleInfo = null;
        if (isFromGroup()) {
            userSimpleInfo = ChatInfoManager.getInstance().getUserInfoMapFromGroup(accountId, (int) groupIdL, userId, true);
        } else {
            userSimpleInfo = ChatInfoManager.getInstance().getUserInfoFromSingleChat(accountId, dialogId, userId, true);
        }
        // When found, the name and identity come from chat info and getMoreInfo adds nickname,
        // deleted state and avatar. Otherwise the id itself becomes the name (1001 gives "1001")
        // and no avatar file is looked up.
        if (userSimpleInfo != null) {
            setName(setReplacedName(userSimpleInfo.getName()));
            setIdentityId(userSimpleInfo.getAppLogicId());
            getMoreInfo();
        } else {
            setName(setReplacedName(String.valueOf(userId)));
        }
    }

    public void removeListener(@NonNull UserListener userListener) {
        if (userId <= 0) {
            return;
        }
        userListeners.remove(userListener);
        // Once nobody observes the object, the Glide load is cancelled and the target released.
        if (userListeners.isEmpty()) {
            clearTarget();
        }
    }

    /**
     * Compares the stored fileId with the new one. Both empty: clear and show the text avatar.
     * Only the new one set: adopt it and load. Only the old one set: clear and show the text
     * avatar. Different ids: adopt and load. Same id: reload only when observed and nothing usable
     * is held. aesKey is replaced first so loadAvatar sees the new key.
     */
    public void setHeadFileInfo(@Nullable String highPhotoFileId, @Nullable String key) {
        aesKey = key;
        if (TextUtils.isEmpty(fileId) && TextUtils.isEmpty(highPhotoFileId)) {
            fileId = null;
            filePath = null;
            setNormalAvatar();
        } else if (TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(highPhotoFileId)) {
            fileId = highPhotoFileId;
            filePath = null;
            loadAvatar();
        } else if (!TextUtils.isEmpty(fileId) && TextUtils.isEmpty(highPhotoFileId)) {
            fileId = null;
            filePath = null;
            setNormalAvatar();
        } else if (!TextUtils.isEmpty(fileId) && TextUtils.isEmpty(highPhotoFileId) ) {
            fileId = highPhotoFileId;
            filePath = null;
            setNormalAvatar();
        } else {
            // filePath is reset so loadAvatar downloads the new file rather than reusing the
            // previous file's path.
            if (!TextUtils.equals(fileId, highPhotoFileId)) {
                fileId = highPhotoFileId;
                filePath = null;
                loadAvatar();
                return;
            }

            // Locked because loadAvatarByGlide and clearTarget also change headerTarget. Example:
            // same id, one listener, headerTarget null after clearTarget, so the avatar reloads.
            synchronized (syncObj) {
                //文件id相同，只在头像未加载或已回收时重新加载
                if (userListeners.isEmpty()) {
                    //没有被用户观察，暂时不需要加载
                    return;
                }
                // && binds tighter than ||, so the last clause means the header is a
                // BitmapDrawable whose bitmap was recycled.
                if (headerTarget == null || header == null || header instanceof BitmapDrawable && ((BitmapDrawable) header).getBitmap().isRecycled()) {
                    loadAvatar();
                }
            }
        }
    }

    public void setHeader(@NonNull Drawable drawable) {
        // header is written and listeners notified only on the UI thread; background callers
        // re-post the whole call.
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> setHeader(drawable));
            return;
        }

        // Compares by reference, so a different drawable instance with the same picture still
        // notifies listeners.
        if (drawable == header) {
            //避免重复通知用户
            return;
        }
        header = drawable;
        updateHead();
    }

    public void setIdentityId(@NonNull String identityId) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> setIdentityId(identityId));
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a null-to-null change does not notify.
        if (TextUtils.equals(this.identityId, identityId)) {
            return;
        }
        this.identityId = identityId;
        updateIdentityIdId();
    }

    public void setIsDelete(boolean isDelete) {
        // No-op unless the flag flips. Without this guard, getMoreInfo calling setIsDelete(false)
        // would start refresh again and loop.
        if (deleteUser == isDelete) {
            return;
        }
        deleteUser = isDelete;
        if (deleteUser) {
            // File data is cleared so that, after an undelete, setHeadFileInfo sees no old id and
            // takes the load branch.
            filePath = null;
            aesKey = null;
            fileId = null;
            // Name, identity and avatar are switched together in this order on the UI thread; the
            // identity becomes an empty string, not null.
            if (Utilities.isOnBackgroundThread()) {
                Utilities.ui().post(() -> {
                    setName(MyApplication.getInstance().getResources().getString(R.string.deleted_account));
                    setIdentityId("");
                    setNormalAvatar();
                });
            } else {
                setName(MyApplication.getInstance().getResources().getString(R.string.deleted_account));
                setIdentityId("");
                setNormalAvatar();
            }
        } else {
            // Undeleting runs a full refresh to restore the real name, nickname and avatar.
            refresh();
        }
    }

    public boolean isDelete() {
        return deleteUser;
    }

    /**
     * 设置用户对应的名字，会影响默认头像的名称
     *
     * @param newName 新名字
     */
    public void setName(@NonNull CharSequence newName) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> setName(newName));
            return;
        }

        // Compares the incoming raw name against the stored processed name.
        if (TextUtils.equals(this.name, newName)) {
            return;
        }

        // A generated text avatar is rebuilt so its text can follow the name; a loaded photo is
        // left alone. setNormalAvatar still keeps the current text avatar when its text matches
        // nickName.
        this.name = setReplacedName(newName);
        if (header instanceof AvatarDrawable) {
            setNormalAvatar();
        }
        updateName();
    }

    /**
     * 设置用户对应的昵称
     *
     * @param newNickName 新昵称
     */
    public void setNickName(@Nonnull CharSequence newNickName) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> setNickName(newNickName));
            return;
        }

        if (TextUtils.equals(this.nickName, newNickName)) {
            return;
        }

        // Unlike setName, a nickname change does not rebuild the avatar here.
        this.nickName = setReplacedName(newNickName);
        updateNickName();
    }

    /**
     * Glide's clear calls onLoadCleared on the target, which sets header to null, so the next
     * setHeadFileInfo with listeners present reloads.
     */
    private void clearTarget() {
        synchronized (syncObj) {
            if (headerTarget != null) {
                GlideUtils.withAppContext(ApplicationLoader.getContext()).clear(headerTarget);
                headerTarget = null;
            }
        }
    }

    /**
     * Parses the contact's high-resolution photo JSON into a Photo builder; a parse failure is
     * only logged and whatever was merged is still read. The key bytes are Base64-encoded without
     * line wrapping, and null is returned when the id or the encoded key is empty, so callers fall
     * back to the plain photo fields.
     */
    private Pair<String, String> getHighPhotoFromContact(ContactBean contact) {
        if (contact == null || TextUtils.isEmpty(contact.getHighPhotoFile())) {
            return null;
        }

        Photo.Builder bind = Photo.newBuilder();
        try {
            JsonUtil.getInstance().getParser().merge(contact.getHighPhotoFile(), bind);
        } catch (InvalidProtocolBufferException e) {
            LogUtils.logException(e);
        }

        String fileId = bind.getFileId();
        String aesKey = Base64.encodeToString(bind.getKey().toByteArray(), Base64.NO_WRAP);

        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(aesKey)) {
            return null;
        }

        return Pair.create(fileId, aesKey);
    }

    /**
     * Returns the member's high-resolution photo id and key only when both are non-empty.
     */
    private Pair<String, String> getHighPhotoFromTeamMember(IMTeamMember member) {
        if (member == null) {
            return null;
        }
        HeadPhoto headPhoto = member.getHighPhoto();
        if (headPhoto == null || TextUtils.isEmpty(headPhoto.getPhotoFileId()) || TextUtils.isEmpty(headPhoto.getPhotoFileDecryptKey())) {
            return null;
        }

        return new Pair<>(headPhoto.getPhotoFileId(), headPhoto.getPhotoFileDecryptKey());
    }

    /**
     * Looks in this order: the cached own-account info; for group chats, the in-memory contact and
     * then the group member; then the contact store; finally an async fetch that calls this method
     * again. Returns true once a source was applied.
     */
    private boolean getMoreInfo() {
        // Matching the account id means the user is the signed-in account itself; both paths of
        // this branch return.
        if (getUserId() == accountId) {
            //当前账号自己的信息
            UserInfo details = UserAccountManager2.getInstance().getCachedUserInfo();
            if (details == null) {
                return false;
            } else {
                setNickName(details.getNick());

                setHeadFileInfo(details.photoFileId, details.photoFileDecryptKey);
                return true;
            }
        } else if (isFromGroup()) {
            //群组中查找用户
            ContactBean contact = ContactManager.getInstance(accountId).getContactInMemory(getUserId());
            if (contact != null) {
                setIsDelete(contact.isUserDeleted());
                setNickName(contact.getNick());
                Pair<String, String> pair = getHighPhotoFromContact(contact);
                if (pair != null) {
                    setHeadFileInfo(pair.first, pair.second);
                } else {
                    setHeadFileInfo(contact.getPhotoFileId(), contact.getPhotoFileDecryptKey());
                }
                return true;
            } else {
                IMTeamMember member = GroupManager.getInstance().getGroupMemberWithOption(accountId, groupIdL, getUserId(), false);
                if (member != null) {
                    setIsDelete(member.isDeleted());
                    Pair<String, String> pair = getHighPhotoFromTeamMember(member);
                    setNickName(member.getNick());
                    if (pair != null) {
                        setHeadFileInfo(pair.first, pair.second);
                    } else {
                        setHeadFileInfo(member.getPhotoFileId(), member.getPhotoFileDecryptKey());
                    }
                    return true;
                }
            }
        }

        //联系人中查找
        ContactBean contact = ContactManager.getInstance(accountId).getContact(getUserId());
        if (contact != null) {
            setIsDelete(contact.isUserDeleted());
            setNickName(contact.getNick());
            Pair<String, String> pair = getHighPhotoFromContact(contact);
            if (pair != null) {
                setHeadFileInfo(pair.first, pair.second);
            } else {
                setHeadFileInfo(contact.getPhotoFileId(), contact.getPhotoFileDecryptKey());
            }
            return true;
        }

        // The callback posts back to the stage thread: right away if a contact came back, after
        // 5000 ms if not, so the lookup repeats every five seconds while the fetch yields null.
        ContactManager.getInstance(accountId).getContactAsync(userId, fetched -> {
            //获取不到联系人的时候，5秒后重试
            Utilities.stage().post(this::getMoreInfo, fetched == null?5000:0);
        });
        return false;
    }

    /**
     * -1 outside group chats; used for group lookups after a cast to int.
     */
    private final long groupIdL;

    /**
     * Order of checks: missing id or key gives the text avatar; main-thread calls re-post to the
     * stage thread; a deleted user gets the placeholder; a known local path goes straight to
     * Glide; otherwise a download listener is registered.
     */
    private void loadAvatar() {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(aesKey)) {
            setNormalAvatar();
            return;
        }

        if (Utilities.isOnMainThread()) {
            Utilities.stage().post(this::loadAvatar);
            return;
        }

        if (deleteUser) {
            setNormalAvatar();
            return;
        }

        if (!TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileId) || TextUtils.isEmpty(aesKey)) {
            loadAvatarByGlide();
            return;
        }

        // A pending listener for the same id means a download is already running; one for another
        // id is released first.
        if (fileUpdateListener != null) {
            if (TextUtils.equals(listenerFileId, fileId)) {
                return;
            }
            FileTranslateHelper.releaseListener(listenerFileId, fileUpdateListener);
        }

        // Captured so the listener is released under the id it was registered with, even if fileId
        // changes meanwhile.
        final String downloadFileId = fileId;
        listenerFileId = fileId;
        fileUpdateListener = new FileDownloadListener() {

            @Override
            public void onFail(DownloadTask task, int errCode, String errMsg) {
                // For task types of 1 or more the listener is released and, if it is still
                // current, the text avatar is shown.
                if (task.getType() >= 1) {
                    FileTranslateHelper.releaseListener(downloadFileId, this);
                    if (fileUpdateListener == this) {
                        setNormalAvatar();
                        fileUpdateListener = null;
                    }
                    return;
                }

                //主动拉起
                if (task.getType() != 16 && !TextUtils.isEmpty(aesKey)) {
                    // For lower types, a keyed download of the current fileId is started with the
                    // Base64-decoded key, and any exception is ignored; the listener stays
                    // registered.
                    try {
                        FileTranslateHelper.downloadWithKey(fileId, Base64.decode(aesKey, Base64.NO_WRAP), "", null);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onProgress(DownloadTask task, long offset, long max, long downloadSpeed) {

            }

            @Override
            public void onSuccess(DownloadTask task) {
                // Released first; a listener replaced by a newer loadAvatar call then ignores its
                // result.
                FileTranslateHelper.releaseListener(downloadFileId, this);
                if (fileUpdateListener != this) {
                    return;
                }
                fileUpdateListener = null;
                setFilePath(task.getSavePath());
            }
        };

        FileTranslateHelper.downloadFileTask(fileId, fileUpdateListener);
    }

    /**
     * Needs a local path; without one the text avatar is used.
     */
    private void loadAvatarByGlide() {
        if (TextUtils.isEmpty(filePath)) {
            setNormalAvatar();
            return;
        }

        synchronized (syncObj) {
            // A load for the same path is already in flight. For a different path the target is
            // reused, and Glide's into replaces any earlier request on it.
            if (headerTarget != null && headerTarget.isSame(filePath)) {
                //已经在加载相同路径
                return;
            }

            if (headerTarget == null) {
                headerTarget = new HeaderTarget(filePath);
            } else {
                headerTarget.path = filePath;
            }

            try {
                // Decodes at 80x80 pixels with a circle crop and no disk cache; a failure to start
                // is logged, and the header keeps its previous value.
                GlideUtils.withAppContext(ApplicationLoader.getContext()).load(filePath)
                        .override(80, 80)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.circleCropTransform())
                        .into(headerTarget);
            } catch (Exception e) {
                Utilities.e(e);
            }
        }
    }

    /**
     * Uses the non-forcing lookup (false) on the constructing thread and writes fields directly
     * without notifying, since no listener exists yet.
     */
    private void prepareGet() {
        ChatInfoManager.UserSimpleInfo userSimpleInfo = null;
        if (isFromGroup()) {
            userSimpleInfo = ChatInfoManager.getInstance().getUserInfoMapFromGroup(accountId, (int) groupIdL, userId, false);
        } else {
            userSimpleInfo = ChatInfoManager.getInstance().getUserInfoFromSingleChat(accountId, dialogId, userId, false);
        }
        if (userSimpleInfo != null) {
            this.name = setReplacedName(userSimpleInfo.getName());
            this.identityId = userSimpleInfo.getAppLogicId();
        }
    }

    /**
     * 设置加载好的文件路径，可以加载本地图片
     *
     * @param path 文件路径
     */
    private void setFilePath(@NonNull String path) {
        // The same path does not restart the Glide load.
        if (TextUtils.equals(this.filePath, path)) {
            return;
        }

        this.filePath = path;
        loadAvatarByGlide();
    }

    private void setPrivacyName(String privacyName) {
        if (TextUtils.isEmpty(privacyName)) {
            return;
        }
        this.name = setReplacedName(privacyName);
        // With nickName still empty and a positive userId, setNormalAvatar gives the default
        // avatar rather than a text avatar of this name.
        setNormalAvatar();
    }

    /**
     * 替换名称中的回车换行并处理表情
     * 如果名称为空，返回与userId位数相同数量的空格
     * @param name name
     * @return new name
     */
    private CharSequence setReplacedName(CharSequence name) {
        // An empty name becomes as many spaces as the id has digits: userId 12345 formats "%-5s"
        // with "" into five spaces. Non-positive ids get two spaces.
        if (TextUtils.isEmpty(name)) {
            if (userId > 0) {
                name = String.format("%-" + String.valueOf(userId).length() + "s", "");
                return name;
            } else {
                name = "  ";
                return name;
            }
        } else {
            return setReplacedName(name, textSize);
        }
    }

    private CharSequence setReplacedName(CharSequence name, int textSize) {
        // Locked on the shared paint so the size set here is the one used for emoji layout.
        // Carriage returns are removed and line feeds become spaces, so "a\r\nb" gives "a b".
        synchronized (textPaint) {
            textPaint.setTextSize(textSize);
            name = TextUtils.replace(name, new String[]{"\r", "\n"}, new String[]{"", " "});
            return EmojiUtils2.replaceEmoji(name.toString(), textPaint, false, true);
        }
    }

    /**
     * Reloads the avatar, for example after getHead returned null for a recycled bitmap.
     */
    public void recoverHeader() {
        loadAvatar();
    }

    public void setNormalAvatar() {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(this::setNormalAvatar);
            return;
        }

        // Deleted users get the placeholder. A text avatar whose text already matches nickName or
        // name is kept. Otherwise a non-empty nickName gives a text avatar; failing that, a
        // positive userId or an empty name gives the default avatar, and only then does name
        // become the avatar text.
        if (isDelete()) {
            setHeader(ChatMessageUtils.getDeletedUserAvatar());
            return;
        }

        if (header instanceof AvatarDrawable && (TextUtils.equals(nickName, ((AvatarDrawable) header).getText()) || TextUtils.equals(name, ((AvatarDrawable) header).getText()))) {
            return;
        }

        Drawable drawable = null;
        if (!TextUtils.isEmpty(nickName)) {
            drawable = ChatMessageUtils.createImageDrawable(nickName.toString(), getUserId(), textSize);
        } else {
            if (userId > 0 || TextUtils.isEmpty(name)) {
                drawable = ChatMessageUtils.getDefaultAvatar();
            } else {
                drawable = ChatMessageUtils.createImageDrawable(name.toString(), getUserId(), textSize);
            }
        }
        setHeader(drawable);
    }

    public void updateHead() {
        // Listener callbacks run only on the main thread. The loop goes over the list returned by
        // getSnapshot rather than the live weak set, so a listener may remove itself during its
        // callback.
        Utilities.assertMainThread();

        List<UserListener> snapshot = Utilities.getSnapshot(userListeners);
        for (UserListener userListener : snapshot) {
            userListener.onUpdateHead(userId);
        }
    }

    public void updateIdentityIdId() {
        // Sends the stored identity id, which may be empty after deletion.
        Utilities.assertMainThread();

        List<UserListener> snapshot = Utilities.getSnapshot(userListeners);
        for (UserListener userListener : snapshot) {
            userListener.onUpdateIdentityId(userId, identityId);
        }
    }

    public void updateName() {
        // Sends the processed name.
        Utilities.assertMainThread();

        List<UserListener> snapshot = Utilities.getSnapshot(userListeners);
        for (UserListener userListener : snapshot) {
            userListener.onUpdateName(userId, name);
        }
    }

    public void updateNickName() {
        Utilities.assertMainThread();

        List<UserListener> snapshot = Utilities.getSnapshot(userListeners);
        for (UserListener userListener : snapshot) {
            userListener.onUpdateNickName(userId, nickName);
        }
    }

    /**
     * Glide target that remembers the local path it loads, so loadAvatarByGlide can skip a
     * duplicate request.
     */
    private class HeaderTarget extends CustomTarget<Drawable> {
        /**
         * 本地路径
         */
        private String path;

        public HeaderTarget(String path) {
            this.path = path;
        }

        public boolean isSame(@NonNull String otherPath) {
            return TextUtils.equals(path, otherPath);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // Drops header without notifying listeners; getHead then returns null until a reload.
            header = null;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // setHeader moves to the UI thread itself if needed and skips a drawable that is
            // already current.
            setHeader(resource);
        }
    }

    /**
     * Callbacks arrive on the main thread from the update methods. Listeners are held weakly, so
     * the caller must keep its own reference for as long as it wants updates.
     */
    public interface UserListener {
        /**
         * 身份标识变了
         * @param userId 用户ID
         * @param identityId 身份标识
         */
        void onUpdateIdentityId(int userId, String identityId);

        /**
         * 名字变了，可以更新气泡上昵称
         * @param userId 用户ID
         * @param name 头像文字
         */
        void onUpdateName(int userId, CharSequence name);

        /**
         * 名字变了，可以更新气泡上昵称
         * @param userId 用户ID
         * @param nickName 昵称
         */
        void onUpdateNickName(int userId, CharSequence nickName);

        /**
         * 头像变了，可以更新气泡上的头像
         * @param userId 用户ID
         */
        void onUpdateHead(int userId);
    }
}
