/*
 * Tracks the download and playback state of one file attachment shown in a chat list row, and
 * turns that state into calls on an AttachmentViewCallback. Two FileDownloadListener instances
 * (one for the main file, one for the thumbnail) and the AudioPlayListener callbacks write into a
 * four-byte flag array. updateViewState joins those flags into a key and looks it up, first
 * through the lookupState hook and then in the static table. It posts the matching view call to
 * the UI thread only when the resulting code differs from the last one, the last one is negative,
 * or the update is forced. Downloads are subscribed only while attached: attachToView registers
 * the listeners and detachFromView releases them and clears the playback flag.
 */
package com.im.chat.chatwindow.list.modelview;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.PlayerManager;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.lorrotor.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import app.connection.ManagerRegistry;
import app.audio.playback.AudioPlayController;
import app.audio.playback.AudioPlayListener;

/**
 * Generic over the attachment type that attachmentOf casts the message's attachment to; every path
 * and state field below belongs to that single attachment.
 */
public class AttachmentStateHolder<T extends FileAttachment> implements AudioPlayListener {

    private final String logTag = "attachment";
    protected boolean playing;
    private boolean attached;//false默认消息是没挂在界面上
    private boolean autoPlayEnabled;//fasle 不支持自动播放
    /**
     * Set by bindAttachment when a duplicated message that is still sending or has failed gets its
     * file flag forced; the next refresh then runs bindAttachment again.
     */
    private boolean pendingRebind;
    /**
     * Thumbnail counterpart of pendingRebind, set by resolveThumb and consumed by refresh.
     */
    private boolean pendingThumb;

    /**
     * Result codes 0 to 2 from the status table; updateViewState also handles 3 and 4 from the
     * table, and 15 and 16 derived from the playback flag.
     */
    static final int STATE_NONE = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_DONE = 2;

    /**
     * Maps a four-character key, built by statusKey from the mode, thumbnail, file and playback
     * flags in that order, to a result code. For example, flags {1,0,3,1} give "1031", which maps
     * to STATE_LOADING and makes updateViewState post onPause. A key absent from the table
     * resolves to -1, which dispatches nothing.
     */
    private static final Map<String, Integer> STATUS_CODES = new HashMap<String, Integer>() {{
        put("0000", STATE_DONE);
        put("0001", STATE_LOADING);
        put("0002", STATE_NONE);
        put("0010", STATE_DONE);
        put("0011", STATE_LOADING);
        put("0012", STATE_NONE);
        put("0020", 3);
        put("0021", STATE_LOADING);
        put("0022", STATE_NONE);
        put("0110", STATE_DONE);
        put("0120", 3);
        put("0210", 3);
        put("0220", 3);
        put("0130", 4);
        put("0030", 4);
        put("0031", STATE_LOADING);
        put("0032", STATE_NONE);
        put("0040", STATE_DONE);
        put("0400", STATE_DONE);
        put("0440", STATE_DONE);
        put("1000", 4);
        put("1010", 4);
        put("1110", 4);
        put("1020", 3);
        put("1200", 3);
        put("1220", 3);
        put("1230", 3);
        put("1031", STATE_LOADING);
        put("1032", STATE_NONE);
        put("0100", STATE_DONE);
        put("0300", STATE_DONE);
        put("0330", 4);
        put("0320", 3);
        put("0310", STATE_DONE);
        put("1030", 4);
        put("1130", 4);
        put("1300", 3);
        put("1310", 4);
        put("1330", 4);
        put("1320", 3);
    }};

    /**
     * Values written into statusFlags and compared byte for byte; LEVEL_1 in the mode slot is what
     * isStreamable checks.
     */
    private final int LEVEL_0 = 0;
    private final int LEVEL_1 = 1;
    private final int LEVEL_2 = 2;
    private final int LEVEL_3 = 3;
    private final int LEVEL_4 = 4;

    /**
     * Indices into statusFlags: FLAG_0 mode, FLAG_1 thumbnail, FLAG_2 main file, FLAG_3 playback.
     */
    private final int FLAG_0 = 0;
    private final int FLAG_1 = 1;
    private final int FLAG_2 = 2;
    private final int FLAG_3 = 3;

    // [0] 模式，[1] 缩略图状态，[2] 文件状态，[3] 播放状态；拼成键后在 STATUS_CODES 中查找
    private final byte[] statusFlags = new byte[4];

    protected boolean downloading;
    private String remotePath;
    private String localPath;
    private FileDownloadListener downloadListener;
    /**
     * True once bindAttachment fell back to the editing-message key; while streamable, every
     * main-file state then adopts the task's save path, not only state 3.
     */
    private boolean mediaKeyUsed;
    private final String mediaUuid;

    private String thumbPath;
    private String thumbLocalPath;
    private FileDownloadListener thumbListener;
    /**
     * Set when resolveThumb built the thumbnail key itself; while streamable, every thumbnail
     * state then adopts the task's save path.
     */
    private boolean thumbFetched;

    private String uuid;
    /**
     * Copy of attachToView's listenMessage; setLocalPath syncs play state only when this is true
     * and the holder is attached.
     */
    private boolean autoLoad;

    public boolean isAutoPlay() {
        return this.autoPlayEnabled;
    }

    /**
     * Last code dispatched by updateViewState; it starts at -1, so the first evaluation always
     * reaches the view.
     */
    private int lastState;

    @NonNull
    protected final AttachmentStateHolder.AttachmentViewCallback view;
    /**
     * progressTotal and progressOffset hold the main file's total and completed bytes, while
     * downloadedSize and fileSize hold the thumbnail's completed and total bytes. Each listener
     * passes the other pair back unchanged through onTransferProgress.
     */
    protected long progressTotal;
    protected long progressOffset;
    protected long fileSize;
    protected int errorCode;
    protected long downloadedSize;
    protected int progressMode;

    boolean isStateTwo() {
        return this.lastState == STATE_DONE;
    }

    @Override
    public void onItemPlayed(@NonNull AudioPlayItem item) {
        if (item.isBlocking()) {
            this.startBlockedPlaying();
        } else {
            this.startStreamPlaying();
        }
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * True when the thumbnail flag or the file flag equals STATE_LOADING; these are the same slots
     * the listeners fill with task states.
     */
    boolean hasPendingStatus() {
        return this.statusFlags[FLAG_1] == STATE_LOADING || this.statusFlags[FLAG_2] == STATE_LOADING;
    }

    boolean isStateZero() {
        return this.lastState == STATE_NONE;
    }

    /**
     * Code 16 is produced when the playback flag is 3, which startBlockedPlaying sets; code 15
     * likewise comes from flag 4, set by startStreamPlaying.
     */
    boolean isStateSixteen() {
        return this.lastState == 16;
    }

    boolean isStateFifteen() {
        return this.lastState == 15;
    }

    /**
     * Mode 1 is set from ChatMessageUtils.isPendingUpload for non-duplicated messages; in that
     * mode, keys are built from the message rather than taken from server ids.
     */
    protected boolean isStreamable() {
        return this.statusFlags[FLAG_0] == LEVEL_1;
    }

    /**
     * Marks the holder attached and subscribes both downloads, which bindAttachment and
     * resolveThumb skip while detached. When streamable, the remote key is refreshed from the
     * server id, falling back to the editing key; otherwise it is replaced only if both the old
     * and new ids are non-empty and differ. With listenMessage, it also registers with the audio
     * controller and, if a local file is known, asks the player to sync state, passing this holder
     * as the listener.
     */
    void attachToView(@NonNull ViewBinder binder, boolean listenMessage) {
        this.attached = true;//标记是否挂在到界面上
        ManagerRegistry.getFileAccessManager(binder.getAccountId()).recordDownload(binder.getContent());
        if (this.isStreamable()) {
            this.remotePath = ((FileAttachment) binder.getContent().getAttachment()).getServerId();
            if (TextUtils.isEmpty(this.remotePath))
                this.remotePath = FileTranslateHelper.buildEditingMessageKey(binder.getContent(), false);
        } else if (!TextUtils.isEmpty(this.remotePath) && !TextUtils.isEmpty(((FileAttachment) binder.getContent().getAttachment()).getServerId()) && !TextUtils.equals(((FileAttachment) binder.getContent().getAttachment()).getServerId(), this.remotePath)) {
            this.remotePath = ((FileAttachment) binder.getContent().getAttachment()).getServerId();
        }

        this.autoLoad = listenMessage;
        this.uuid = binder.getUuid();
        if (listenMessage) {
            AudioPlayController.getInstance().addMessageListener(binder.getContent(), this);
            if (!TextUtils.isEmpty(this.localPath)) {//本地音频路径不为空时，查询其播放状态
                PlayerManager.getInstance().syncPlayState(binder.getUuid(), this.localPath, this);
            }
        }

        //订阅下载回调
        if (!TextUtils.isEmpty(this.remotePath)) {
            LogUtils.debug(this.logTag, "onAttachToView, register pathKey: " + this.remotePath);
            FileTranslateHelper.startDownload(((DefaultImplMessage) binder.getContent()).userId, binder.getDialogId(), this.remotePath, this.downloadListener);
        }
        if (!TextUtils.isEmpty(this.thumbPath)) {
            FileTranslateHelper.startDownload(((DefaultImplMessage) binder.getContent()).userId, binder.getDialogId(), this.thumbPath, this.thumbListener);
        }

    }

    /**
     * Reverses attachToView: it releases both download listeners and the audio listener, then
     * resetState clears the playback flag. Paths and listeners are kept, so a later attach can
     * resubscribe with the same instances.
     */
    void detachFromView(@NonNull ViewBinder binder, boolean listenMessage) {
        this.attached = false;
        if (!TextUtils.isEmpty(this.remotePath)) {
            FileTranslateHelper.releaseListener(this.remotePath, this.downloadListener);
        }
        if (!TextUtils.isEmpty(this.thumbPath)) {
            FileTranslateHelper.releaseListener(this.thumbPath, this.thumbListener);
        }
        if (listenMessage) {
            AudioPlayController.getInstance().removeMessageListener(binder.getContent(), this);
        }

        this.resetState();
    }

    /**
     * Clears the stored download records for both the thumbnail key and the main-file key.
     */
    public void releaseFiles() {
        FileTranslateHelper.resetFileRecord(this.thumbPath);
        FileTranslateHelper.resetFileRecord(this.remotePath);
    }

    /**
     * force re-runs both resolutions; otherwise each runs only if its pending flag is set. The
     * flag is cleared before the resolution runs, so a resolution that sets it again stays pending
     * for the next call.
     */
    public void refresh(ViewBinder binder, boolean force) {
        if (this.pendingThumb || force) {
            this.pendingThumb = false;
            T attachment = this.attachmentOf(binder);
            this.resolveThumb(attachment, binder.getContent());
        }

        if (this.pendingRebind || force) {
            this.pendingRebind = false;
            T attachment = this.attachmentOf(binder);
            this.bindAttachment(attachment, binder.getContent());
        }

    }

    /**
     * Chooses the thumbnail download key and moves the thumbnail listener onto it. Image and video
     * attachments use their thumbnail server id. When that id is empty, a duplicated message stays
     * in mode 0 (and, while sending or failed, gets thumbnail flag 2 and a pending retry), and a
     * streamable holder builds a message key from the media-editing uuid or, failing that, the
     * message uuid.
     */
    private void resolveThumb(@NonNull FileAttachment attachment, DefaultImplMessage message) {
        String newPath = "";
        if (attachment instanceof VideoAttachment) {
            newPath = attachment.getThumbServerId();
        } else if (attachment instanceof ImageAttachment) {
            newPath = attachment.getThumbServerId();
        }

        if (TextUtils.isEmpty(newPath)) {
            if (message.getExtendDataBean().duplicate) {//是转发消息
                this.statusFlags[FLAG_0] = LEVEL_0;
                if (message.getMsgStatusEnum() == MsgStatusEnum.sending || message.getMsgStatusEnum() == MsgStatusEnum.fail) {
                    this.statusFlags[FLAG_1] = STATE_DONE;
                    this.thumbLocalPath = null;
                    this.pendingThumb = true;
                } else {
                    this.statusFlags[FLAG_1] = LEVEL_0;
                    this.pendingThumb = false;
                }
            }

            // Applied after the duplicate branch, and the condition excludes duplicates, so a
            // duplicate still ends in mode 0 here.
            this.setMode(!message.getExtendDataBean().duplicate && ChatMessageUtils.isPendingUpload(message) ? LEVEL_1 : LEVEL_0);
            if (this.isStreamable()) {
                newPath = FileTranslateHelper.buildMessageKey(message.getDialogId(), !TextUtils.isEmpty(this.mediaUuid) ? this.mediaUuid : message.getUuid(), true);
                this.thumbFetched = true;
            }

        }

        // Nothing happens when the key is unchanged. Otherwise the listener is released from the
        // old key before the new download starts, and that download starts only while attached;
        // attachToView starts it later otherwise.
        if (!TextUtils.equals(newPath, this.thumbPath)) {
            if (this.thumbListener == null) {
                this.thumbListener = new FileDownloadListener() {
                    @Override
                    public void onSuccess(DownloadTask task) {
                        // Records the finished thumbnail's size as both its completed and its
                        // total byte count.
                        AttachmentStateHolder.this.downloadedSize = AttachmentStateHolder.this.fileSize = task.getFileSize();
                        AttachmentStateHolder.this.onUploadState(task, (byte) task.getState());
                    }

                    @Override
                    public void onProgress(DownloadTask task, long totalSize, long completed, long speed) {
                        // Progress writes thumbnail flag 2, then passes the stored main-file pair
                        // through unchanged along with the new thumbnail counts.
                        AttachmentStateHolder.this.onUploadState(task, (byte) 2);
                        AttachmentStateHolder.this.onTransferProgress(completed, totalSize, AttachmentStateHolder.this.progressOffset, AttachmentStateHolder.this.progressTotal);
                    }

                    @Override
                    public void onFail(DownloadTask task, int errorCode, String errorMsg) {
                        AttachmentStateHolder.this.onUploadState(task, (byte) task.getState());
                        // An error is shown only when the task ended in state 4 and the code is
                        // above 1, and it is posted to the UI thread.
                        if (task.getState() == 4) {
                            AttachmentStateHolder.this.errorCode = errorCode;
                            if (errorCode > 1) {
                                Utilities.ui().post(() -> notifyError());
                            }
                        }

                    }

                    private void notifyError() {
                        AttachmentStateHolder.this.view.showError(AttachmentStateHolder.this.errorCode);
                    }
                };
            }

            if (!TextUtils.isEmpty(this.thumbPath)) {
                FileTranslateHelper.releaseListener(this.thumbPath, this.thumbListener);
            }

            if (this.attached && !TextUtils.isEmpty(newPath)) {
                FileTranslateHelper.startDownload(message.userId, message.getDialogId(), newPath, this.thumbListener);
            }

            this.thumbPath = newPath;
        }

    }

    private void resetProgress() {
        this.view.onProgress(0.0F);
    }

    /**
     * The result depends on progressMode: 0 uses only size and downloaded, 1 only fileTotalSize
     * and fileDownloadedSize, and 2 both pairs summed. A zero denominator or any other mode leaves
     * 0. For example, mode 2 with downloaded 30 of size 100 and fileDownloadedSize 50 of
     * fileTotalSize 100 gives 80 / 200 = 0.4.
     */
    private void computeProgress(long fileTotalSize, long size, long fileDownloadedSize, long downloaded) {
        float progress = 0.0F;
        switch (this.progressMode) {
            case LEVEL_0:
                if (size != 0L) {
                    progress = 1.0F * (float) downloaded / (float) size;
                }
                break;
            case LEVEL_1:
                if (fileTotalSize != 0L) {
                    progress = 1.0F * (float) fileDownloadedSize / (float) fileTotalSize;
                }
                break;
            case LEVEL_2:
                if (fileTotalSize != 0L && size != 0L) {
                    progress = 1.0F * (float) (downloaded + fileDownloadedSize) / (float) (fileTotalSize + size);
                }
        }

        this.view.onProgress(progress);
    }

    private void setPlayingState() {
        this.view.setPlaying(true);
    }

    /**
     * Sets playback flag 0 and does an unforced update, so the view changes only if the resulting
     * code differs.
     */
    private void resetState() {
        this.statusFlags[FLAG_3] = LEVEL_0;
        this.updateViewState(false);
    }


    /**
     * Creates the main-file listener once, so the same instance is registered and later released
     * by key.
     */
    private void ensureDownloadListener() {
        if (this.downloadListener == null) {
            this.downloadListener = new FileDownloadListener() {
                @Override
                public void onSuccess(DownloadTask task) {
                    AttachmentStateHolder.this.downloading = false;
                    AttachmentStateHolder.this.onDownloadState(task, (byte) task.getState());
                }

                @Override
                public void onProgress(DownloadTask task, long totalSize, long completed, long speed) {
                    AttachmentStateHolder.this.downloading = task.isPaused2();
                    AttachmentStateHolder.this.onDownloadState(task, (byte) 2);
                    // Passes the stored thumbnail pair through unchanged, together with the new
                    // main-file counts.
                    AttachmentStateHolder.this.onTransferProgress(AttachmentStateHolder.this.downloadedSize, AttachmentStateHolder.this.fileSize, completed, totalSize);
                }

                @Override
                public void onFail(DownloadTask task, int errorCode, String errorMsg) {
                    AttachmentStateHolder.this.downloading = task.isPaused2();
                    AttachmentStateHolder.this.onDownloadState(task, (byte) task.getState());
                    if (task.getState() == 4) {
                        AttachmentStateHolder.this.errorCode = errorCode;
                        if (errorCode > 1) {
                            Utilities.ui().post(() -> notifyError());
                        }
                    }

                }

                private void notifyError() {
                    AttachmentStateHolder.this.view.showError(AttachmentStateHolder.this.errorCode);
                }
            };
        }

    }

    /**
     * Ignores paths that do not exist or equal the current one, so repeated callbacks with the
     * same save path do not post refresh again.
     */
    private void setLocalPath(String localPath) {
        if (AppFileUtils.pathExists(localPath) && !localPath.equals(this.localPath)) {
            this.localPath = localPath;
            Utilities.ui().post(this.view::refresh);
            if (this.autoLoad && !TextUtils.isEmpty(this.localPath) && this.attached) {
                PlayerManager.getInstance().syncPlayState(this.uuid, this.localPath, this);
            }
        }

    }

    private void setThumbPath(String thumbPath) {
        if (AppFileUtils.pathExists(thumbPath) && !thumbPath.equals(this.thumbLocalPath)) {
            this.thumbLocalPath = thumbPath;
            Utilities.ui().post(this.view::refresh);
        }

    }

    /**
     * A non-negative result from the lookupState hook wins; otherwise the static table is
     * consulted, and a missing key gives -1.
     */
    private int stateCodeOf(@NonNull String key) {

        LogUtils.debug(this.logTag, "Get state: " + key);
        int stateCode = this.lookupState(key);
        if (stateCode >= 0) {
            return stateCode;
        } else {
            Integer code = STATUS_CODES.get(key);
            return code == null ? -1 : code;
        }
    }

    /**
     * Runs from the constructor while attached is still false, so bindAttachment only records
     * paths and creates the listener, without starting a download.
     */
    private void init(@NonNull ViewBinder binder) {
        this.statusFlags[FLAG_0] = (byte) (ChatMessageUtils.isPendingUpload(binder.getContent()) ? LEVEL_1 : LEVEL_0);
        T attachment = this.attachmentOf(binder);
        this.bindAttachment(attachment, binder.getContent());
    }

    /**
     * Resolves the main-file key from the server id, falling back to the editing-message key and
     * recording that fallback in mediaKeyUsed. A duplicate that is still sending or has failed
     * gets file flag 2, loses its local path and schedules a rebind. A streamable image or video
     * adopts its origin file when the message ttl is not positive and the file exists, and reports
     * 0 of the attachment size as main-file progress.
     */
    private void bindAttachment(@NonNull FileAttachment attachment, DefaultImplMessage message) {
        String oldPath = this.remotePath;
        this.remotePath = attachment.getServerId();
        if (TextUtils.isEmpty(this.remotePath)) {
            this.remotePath = FileTranslateHelper.buildEditingMessageKey(message, false);
            this.mediaKeyUsed = true;
            this.setMode(ChatMessageUtils.isPendingUpload(message) ? LEVEL_1 : LEVEL_0);
            if (message.getExtendDataBean().duplicate) {
                this.statusFlags[FLAG_0] = LEVEL_0;
                if (message.getMsgStatusEnum() == MsgStatusEnum.sending || message.getMsgStatusEnum() == MsgStatusEnum.fail) {
                    this.statusFlags[FLAG_2] = STATE_DONE;
                    this.localPath = null;
                    this.pendingRebind = true;
                }
            } else if (this.isStreamable() && (attachment instanceof ImageAttachment || attachment instanceof VideoAttachment)) {
                if (message.getTtl() <= 0 && AppFileUtils.pathExists(attachment.getOriginPath())) {
                    this.localPath = attachment.getOriginPath();
                }

                if (attachment.getSize() > 0L) {
                    this.onTransferProgress(this.downloadedSize, this.fileSize, 0L, attachment.getSize());
                }
            }
        }

        // Releases the listener from the old key only when attached and the key actually changed;
        // the new key is then subscribed if attached.
        if (this.attached && this.downloadListener != null && !TextUtils.isEmpty(oldPath) && !TextUtils.equals(oldPath, this.remotePath)) {
            FileTranslateHelper.releaseListener(oldPath, this.downloadListener);
        }
        this.ensureDownloadListener();
        if (!TextUtils.isEmpty(this.remotePath) && this.attached) {
            FileTranslateHelper.startDownload(message.userId, message.getDialogId(), this.remotePath, this.downloadListener);
        }

    }

    /**
     * Unchecked cast to T; the holder's type parameter has to match the message's attachment
     * class.
     */
    public T attachmentOf(@NonNull ViewBinder binder) {
        return (T) binder.getContent().getAttachment();
    }


    /**
     * Playback flags 4 and 3 take precedence and give 15 and 16 regardless of the download flags;
     * other playback values go through the status key. Codes 3 and 4 map to onCancel and onStop,
     * and code 2 posts setPlayingState, which calls view.setPlaying(true).
     */
    void updateViewState(boolean force) {
        int stateCode;
        if (this.statusFlags[FLAG_3] == LEVEL_4) {
            stateCode = 15;
        } else if (this.statusFlags[FLAG_3] == 3) {
            stateCode = 16;
        } else {
            stateCode = this.stateCodeOf(this.statusKey());
        }

        if ((this.lastState < 0 || this.lastState != stateCode || force)) {
            this.lastState = stateCode;
            // A -1 code is stored before returning, so lastState stays negative and the next call
            // with any valid code dispatches.
            if (-1 == stateCode) {
                return;
            }
            switch (stateCode) {
                case STATE_NONE:
                    Utilities.ui().post(this.view::onPlay);
                    break;
                case STATE_LOADING:
                    Utilities.ui().post(this.view::onPause);
                    break;
                case STATE_DONE:
                    Utilities.ui().post(this::setPlayingState);
                    break;
                case LEVEL_3:
                    Utilities.ui().post(this.view::onCancel);
                    break;
                case LEVEL_4:
                    Utilities.ui().post(this.view::onStop);
                    break;
                case 15:
                    Utilities.ui().post(this.view::onStreamPlaying);
                    break;
                case 16:
                    Utilities.ui().post(this.view::onBlocked);
            }
        }

    }

    @Nullable
    public String getLocalPath() {
        return this.localPath;
    }

    void setMode(@IntRange(from = 0L, to = 1L) int mode) {
        this.statusFlags[FLAG_0] = (byte) mode;
    }

    protected int getLastState() {
        return this.lastState;
    }

    /**
     * Call sites pass thumbnail completed, thumbnail total, main-file completed and main-file
     * total, in that order, whatever the parameter names say. The values are stored even while
     * detached, but progress is drawn only while attached.
     */
    protected void onTransferProgress(long fileTotalSize, long size, long fileDownloadedSize, long downloaded) {
        this.progressTotal = downloaded;
        this.progressOffset = fileDownloadedSize;
        this.downloadedSize = fileTotalSize;
        this.fileSize = size;
        if (this.attached) {
            Utilities.ui().post(() -> {
                // Arguments are reordered, so computeProgress receives thumbnail total, file
                // total, thumbnail completed and file completed; its mode 0 then measures the main
                // file and mode 1 the thumbnail.
                this.computeProgress(size, downloaded, fileTotalSize, fileDownloadedSize);
            });
        }

    }

    /**
     * Sets playback flag 3, which updateViewState maps to 16 and onBlocked; the call is ignored
     * while the flag already holds 3.
     */
    public void startBlockedPlaying() {
        if (this.statusFlags[FLAG_3] != 3) {
            Log.d(this.logTag, "setOnStreamPlayingBlocked");
            this.statusFlags[FLAG_3] = 3;
            this.updateViewState(true);
        }

    }

    /**
     * Stores the progress mode used by computeProgress and re-resolves the thumbnail key.
     */
    void bindWithMode(@NonNull ViewBinder binder, int progressMode) {
        this.progressMode = progressMode;
        T arrachment = this.attachmentOf(binder);
        this.resolveThumb(arrachment, binder.getContent());
    }

    /**
     * For a streamable holder whose main-file key has no record, or a record in state 0, this
     * shows file flag 2 and zero progress.
     */
    void checkPendingFile() {
        if (!TextUtils.isEmpty(this.remotePath) && this.isStreamable()) {
            DownloadTask task = FileTranslateHelper.findCurrentUserFileRecord(this.remotePath);
            if (task == null || task.getState() == 0) {
                this.statusFlags[FLAG_2] = LEVEL_2;
                this.updateViewState(false);
                Utilities.ui().post(this::resetProgress);
            }
        }

    }

    /**
     * Main-file state from the listener. The save path is adopted on state 3, or on every state
     * when streaming with the editing key, and the view update is always forced.
     */
    protected void onDownloadState(@NonNull DownloadTask task, byte state) {
        this.statusFlags[FLAG_2] = state;
        if (state == 3 || this.isStreamable() && this.mediaKeyUsed) {
            this.setLocalPath(task.getSavePath());
        }

        this.updateViewState(true);
    }

    /**
     * Thumbnail counterpart of onDownloadState; the save path is taken before the flag is written,
     * and the update is not forced.
     */
    protected void onUploadState(DownloadTask task, byte state) {
        if (state == 3 || this.isStreamable() && this.thumbFetched) {
            this.setThumbPath(task.getSavePath());
        }

        this.statusFlags[FLAG_1] = state;
        this.updateViewState(false);
    }

    /**
     * Blocking items go through startBlockedPlaying; other items set playback flag 2 and force an
     * update. onItemStopped handles items the same way.
     */
    @Override
    public void onItemStarted(AudioPlayItem audioPlayItem) {
        if (audioPlayItem.isBlocking()) {
            this.startBlockedPlaying();
        } else {
            this.statusFlags[FLAG_3] = 2;
            this.updateViewState(true);
        }

    }

    /**
     * A prepared item sets playback flag 1 and forces an update.
     */
    @Override
    public void onItemPrepared(@NonNull AudioPlayItem audioPlayItem) {
        this.statusFlags[FLAG_3] = LEVEL_1;
        this.updateViewState(true);
    }

    @Override
    public void onItemStopped(@NonNull AudioPlayItem audioPlayItem) {
        if (audioPlayItem.isBlocking()) {
            this.startBlockedPlaying();
        } else {
            this.statusFlags[FLAG_3] = 2;
            this.updateViewState(true);
        }

    }

    @Override
    public void onItemPaused(@NonNull AudioPlayItem audioPlayItem) {
        this.playing = this.downloading;
        this.statusFlags[FLAG_3] = LEVEL_0;
        this.updateViewState(true);
    }

    @Override
    public void onItemResumed(@NonNull AudioPlayItem audioPlayItem) {
        // Fraction of the item played; for example, a seek of 1500 with a duration of 6000 gives
        // 0.25. The view is called directly here, not posted.
        float progress = 1.0F * (float) audioPlayItem.getSeek() / (float) audioPlayItem.getDuration();
        this.view.onSeek(progress, audioPlayItem.getSeek());
    }

    @Override
    public void onItemSeeked(@NonNull AudioPlayItem audioPlayItem) {
        this.statusFlags[FLAG_3] = 2;
        this.updateViewState(true);
    }

    @Override
    public void onItemCompleted(@NonNull AudioPlayItem audioPlayItem) {
    }

    @Override
    public void onItemProgress(@NonNull AudioPlayItem audioPlayItem, int progress) {
        // Each progress tick writes playback flag 0 and forces an update.
        this.statusFlags[FLAG_3] = 0;
        this.updateViewState(true);
    }

    /**
     * Appends each flag as a decimal number. Every table key has four characters, so a flag of 10
     * or more, or a negative flag, yields a key that cannot match and resolves to -1 unless
     * lookupState handles it.
     */
    String statusKey() {
        StringBuilder sb = new StringBuilder();
        byte[] flags = this.statusFlags;

        for (byte flag : flags) {
            sb.append(flag);
        }

        return sb.toString();
    }

    public void rebind(ViewBinder binder) {
        this.refresh(binder, false);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setAutoPlay(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    /**
     * A duplicated (re-sent) message shows in mode 0, as bindAttachment and resolveThumb set it
     * for duplicates; the view state is then re-evaluated.
     */
    public void setDuplicate(boolean duplicate) {
        if (duplicate) {
            this.statusFlags[FLAG_0] = LEVEL_0;
        }
        this.updateViewState(false);
    }

    /**
     * Sets playback flag 4, which maps to 15 and onStreamPlaying; the call is ignored while the
     * flag already holds 4.
     */
    public void startStreamPlaying() {
        if (this.statusFlags[FLAG_3] != 4) {
            Log.d(this.logTag, "setOnStreamPlaying");
            this.statusFlags[FLAG_3] = 4;
            this.updateViewState(true);
        }

    }

    /**
     * Hook for subclasses: a non-negative return replaces the table lookup for that key, while
     * this default always defers to the table.
     */
    protected int lookupState(@NonNull String statusKey) {
        return -1;
    }

    @Nullable
    public String getThumbLocalPath() {
        return this.thumbLocalPath;
    }

    int getErrorCode() {
        return this.errorCode;
    }

    /**
     * attached is still false here, so init records paths but starts no download until
     * attachToView. lastState -1 ensures the first updateViewState dispatches. mediaUuid, used by
     * resolveThumb for the streamed thumbnail key, comes from Depot for the account and message.
     */
    AttachmentStateHolder(@NonNull ViewBinder binder, @NonNull AttachmentStateHolder.AttachmentViewCallback view) {
        this.view = view;
        this.progressTotal = 0L;
        this.progressOffset = 0L;
        this.downloadedSize = 0L;
        this.fileSize = 0L;
        this.progressMode = 0;
        this.lastState = -1;
        this.mediaUuid = Depot.getMediaEditingUUid(binder.getAccountId(), binder.getContent());
        this.init(binder);
    }

    /**
     * updateViewState, onTransferProgress, setLocalPath and setThumbPath post their calls to the
     * UI thread through Utilities.ui(); onItemResumed calls onSeek directly.
     */
    @UiThread
    public interface AttachmentViewCallback {
        void showError(int errorCode);

        void refresh();

        void onSeek(float progress, int seek);

        void onBlocked();

        void onCancel();

        void onPause();

        void onPlay();

        void onProgress(@FloatRange(from = 0.0D, to = 1.0D) float progress);

        void onStreamPlaying();

        boolean setPlaying(boolean playing);

        void onStop();
    }
}
