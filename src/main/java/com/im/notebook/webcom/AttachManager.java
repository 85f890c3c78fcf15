/*
 * Connects a note editor's web page to native attachment handling: picked files, images and videos
 * become temporary attachments, which are compressed or transcoded and then uploaded, and server
 * attachments are downloaded when the page asks. Each temporary attachment gets an id starting
 * with TEMPUUID_PREFIX. It sits in mConvertingMap while a video transcodes, then in mUploadingMap
 * until its upload ends or is cancelled. Results go back to the page through the delegate
 * registered with init, as JavaScript calls such as addFile, addMedia, uploadProgress, uploadEnd,
 * downloadProgress and downloadEnd. Media picked as one group are reported in list order, even
 * though their background tasks finish in any order.
 */
package com.im.notebook.webcom;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.zenlenix.database.RowNoteAttachment;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoTranscodeManager;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.main.CurrentUser;
import com.im.notebook.Logic.NoteAttachmentStore;
import com.im.notebook.webcom.param.WebParam;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Process-wide singleton obtained through getInstance. Its two maps are shared by background
 * tasks, upload and transcode callbacks, and the page's cancel and lookup calls, which is why they
 * are concurrent maps.
 */
public class AttachManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile AttachManager mInstance = null;
    /**
     * Held weakly so this singleton does not keep the page's delegate alive. Every notify method
     * checks it and does nothing if it was never set or has been cleared.
     */
    private WeakReference<IComDelegate> mDelegateRef;
    /**
     * Maps a temporary uuid to its entity while that upload runs. The upload listener finds and
     * removes entries here, and getFilePathWithId serves their local path in the meantime.
     */
    private final ConcurrentHashMap<String, FileInfoEntity> mUploadingMap = new ConcurrentHashMap<>();
    /**
     * Maps a temporary uuid to its entity while that video transcodes. When the transcode
     * completes the entry moves to mUploadingMap; when it fails or is cancelled the entry is
     * dropped.
     */
    private final ConcurrentHashMap<String, FileInfoEntity> mConvertingMap = new ConcurrentHashMap<>();
    private static final String UPLOADING_ERROR_NETWORK = "error_network";
    private static final String UPLOADING_ERROR_CONVERTING = "error_convert";
    /**
     * Computed once when the class loads, from the user id at that moment. The transcode output
     * file name is appended directly to this string.
     */
    public static final String NOTE_ATTACH_DEFAULT_DIR = FilePathUtils.getOrCreateTypeDir(14, UserAccountManager2.getInstance().getUserId4());
    public static final String FILE_COPY_TP = "NOTE_FILE_COPY_TP";

    static {
        // thread pool with 3 threads used for copying exported files
        TaskRunner.setPoolSize(FILE_COPY_TP, 3);
    }

    public static final String TAG = "AttachManager";
    /**
     * Marks ids made by genTempFileUuid. getFilePathWithId uses it to tell an attachment not yet
     * uploaded from one already on the server.
     */
    public static final String TEMPUUID_PREFIX = "NoteMediaTemp_";


    private AttachManager() {

    }

    /**
     * Checks the field once without the lock for the common case, and again inside the lock, so
     * two threads racing on the first call create only one instance.
     */
    public static AttachManager getInstance() {
        if (mInstance == null) {
            synchronized (AttachManager.class) {
                if (mInstance == null) {
                    mInstance = new AttachManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces any earlier delegate, so later notifications go only to the newest one.
     */
    public void init(IComDelegate delegate) {
        this.mDelegateRef = new WeakReference<>(delegate);
    }

    /**
     * Sends the entity as JSON to the page's addFile. handleFileSelectedAsync calls it after
     * registering the entity and before starting the upload, so the page first shows the file
     * under its temporary id.
     */
    public void notifyWebAddFile(FileInfoEntity fileEntity) {
        if (mDelegateRef != null && mDelegateRef.get() != null && fileEntity != null) {
            mDelegateRef.get().callJsMethod("addFile", fileEntity.toJsonStr());
        }
    }

    /**
     * Only reached for grouped images and videos through handleGroupMediaConverted, which enforces
     * list order.
     */
    public void notifyWebAddMedia(FileInfoEntity fileEntity) {
        if (mDelegateRef != null && mDelegateRef.get() != null && fileEntity != null) {
            mDelegateRef.get().callJsMethod("addMedia", fileEntity.toJsonStr());
        }
    }

    /**
     * Download progress is keyed by the server file id, whereas notifyWebUploadProgress is keyed
     * by the temporary uuid.
     */
    private void notifyWebDownloadProgress(String fileId, float percentage) {
        if (mDelegateRef == null || mDelegateRef.get() == null) {
            return;
        }
        WebParam.UploadDownloadProgress progress = new WebParam.UploadDownloadProgress(fileId, percentage);
        mDelegateRef.get().callJsMethod("downloadProgress", JsonUtils.toJson(progress));
    }

    /**
     * Entities without an id are dropped, because the page could not match the result to an
     * attachment.
     */
    private void notifyWebDownloadResult(FileInfoEntity fileInfo) {
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.id)) {
            return;
        }
        if (mDelegateRef == null || mDelegateRef.get() == null) {
            return;
        }
        mDelegateRef.get().callJsMethod("downloadEnd", fileInfo.toJsonStr());
    }

    /**
     * Builds the result from the task. The local path is filled only when the task state is 3 and
     * the saved file still exists; otherwise the error field is set, so the page gets one or the
     * other.
     */
    private void notifyWebDownloadResult(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        FileInfoEntity fileInfo = new FileInfoEntity();
        fileInfo.id = downloadTask.getFileId();
        fileInfo.name = downloadTask.getFileName();
        fileInfo.size = downloadTask.getFileSize();
        if (downloadTask.getState() == 3 && new File(downloadTask.getSavePath()).exists()) {
            fileInfo.filePath = downloadTask.getSavePath();
        } else {
            fileInfo.error = "errCode:" + downloadTask.getFileMd5();
        }
        notifyWebDownloadResult(fileInfo);
    }

    private void notifyWebUploadProgress(String uuid, float percentage) {
        if (mDelegateRef == null || mDelegateRef.get() == null) {
            return;
        }
        WebParam.UploadDownloadProgress progress = new WebParam.UploadDownloadProgress(uuid, percentage);
        mDelegateRef.get().callJsMethod("uploadProgress", JsonUtils.toJson(progress));
    }

    /**
     * Reports the end of an upload, or a failed transcode. After a successful upload the entity
     * carries oldID (the temporary id) and id (the server id), so the page can swap one for the
     * other.
     */
    private void notifyWebUploadResult(FileInfoEntity fileInfo) {
        if (mDelegateRef == null || mDelegateRef.get() == null) {
            return;
        }
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.id)) {
            return;
        }
        mDelegateRef.get().callJsMethod("uploadEnd", fileInfo.toJsonStr());
    }

    /**
     * Returns the prefix followed by a random UUID with its dashes removed, which is 32 hex
     * digits. The result does not depend on the argument, so the same path picked twice gets two
     * different ids.
     */
    private String genTempFileUuid(String originalstr) {

            return TEMPUUID_PREFIX + UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Runs on a TaskRunner thread so file access stays off the caller's thread. The entity is put
     * into mUploadingMap before the page is told and before the upload starts, so the upload
     * listener and getFilePathWithId can already find it. Exceptions are only logged.
     */
    public void handleFileSelectedAsync(String noteId, String accessKey, String filePath) {
        TaskRunner.execute(new TaskRunner.TaskCallback(null) {
            @Override
            public void onResult(Object result) {
            }

            @Override
            public Object run(Object o) throws InterruptedException {
                try {
                    String fileTempUuid = genTempFileUuid(filePath);
                    FileInfoEntity fileInfo = new FileInfoEntity(new File(filePath), "file", fileTempUuid, noteId);
                    mUploadingMap.put(fileTempUuid, fileInfo);
                    notifyWebAddFile(fileInfo);
                    doUploadFile(noteId, filePath, fileTempUuid);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onInterrupted(Object o) {
            }
        });
    }

    private void doUploadFile(String noteId, String filePath, String fileTempUuid) {
        doUploadFile(noteId, filePath, fileTempUuid, false);
    }

    /**
     * Saves a note attachment row, submits the upload, and on success updates that row with the
     * server file id. For media files a video thumbnail is extracted first and uploaded as a
     * separate named task with no listener; its name, the uuid plus "thumb", is stored via
     * setLocalPath. isImage forces source type 2; otherwise media files get 1 and all other files
     * get 0.
     */
    private void doUploadFile(String noteId, String filePath, final String fileTempUuid, boolean isImage) {
        String thumbnailFile = null;
        int duration = 0;
        int fileSize = 0;
        boolean isMediaFile = FileOpenUtil.isMediaExtension(FileUtil.getFileExtension(filePath));
        if(isMediaFile){
            File file = new File(filePath);
            if(file.exists() && file.isFile()){
                BitmapUtils.ThumbnailInfo thumbnailInfo = BitmapUtils.getVideoThumbInfo(file.getPath(),null,0,0,true);
                if(thumbnailInfo!= null && !TextUtils.isEmpty(thumbnailInfo.path)){
                    duration = thumbnailInfo.width;
                    fileSize = thumbnailInfo.height;
                    thumbnailFile = fileTempUuid + "thumb";
                    FileTranslateHelper.submitLegacyNamedTask(CurrentUser.getUserId(), thumbnailInfo.path, thumbnailFile, null);
                }
            }
        }
        // The row is stored before the upload begins, so it exists even if the upload later fails.
        // The success callback reuses this same row object for its update.
        RowNoteAttachment rowNoteAttachment = new RowNoteAttachment(noteId).setMimeType(fileTempUuid)
                .setLocalPath(thumbnailFile).setDuration(duration).setFileSize(fileSize);
        if (isImage) {
            rowNoteAttachment.setSourceType(2);
        } else {
            if (isMediaFile) {
                rowNoteAttachment.setSourceType(1);
            } else {
                rowNoteAttachment.setSourceType(0);
            }
        }
        NoteAttachmentStore.saveAttachment(CurrentUser.getUserId(), rowNoteAttachment);

        // The listener matches a task to its entity by the task's local path, which must equal the
        // temporary uuid the entity was stored under. Tasks with no matching entry, for example
        // after cancelUpload removed it, are ignored.
        FileTranslateHelper.submitLegacyNamedTask(CurrentUser.getUserId(), filePath, fileTempUuid, new FileDownloadListener() {
            @Override
            public void onSuccess(DownloadTask uploadTask) {
                // Success also requires a non-empty server file id. Without one the entry stays in
                // mUploadingMap and the page gets no uploadEnd.
                if (uploadTask == null || TextUtils.isEmpty(uploadTask.getFileId()) || !mUploadingMap.containsKey(uploadTask.getLocalPath())) {
                    return;
                }

                // Removing the entry ends the temporary state. From then on, getFilePathWithId
                // falls back to the task record for this id.
                FileInfoEntity fileInfo = mUploadingMap.remove(uploadTask.getLocalPath());
                fileInfo.oldID = fileInfo.id;
                fileInfo.id = uploadTask.getFileId();
                fileInfo.size = uploadTask.getFileSize();
                fileInfo.setFileKey(uploadTask.getKey());
                rowNoteAttachment.setThumbnailPath(uploadTask.getFileId());
                rowNoteAttachment.update();
                notifyWebUploadResult(fileInfo);
            }

            @Override
            public void onFail(DownloadTask uploadTask, int errorCode, String errorMessage) {
                if (uploadTask == null || !mUploadingMap.containsKey(uploadTask.getLocalPath())) {
                    return;
                }

                FileInfoEntity fileInfo = mUploadingMap.remove(uploadTask.getLocalPath());
                // The entity keeps its temporary id and gains an error text. The attachment row
                // saved earlier is left unchanged.
                fileInfo.error = "Upload failed:" + errorMessage;

                notifyWebUploadResult(fileInfo);
            }

            @Override
            public void onProgress(DownloadTask uploadTask, long progress, long totalLen, long speed) {
                if (uploadTask != null) {
                    if (!TextUtils.isEmpty(uploadTask.getLocalPath())) {
                        // Reported under the temporary uuid the page knows, using the task's own
                        // progress value rather than the progress and totalLen arguments.
                        notifyWebUploadProgress(uploadTask.getLocalPath(), uploadTask.getProgress());
                    }
                }
            }
        });
    }

    /**
     * Lets each per-item task report back with its position in the group, so handleMediaSelected
     * can release addMedia notifications in list order.
     */
    public interface IMediaConvertCallback {
        void onConverted(int index, FileInfoEntity fileEntity);

        void onFailed(int index);
    }

    public static class ConvertResultBean {
        String uuid = null;
    }

    /**
     * Compresses the image into the note's folder and uploads the result; if compression yields no
     * file, the original path is uploaded instead. No addFile is sent here: the page learns of the
     * image only through the callback's group ordering. onConverted follows the start of the
     * upload, and onFailed follows an exception or interruption.
     */
    private void handleImageSelectedAsync(String noteId, String orgFilePath, int compressLevel,
                                          final int tag, final IMediaConvertCallback convertCallback) {
        TaskRunner.execute(new TaskRunner.TaskCallback(null) {

            @Override
            public void onResult(Object result) {
            }

            @Override
            public Object run(Object data) throws InterruptedException {
                try {
                    // compress the image into the note directory
                    File dstCompFile = ChatImageUtils.compressImageToDirectory(CurrentUser.getUserId(), orgFilePath,
                            WebUtil.getNoteRootPath(CurrentUser.getUserId(), noteId), compressLevel);
                    String filePath = orgFilePath;
                    if (dstCompFile != null && dstCompFile.exists()) {
                        filePath = dstCompFile.getAbsolutePath();
                    }

                    String fileTempUuid = genTempFileUuid(filePath);
                    FileInfoEntity fileInfo = new FileInfoEntity(new File(filePath), "image", fileTempUuid, noteId);
                    mUploadingMap.put(fileTempUuid, fileInfo);
                    doUploadFile(noteId, filePath, fileTempUuid, true);

                    convertCallback.onConverted(tag, fileInfo);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    convertCallback.onFailed(tag);
                }

                return null;
            }

            @Override
            public void onInterrupted(Object data) {
                convertCallback.onFailed(tag);
            }

        });
    }


    /**
     * With srcQuality, a missing clip info becomes the whole video, and a resolution whose shorter
     * side exceeds 1080 is scaled via scaleResolution with its level capped at 4. Otherwise
     * VideoUtil.getClipInfo builds the clip settings. Either way, needsTranscode then decides
     * between transcoding first and uploading the file directly.
     */
    private void handleVideoSelectedAsync(final String noteId, final String fileName, VideoClipInfoBean clipInfoBean,
                                          boolean srcQuality, int tag, final IMediaConvertCallback convertCallback) {
        TaskRunner.execute(new TaskRunner.TaskCallback(clipInfoBean) {
            @Override
            public void onResult(Object result) {
            }

            @Override
            public Object run(Object data) throws InterruptedException {
                try {
                    // The clip info handed to the TaskCallback constructor arrives here as data
                    // and may be null.
                    VideoClipInfoBean clipInfoBean = (VideoClipInfoBean) data;
                    if (srcQuality) {
                        if (clipInfoBean == null) {
                            clipInfoBean = new VideoClipInfoBean();
                            clipInfoBean.setmClipStartTime(0L);
                            clipInfoBean.setmClipEndTime(VideoUtil.getVideoDuration(fileName));
                        }
                        VideoUtil.Resolution resolution = VideoUtil.getVideoResolution(fileName);
                        // Example: 3840x2160 has a shorter side of 2160, which is above 1080, so
                        // it is scaled. 1920x1080 has a shorter side of exactly 1080 and keeps its
                        // resolution.
                        if (Math.min(resolution.getWidth(), resolution.getHeight()) > 1080) {
                            resolution = VideoUtil.scaleResolution(resolution, Math.min(4, resolution.getLevel()));
                        }
                        clipInfoBean.setmResolution(resolution);
                    } else {
                        clipInfoBean = VideoUtil.getClipInfo(fileName, clipInfoBean);
                    }

                    String fileTempUuid = genTempFileUuid(fileName);
                    FileInfoEntity fileInfo = new FileInfoEntity(new File(fileName), "video", fileTempUuid, noteId);
                    // When a transcode is needed, the group is told at once, so the page can show
                    // the video before the transcode and upload finish. The upload starts only
                    // from onCompleted, with the new file path and size.
                    if (VideoUtil.needsTranscode(fileName, clipInfoBean)) {
                        mConvertingMap.put(fileTempUuid, fileInfo);
                        convertCallback.onConverted(tag, fileInfo);
                        fileInfo.videoConvertTaskId = VideoTranscodeManager.getInstance().startTranscode(fileName,
                                NOTE_ATTACH_DEFAULT_DIR  + UUID.randomUUID() + "-edited.mp4", clipInfoBean, new VideoTranscodeManager.TranscodeCallback() {
                                    @Override
                                    public void onProgress(double progress) {
                                    }

                                    @Override
                                    public void onCompleted(String dstFile) {
                                        fileInfo.filePath = dstFile;
                                        fileInfo.size = new File(dstFile).length();
                                        // Adding to mUploadingMap before removing from
                                        // mConvertingMap keeps the entity in at least one of the
                                        // two maps at every moment.
                                        mUploadingMap.put(fileTempUuid, fileInfo);
                                        mConvertingMap.remove(fileTempUuid);
                                        doUploadFile(noteId, fileInfo.filePath, fileTempUuid);
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        // Because onConverted already ran, the page has the video
                                        // and learns of the failure through uploadEnd, with
                                        // UPLOADING_ERROR_CONVERTING as the error.
                                        fileInfo.error = UPLOADING_ERROR_CONVERTING;
                                        mConvertingMap.remove(fileTempUuid);
                                        notifyWebUploadResult(fileInfo);
                                    }
                                });
                    } else {
                        // put on the uploading files.
                        mUploadingMap.put(fileTempUuid, fileInfo);
                        // Here the group is told after the entity is registered but before its
                        // upload starts.
                        convertCallback.onConverted(tag, fileInfo);
                        doUploadFile(noteId, fileInfo.filePath, fileTempUuid);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    convertCallback.onFailed(tag);
                }

                return null;
            }

            @Override
            public void onInterrupted(Object data) {
                convertCallback.onFailed(tag);
            }

        });
    }

    /**
     * Orders addMedia notifications for one group. waitingMap holds one slot per tag: first says
     * whether the slot is settled (notified or failed), and second holds the entity once it has
     * converted. Example with tags 0, 1 and 2: if 1 converts first, nothing is sent because 0 is
     * unsettled. When 0 converts, 0 and 1 are sent and the walk stops at 2. When 2 converts, 2 is
     * sent. A failure settles its slot with no entity, so it never holds later items back.
     */
    private void handleGroupMediaConverted(int tag, FileInfoEntity fileEntity, ConcurrentHashMap<Integer, Pair<Boolean, FileInfoEntity>> waitingMap) {
        // Ignores tags that handleMediaSelected did not register.
        if (!waitingMap.containsKey(tag)) {
            return;
        }

        boolean ismatch;
        // The concurrent map alone does not make read, replace and scan one step. The lock does,
        // so two callbacks finishing together can neither both send a slot nor skip one.
        synchronized (waitingMap) {
            // match if current has had its previous items ready
            // ready means the item is either null or valid
            Pair<Boolean, FileInfoEntity> curPair = waitingMap.get(tag);
            if (fileEntity == null) {
                // null means failed, mark the item as handled
                waitingMap.replace(tag, new Pair<>(true, fileEntity));
            } else {
                // The settled flag is kept as it was, so an entity that arrives early stays
                // pending until every slot before it is settled.
                waitingMap.replace(tag, new Pair<>(curPair.first, fileEntity));
            }

            ismatch = true;
            // Relies on tags 0 to tag-1 all being present, which handleMediaSelected provides by
            // registering one slot per accepted file.
            for (int idz = 0; idz < tag; idz++) {
                if (!waitingMap.get(idz).first) {
                    ismatch = false;
                    break;
                }
            }

            if (ismatch) {
                // Walks forward from this tag and notifies each entry that has arrived but is not
                // yet handled. It skips entries that are already handled and stops at the first
                // entry that still has no entity.
                for (int idxz = tag; idxz < waitingMap.size(); idxz++) {
                    Pair<Boolean, FileInfoEntity> xPair = waitingMap.get(idxz);
                    if (xPair.first) {
                        continue;
                    }
                    if (xPair.second == null) {
                        break;
                    } else {
                        waitingMap.replace(idxz, new Pair<>(true, xPair.second));
                        LogUtils.debug(TAG, "addmedia notify, index=" + idxz + ", fileName=" + xPair.second.name );
                        notifyWebAddMedia(xPair.second);
                    }

                }
            }

        }

    }

    /**
     * Makes two passes over the list. The first registers an unsettled slot for each usable file,
     * so the group size is known before any task can finish. The second starts the tasks with the
     * same tag numbering, so both passes must skip exactly the same items (missing, non-regular or
     * empty files). Images use the edited path when there is one. The map is local to this call,
     * so each picked group is ordered on its own.
     */
    public void handleMediaSelected(String noteId, List<VideoImageBean> mediaList) {
        if (mediaList == null || mediaList.size() == 0) {
            return;
        }

        String mediaFilePath;
        int tag = 0;

        // use for check completing the whole group items
        ConcurrentHashMap<Integer, Pair<Boolean, FileInfoEntity>> waitingNotifyMap = new ConcurrentHashMap<>();
        for (VideoImageBean oneMedia : mediaList) {
            mediaFilePath = null;
            if (oneMedia.getFileType() == VideoImageBean.TYPE_IMAGE) {
                mediaFilePath = TextUtils.isEmpty(oneMedia.getmEditImagePath())?oneMedia.getFilePath():oneMedia.getmEditImagePath();
            } else if (oneMedia.getFileType() == VideoImageBean.TYPE_VIDEO) {
                mediaFilePath = oneMedia.getFilePath();
            }
            File newFile = new File(mediaFilePath);
            if (!newFile.exists() || !newFile.isFile() || newFile.length() <= 0) {
                continue;
            }

            // Every slot is registered before any task starts, so an early finisher cannot be sent
            // ahead of items not yet in the map.
            waitingNotifyMap.put(tag, new Pair<>(false, null));
            tag++;
        }

        tag = 0;
        for (VideoImageBean oneMedia : mediaList) {
            mediaFilePath = null;
            if (oneMedia.getFileType() == VideoImageBean.TYPE_IMAGE) {
                mediaFilePath = TextUtils.isEmpty(oneMedia.getmEditImagePath()) ? oneMedia.getFilePath() : oneMedia.getmEditImagePath();
            } else if (oneMedia.getFileType() == VideoImageBean.TYPE_VIDEO) {
                mediaFilePath = oneMedia.getFilePath();
            }
            File newFile = new File(mediaFilePath);
            if (!newFile.exists() || !newFile.isFile() || newFile.length() <= 0) {
                continue;
            }
            if (oneMedia.getFileType() == VideoImageBean.TYPE_IMAGE) {
                handleImageSelectedAsync(noteId, mediaFilePath, oneMedia.getImageQuality(), tag, new IMediaConvertCallback() {
                    @Override
                    public void onConverted(int tag, FileInfoEntity fileEntity) {
                        handleGroupMediaConverted(tag, fileEntity, waitingNotifyMap);
                    }

                    @Override
                    public void onFailed(int tag) {
                        handleGroupMediaConverted(tag, null, waitingNotifyMap);
                    }
                });
                tag++;
            } else if (oneMedia.getFileType() == VideoImageBean.TYPE_VIDEO) {
                handleVideoSelectedAsync(noteId, oneMedia.getFilePath(), oneMedia.getmClipInfoBean(), false, tag, new IMediaConvertCallback() {
                    @Override
                    public void onConverted(int tag, FileInfoEntity fileEntity) {
                        handleGroupMediaConverted(tag, fileEntity, waitingNotifyMap);
                    }

                    @Override
                    public void onFailed(int tag) {
                        handleGroupMediaConverted(tag, null, waitingNotifyMap);
                    }
                });
                tag++;
            }
        }
    }

    /**
     * cancel converting or uploading of a temporary attachment
     */
    public void cancelUpload(String fileName) {
        // A converting video is cancelled through its transcode task id. If it has no id yet, the
        // method falls through to the upload check. The entity is removed before its task is
        // cancelled, so the upload listener ignores any later callback for it.
        if (mConvertingMap.containsKey(fileName)) {
            FileInfoEntity curUploadInfo = mConvertingMap.remove(fileName);
            if (!TextUtils.isEmpty(curUploadInfo.videoConvertTaskId)) {
                VideoTranscodeManager.getInstance().cancelTranscode(curUploadInfo.videoConvertTaskId);
                return;
            }
        }
        if (mUploadingMap.containsKey(fileName)) {
            mUploadingMap.remove(fileName);
            FileTranslateHelper.cancelTask(fileName);
        }
    }

    /**
     * cancel the download of the given file
     */
    public void webCancelDownload(String fileId) {
        if (!TextUtils.isEmpty(fileId)) {
            FileTranslateHelper.cancelTask(fileId);
        }
    }

    /**
     * Downloads a server attachment into the note's own folder, named by its file id. Only files
     * with an existing task record are handled. A record in state 3 whose saved file is present is
     * answered at once without downloading. Success and failure both end with downloadEnd,
     * carrying either a file path or an error. Exceptions are only logged.
     */
    public void webDownload(String curNoteId, String fileId) {
        if (TextUtils.isEmpty(curNoteId)
                || TextUtils.isEmpty(fileId)) {
            return;
        }
        File curFile;
        try {
            DownloadTask taskRecord = FileTranslateHelper.getFileRecord(fileId);
            // only files with a download record can be downloaded
            if (taskRecord == null) {
                return;
            }
            // check the previous task state
            // if success and the local file exists
            if (taskRecord.getState() == 3
                    && (curFile = new File(taskRecord.getSavePath())).exists()) {
                // 已經下载过，直接返回文件路径
                notifyWebDownloadResult(taskRecord);
                return;
            }

            // create directory if not exists
            File rootDir = new File(FilePathUtils.getOrCreateTypeDir(14,
                    CurrentUser.getUserId()) + curNoteId);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            curFile = new File(rootDir, taskRecord.getFileId());
            // create download task
            FileTranslateHelper.downloadFile(taskRecord.getFileId(),taskRecord.getKey(),
                    curFile.getAbsolutePath(), true,
                    new FileDownloadListener() {

                        @Override
                        public void onSuccess(DownloadTask downloadTask) {
                            notifyWebDownloadResult(downloadTask);
                        }

                        @Override
                        public void onFail(DownloadTask downloadTask, int errCode, String errMsg) {
                            notifyWebDownloadResult(downloadTask);
                        }

                        @Override
                        public void onProgress(DownloadTask downloadTask, long progress, long totalLen, long speed) {
                            if (downloadTask != null && !TextUtils.isEmpty(downloadTask.getLocalPath())) {
                                notifyWebDownloadProgress(downloadTask.getFileId(), downloadTask.getProgress());
                            }
                        }
                    });

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Answers the page synchronously with a local path or null. A temporary id is served from its
     * converting or uploading entity, or from its task record once the upload has ended. A server
     * id returns the saved path when its record is in state 3. Otherwise a download starts into
     * the user's type directory and null is returned now; on success the path arrives later
     * through downloadEnd, and a failure is only logged.
     */
    public String getFilePathWithId(String fileId,String fileKey, boolean download) {
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }

        LogUtils.debug("Notebook", TAG + ".getFilePathWithId called. fileId= " + fileId+", fileKey="+fileKey);

        // if filePath is temporary, means it's uploading
        if (fileId.startsWith(TEMPUUID_PREFIX)) {
            if (mUploadingMap.containsKey(fileId)) {
                return mUploadingMap.get(fileId).filePath;
            } else if (mConvertingMap.containsKey(fileId)) {
                return mConvertingMap.get(fileId).filePath;
            } else {
                // it means the uploading has ended. load the file path from the task record.
                DownloadTask taskRecord = FileTranslateHelper.getFileRecord(fileId);
                if (taskRecord != null && !TextUtils.isEmpty(taskRecord.getSavePath())) {
                    return taskRecord.getSavePath();
                }

                return null;
            }
        } else {
            // otherwise, file must exists on the server
            // check if it is a local file, if not download it from remote

            DownloadTask taskRecord = FileTranslateHelper.getFileRecord(fileId);
            if(taskRecord!= null && taskRecord.getState() == 3){
                return taskRecord.getSavePath();
            }
            // if the task record doesn't exist or isn't finished,
            // start a new download.
            if(TextUtils.isEmpty(fileKey)&&  TextUtils.isEmpty(fileId))
            {
                return null;
            }
            File rootDir = new File(FilePathUtils.getOrCreateTypeDir(14,
                    UserAccountManager2.getInstance().getUserId4()));
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            // Named by the record's file id when a record exists, otherwise by the requested id.
            // WebUtil.getKeyBytes turns the page's key string into the form downloadFile takes.
            File destFile = new File(rootDir, taskRecord != null ? taskRecord.getFileId() : fileId);
            FileTranslateHelper.downloadFile(fileId,  WebUtil.getKeyBytes(fileKey),
                    destFile.getAbsolutePath(), true,
                    new FileDownloadListener() {

                        @Override
                        public void onSuccess(DownloadTask downloadTask) {
                            notifyWebDownloadResult(downloadTask);
                        }

                        @Override
                        public void onFail(DownloadTask downloadTask, int errCode, String errMsg) {
                            LogUtils.debug("notebook", "attach " + fileId + " download failed, err=" + errMsg);
                        }

                        @Override
                        public void onProgress(DownloadTask downloadTask, long progress, long totalLen, long speed) {

                        }
                    });

            return null;
        }

    }

    /**
     * copy the downloaded attachments into the root directory and keep their relative paths.
     */
    public boolean exportFiles2Folder(String rootDir, Map<String, String> downloadFiles) {
        // Blocks the caller until each entry is copied or skipped. Map keys are file ids and
        // values are "./"-relative target paths. The latch starts at the entry count and is
        // counted down for an entry outside rootDir, a record missing or not in state 3, a saved
        // file that is gone, or a finished copy on FILE_COPY_TP. Skipped entries still give true;
        // false comes only from an exception, such as an interrupted wait, reaching the catch.
        try {
            if (downloadFiles == null || downloadFiles.size() == 0) {
                return true;
            }
            // check the attachments
            final CountDownLatch downLatch = new CountDownLatch(downloadFiles.size());
            for (Map.Entry<String, String> srcInfo : downloadFiles.entrySet()) {
                final DownloadTask simpleFileInfo = FileTranslateHelper.getFileRecord(srcInfo.getKey());
                File targetFile;
                String relativePath = "";
                // Example: rootDir "/sdcard/export/" with value "./img/a.png" gives
                // "/sdcard/export/img/a.png". A value not starting with "./" leaves the target as
                // rootDir itself. Because the parts are joined by plain concatenation, rootDir
                // needs a trailing separator.
                if (!TextUtils.isEmpty(srcInfo.getValue()) && srcInfo.getValue().startsWith("./")) {
                    relativePath = srcInfo.getValue().substring(2);
                }
                targetFile = new File(rootDir + relativePath);
                // A value such as "./../x" canonicalises to a path outside rootDir and is skipped
                // instead of written.
                if (!isInsideDir(rootDir, targetFile)) {
                    // the target lies outside the root directory
                    downLatch.countDown();
                    continue;
                }
                if (!targetFile.exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                if (simpleFileInfo == null || simpleFileInfo.getState() != 3) {
                    // this is failed condition
                    downLatch.countDown();
                } else if (new File(simpleFileInfo.getSavePath()).exists()) {
                    // copy the file on the file copy thread pool
                    final File finalTargetFile = targetFile;

                    TaskRunner.executeOn(FILE_COPY_TP, new TaskRunner.TaskCallback(null) {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public Object run(Object data) throws InterruptedException {
                            FileUtil.copyFile(simpleFileInfo.getSavePath(), finalTargetFile.getAbsolutePath());
                            downLatch.countDown();
                            return null;
                        }

                        @Override
                        public void onInterrupted(Object data) {

                        }
                    });
                } else {
                    // the downloaded file is missing
                    downLatch.countDown();
                }
            }

            downLatch.await();
            LogUtils.debug("notebook", "Files are copied and ready for exporting");

        } catch (Exception e) {

            LogUtils.logException(e);
            return false;
        }

        return true;
    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved first, and an empty
     * rootDir means the current directory. The separator added to the base stops "/a/bc" from
     * counting as inside "/a/b", while the base itself does count. getCanonicalPath may throw
     * IOException, which exportFiles2Folder's catch turns into false.
     */
    private static boolean isInsideDir(String rootDir, File target) throws IOException {
        String basePath = new File(TextUtils.isEmpty(rootDir) ? "." : rootDir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * delete all attachment files of a note.
     */
    public void clearNoteFiles(final long userId, final String permaGuid) {
        // Deletes on a TaskRunner thread, and only when the note folder exists, so this call
        // returns before the files are gone.
        final String rootDir = WebUtil.getNoteRootPath(userId, permaGuid);
        if (!TextUtils.isEmpty(rootDir) && new File(rootDir).exists()) {
            TaskRunner.execute(new TaskRunner.TaskCallback(null) {
                @Override
                public void onResult(Object result) {
                }

                @Override
                public Object run(Object data) throws InterruptedException {
                    AppFileUtils.deleteRecursively(new File(rootDir));
                    return null;
                }

                @Override
                public void onInterrupted(Object data) {

                }
            });
        }
    }

    /**
     * Stops work still in progress for a temporary id: it removes the id from mUploadingMap and
     * cancels its upload task, and it cancels the transcode of a converting video. Unlike
     * cancelUpload, it checks both maps every time.
     */
    public void deleteFileAttach(String fileId) {
        if (mUploadingMap.containsKey(fileId)) {
            mUploadingMap.remove(fileId);
            FileTranslateHelper.cancelTask(fileId);
        }
        if (mConvertingMap.containsKey(fileId)) {
            FileInfoEntity curConvertInfo = mConvertingMap.remove(fileId);
            if (!TextUtils.isEmpty(curConvertInfo.videoConvertTaskId)) {
                VideoTranscodeManager.getInstance().cancelTranscode(curConvertInfo.videoConvertTaskId);
            }
        }
        DownloadTask curTaskRecord = FileTranslateHelper.getFileRecord(fileId);
        if (curTaskRecord != null) {
            curTaskRecord.getState();
        }
    }
}
