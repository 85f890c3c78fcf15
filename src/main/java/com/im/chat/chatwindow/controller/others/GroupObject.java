/*
 * Keeps a group's display name and avatar drawable current for registered listeners. Construction
 * first fills the name and a generated avatar from the cached conversation, then refresh() reads
 * the group record and passes its photo file id and key to setHeadFileInfo. That method picks
 * either a generated avatar or a download of the file. A finished download gives a local path,
 * which Glide decodes into a HeaderTarget whose result becomes the header. Name and header changes
 * are applied, and listeners notified, on the UI thread.
 */
package com.im.chat.chatwindow.controller.others;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.glide.GlideRequest;
import com.im.common.glide.GlideUtils;
import com.im.common.media.HeadImageManager;
import com.im.common.media.HeadPhoto;
import com.im.common.media.ShapeFactory;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.contact.GroupManager;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GroupObject {

    /**
     * Display name; each change reaches listeners through onUpdateName, and setNormalAvatar uses
     * it as the avatar text.
     */
    private String groupName;
    /**
     * Current avatar: a generated or default drawable, or an image decoded by Glide; onLoadCleared
     * nulls it without notifying listeners.
     */
    private Drawable header;
    private long groupId;
    private int accountId;

    public String getGroupName() {
        return groupName;
    }

    public Drawable getHeader() {
        return header;
    }

    /**
     * The conversation cache supplies a name and placeholder avatar before refresh() looks up the
     * full group record.
     */
    public GroupObject(int accountId, long groupId) {
        this.accountId = accountId;
        this.groupId = groupId;
        preget();
        refresh();
    }

    /**
     * A missing group leaves the current name and avatar unchanged. When called on the main
     * thread, it reposts itself to Utilities.stage() and returns at once.
     */
    public void refresh() {
        if (Utilities.isOnMainThread()) {
            Utilities.stage().post(this::refresh);
            return;
        }
        final IMTeam group = GroupManager.getInstance().getGroup(accountId, groupId);
        if (group != null) {
            setName(group.getGroupName());
            // The photo from getHighPhoto is preferred; without one, the group's own photo file id
            // and key are used.
            final HeadPhoto photo = group.getHighPhoto();
            if (photo != null) {
                setHeadFileInfo(photo.getPhotoFileId(), photo.getPhotoFileDecryptKey(), group.isSupportTopic());
            } else {
                setHeadFileInfo(group.getPhotoFileId(), group.getPhotoFileDecryptKey(), group.isSupportTopic());
            }
        }
    }

    /**
     * With no cached conversation, only the name is cleared and no avatar is set here.
     */
    private void preget() {
        final Conversation conversation = ConversationRouter.getInstance(accountId).findConversationById(groupId, true);
        if (conversation != null) {
            setName(ConversationManager.getDisplayName(conversation));
            setNormalAvatar(conversation.isTopicConversation());
        } else {
            setName("");
        }
    }

    /**
     * Local path of the downloaded avatar; it is reset to null whenever fileId changes, so the
     * next load downloads again.
     */
    private String filePath;
    private String fileId;
    private String aesKey;
    private boolean isTopic;

    /**
     * aesKey is always replaced first, so loadAvatar sees the new key. An empty new id gives the
     * generated avatar. A new or different id clears filePath and calls loadAvatar. An unchanged
     * id reloads only when a listener is registered and the header or its Glide target is missing,
     * or the bitmap was recycled. Example: with stored null, a call with "a" starts loading "a"; a
     * second call with "a" does nothing while the header is intact.
     */
    public void setHeadFileInfo(@Nullable String fileId, @Nullable String aesKey, boolean isTopic) {
        this.aesKey = aesKey;
        if (TextUtils.isEmpty(this.fileId) && TextUtils.isEmpty(fileId)) {
            //默认头像
            this.fileId = null;
            this.filePath = null;
            setNormalAvatar(isTopic);
        } else if (TextUtils.isEmpty(this.fileId) && !TextUtils.isEmpty(fileId)) {
            //请求下载文件
            this.fileId = fileId;
            this.filePath = null;
            loadAvatar(isTopic);
        } else if (!TextUtils.isEmpty(this.fileId) && TextUtils.isEmpty(fileId)) {
            //默认头像
            this.fileId = null;
            this.filePath = null;
            setNormalAvatar(isTopic);
        } else if (!TextUtils.isEmpty(this.fileId) && TextUtils.isEmpty(fileId)) {
            //默认头像
            this.fileId = fileId;
            this.filePath = null;
            setNormalAvatar(isTopic);
        } else if (!TextUtils.equals(this.fileId, fileId)) {
            //请求下载文件
            this.fileId = fileId;
            this.filePath = null;
            loadAvatar(isTopic);
        } else {
            //相等判断
            synchronized (syncObj) {
                if (listeners.isEmpty()) {
                    return;
                } else if (headerTarget == null || header == null || (header instanceof BitmapDrawable && ((BitmapDrawable) header).getBitmap().isRecycled())) {
                    loadAvatar(isTopic);
                }
            }
        }
    }

    /**
     * The listener for the download in flight and the id it was registered for; callbacks compare
     * against it to ignore superseded downloads.
     */
    private FileDownloadListener fileUpdateListener;
    private String listenerFileId;

    /**
     * Without both a file id and a key, only the generated avatar is possible. With no local path
     * yet, the file is downloaded; once a path exists, it goes straight to Glide.
     */
    private void loadAvatar(boolean isTopic) {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(aesKey)) {
            setNormalAvatar(isTopic);
            return;
        }
        if (Utilities.isOnMainThread()) {
            Utilities.stage().post(() -> {
               loadAvatar(isTopic);
            });
            return;
        }
        if (TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(aesKey)) {
            // A download listener already registered for this file id is kept, so a second one is
            // not added. One left from an earlier file id is released first.
            final String id = fileId;
            if (fileUpdateListener != null) {
                if (TextUtils.equals(listenerFileId, id)) return;
                FileTranslateHelper.releaseListener(listenerFileId, fileUpdateListener);
            }
            listenerFileId = id;
            // The listener is stored before the task starts, so its callbacks can tell whether
            // they still belong to the current download.
            FileTranslateHelper.downloadFileTask(id, fileUpdateListener = new FileDownloadListener() {
                @Override
                public void onSuccess(DownloadTask task) {
                    // It is released even when stale; only the current listener clears itself and
                    // passes the saved path on.
                    FileTranslateHelper.releaseListener(id, this);
                    if (fileUpdateListener != this) return;
                    fileUpdateListener = null;
                    setFilePath(task.getSavePath(), isTopic);
                }

                @Override
                public void onFail(DownloadTask task, int errorCode, String msg) {
                    // Task types of 1 and above end the attempt with the generated avatar.
                    // Otherwise a keyed download of the same id is started again with the
                    // Base64-decoded key while the listener stays registered; only an exception
                    // while starting it falls back.
                    if (task.getType() >= 1) {
                        FileTranslateHelper.releaseListener(id, this);
                        if (fileUpdateListener != this) return;
                        setNormalAvatar(isTopic);
                        fileUpdateListener = null;
                    } else if (task.getType() != 16 && !TextUtils.isEmpty(aesKey)) {
                        // 重新发起下载
                        try {
                            FileTranslateHelper.downloadWithKey(id, Base64.decode(aesKey, Base64.NO_WRAP), "", null);
                        } catch (Exception e) {
                            FileTranslateHelper.releaseListener(id, this);
                            if (fileUpdateListener != this) return;
                            setNormalAvatar(isTopic);
                            fileUpdateListener = null;
                        }
                    }
                }

                @Override
                public void onProgress(DownloadTask task, long hasWrittenLen, long totalLen, long speed) {

                }
            });
        } else {
            loadAvatarByGlide(isTopic);
        }
    }

    /**
     * Glide target that remembers the path it was requested for, so a repeat request for the same
     * path is skipped; its result goes through setHeader.
     */
    private class HeaderTarget extends com.bumptech.glide.request.target.CustomTarget<Drawable> {

        private String path;

        public HeaderTarget(String path) {
            this.path = path;
        }

        public boolean isSame(@NonNull String path) {
            return TextUtils.equals(this.path, path);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
            setHeader(resource);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            header = null;
        }
    }

    /**
     * Listeners are weakly held: one with no other strong reference is dropped without
     * removeListener, so callers must keep their own reference.
     */
    private final Set<Listener> listeners = Collections.newSetFromMap(new WeakHashMap<>());
    private final Object syncObj = new Object();
    private HeaderTarget headerTarget;

    /**
     * The single HeaderTarget is reused with its path replaced. The image is decoded at 80x80
     * without disk caching, with 4dp rounded corners for topics and a circle crop otherwise;
     * errors are only logged.
     */
    private void loadAvatarByGlide(boolean isTopic) {
        if (TextUtils.isEmpty(filePath)) {
            setNormalAvatar(isTopic);
            return;
        }
        synchronized (syncObj) {
            if (headerTarget != null && headerTarget.isSame(filePath)) {
                return;
            } else if (headerTarget == null) {
                headerTarget = new HeaderTarget(filePath);
            } else {
                headerTarget.path = filePath;
            }
            try {
                GlideRequest<Drawable> builder =
                        GlideUtils.withAppContext(ApplicationLoader.getContext())
                                .load(filePath)
                                .override(80, 80)
                                .diskCacheStrategy(DiskCacheStrategy.NONE);
                if (isTopic) {
                    builder.transform(new RoundedCorners(BaseLayout.getDp4()));
                } else {
                    builder.apply(RequestOptions.circleCropTransform());
                }
                builder.into(headerTarget);
            } catch (Exception e) {
                Utilities.e(e);
            }
        }
    }

    private void setFilePath(@NonNull String filePath, boolean isTopic) {
        if (TextUtils.equals(this.filePath, filePath)) {
            return;
        }
        this.filePath = filePath;
        loadAvatarByGlide(isTopic);
    }

    /**
     * An equal name is a no-op. A background-thread call is replayed on the UI thread, so
     * groupName is only assigned there. Listeners are iterated over the snapshot from
     * Utilities.getSnapshot rather than the live weak set.
     */
    private void setName(String name) {
        if (TextUtils.equals(groupName, name)) {
            return;
        }
        if (Utilities.isOnBackgroundThread()) {
            BaseAndroidUtilities.runOnUiThread(() -> {
                setName(name);
            });
            return;
        }
        groupName = name;
        for (Listener listener : Utilities.getSnapshot(listeners)) {
            listener.onUpdateName(name);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Replayed through Utilities.ui() when called from a background thread. The same instance is
     * ignored; any other triggers onUpdateHead.
     */
    public void setHeader(@NonNull Drawable header) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> setHeader(header));
            return;
        }
        if (header == this.header) {
            return;
        }
        this.header = header;
        updateHead();
    }

    /**
     * Skips when the header is already a generated avatar carrying the current name. A non-empty
     * name gives a rectangle-shaped avatar for topics or a generated image otherwise, both seeded
     * with the group id cast to int. An empty name gives the default avatar.
     */
    public void setNormalAvatar(boolean isTopic) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> setNormalAvatar(isTopic));
            return;
        }
        if (header instanceof AvatarDrawable && TextUtils.equals(groupName, ((AvatarDrawable) header).getText())) {
            return;
        }
        if (!TextUtils.isEmpty(groupName)) {
            if (isTopic) {
                setHeader(new AvatarDrawable(groupName, (int) groupId, false, BaseLayout.getDp12(),
                        ShapeFactory.INSTANCE.createShape(HeadImageManager.SHAPE.RECTANGLE)));
            } else {
                setHeader(ChatMessageUtils.createImageDrawable(groupName, (int) groupId, BaseLayout.getDp12()));
            }
        } else {
            setHeader(ChatMessageUtils.getDefaultAvatar());
        }
    }

    /**
     * Asserts the main thread; setHeader first moves background-thread calls to Utilities.ui().
     */
    public void updateHead() {
        Utilities.assertMainThread();
        for (Listener listener : Utilities.getSnapshot(listeners)) {
            listener.onUpdateHead();
        }
    }

    public interface Listener {

        void onUpdateHead();

        void onUpdateName(String name);
    }
}
