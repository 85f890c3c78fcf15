/*
 * Copies local files to the system clipboard as content URIs served by the app's file provider,
 * and turns a clipboard clip back into either text or a list of media or file items. A static map
 * from each provider URI to its absolute path lets a paste of the app's own clip reuse the
 * original file instead of copying it. For other URIs, saveClipFile copies the content into a
 * directory on a background task. buildMessages waits until every item has a local file or has
 * failed, then turns the items into image, video or file send items. Helpers also read a content
 * URI's display name, size, video duration and MIME family.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.item.Item;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageFileHelper;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.common.media.file.FilePathUtils;
import com.im.main.CurrentUser;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class ClipboardHelper {
    /**
     * Authority of the app's FileProvider; parseClipData compares a clip's first URI against it,
     * ignoring case, to recognise clips this class placed on the clipboard.
     */
    public static final String FILE_PROVIDER_AUTHORITY = ApplicationLoader.getContext().getPackageName()+".generic.file.provider";

    /**
     * Provider URI to absolute path, filled by toProviderUri. copyToClipboard clears it first, so
     * only the files of the latest copy can be resolved back to paths.
     */
    private static final Map<Uri, String> CLIPBOARD_FILES = new ConcurrentHashMap<>();

    /**
     * Builds one clip holding one URI per path, in list order: the first path creates the clip and
     * the rest are appended as items. Returns false for a null or empty list or when any step
     * throws, for example when getUriForFile rejects a path outside the provider's configured
     * roots.
     */
    public static boolean copyToClipboard(List<String> files){
        try {
            if (files != null && files.size()>0){
                CLIPBOARD_FILES.clear();
                ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newRawUri("Label", toProviderUri(files.get(0)));
                for(int i=1;i<files.size();i++){
                    clip.addItem(new ClipData.Item(toProviderUri(files.get(i))));
                }
                clipboard.setPrimaryClip(clip);
                return true;
            }
        }catch (Exception e){
            LogUtils.printStackTrace(e);
        }
        return false;
    }

    /**
     * Values for ClipResult.type; TYPE_NONE matches the field's default of 0.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_MEDIA = 2;
    public static final int TYPE_FILE = 3;

    private static final String PASTE_TAG = "CLIP_PASTE_TAG_PL";
    /**
     * Result of parsing a clip: text is set only for TYPE_TEXT and items only for TYPE_MEDIA or
     * TYPE_FILE. fromProvider is true when the first item's URI uses this app's provider
     * authority.
     */
    public static class ClipResult{
        public int type = 0;
        public CharSequence text;
        public boolean fromProvider = false;
        public List<ClipItem> items = new ArrayList<>();
    }

    /**
     * One URI from a clip. filePath comes either from CLIPBOARD_FILES or from a later saveClipFile
     * copy. In buildMessages a non-empty previewPath wins over filePath, and comments, ttl,
     * clipInfo, linkPreview and imageQuality are copied onto the outgoing bean.
     */
    public static class ClipItem{
        public Uri uri;
        public String filePath;
        public String previewPath;
        public String scheme;
        public String mimeType;
        public volatile boolean fromProvider = false;
        public volatile boolean enabled = true;
        public volatile boolean visible = true;
        public volatile int ttl;
        public CharSequence comments;
        public volatile VideoClipInfoBean clipInfo;
        public volatile LinkPreviewInfo linkPreview;
        public volatile int imageQuality = 3;
    }

    /**
     * Also records the URI-to-path pair, so a later paste of this URI can be matched back to the
     * file without copying it.
     */
    private static Uri toProviderUri(String filePath){
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(ApplicationLoader.getContext(),FILE_PROVIDER_AUTHORITY,file);
        CLIPBOARD_FILES.put(uri, file.getAbsolutePath());
        return uri;
    }

    /**
     * Returns null for a null clip, for an unreadable first URI from another app, or when no item
     * carries a URI. Otherwise it returns text or a list of URI items.
     */
    public static ClipResult parseClipData(ClipData clipData){
        if (clipData == null){
            return null;
        }
        ClipResult result = new ClipResult();
        ClipData.Item item = clipData.getItemAt(0);
        // Only item 0 is checked for text; non-empty text makes the whole clip TYPE_TEXT even if
        // other items carry URIs.
        if (!TextUtils.isEmpty(item.getText())){
            result.type = TYPE_TEXT;
            result.text = item.getText();
            return result;
        }
        if (clipData.getItemCount() <= 0){
            return null;
        }
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        Uri firstUri = clipData.getItemAt(0).getUri();
        if (firstUri != null) {
            String authority = clipData.getItemAt(0).getUri().getAuthority();
            if (!TextUtils.isEmpty(authority) && authority.equalsIgnoreCase(FILE_PROVIDER_AUTHORITY)) {
                result.fromProvider = true;
            }
        }
        // For a foreign clip, the first URI is opened read-only and closed at once, only to
        // confirm it exists and can be read. Any failure rejects the whole clip, and later items
        // are not probed.
        if (firstUri != null && !result.fromProvider) {
            boolean isUriOk = false;
            ParcelFileDescriptor descriptor = null;

            try {
                descriptor = resolver.openFileDescriptor(firstUri, "r");
                isUriOk = true;
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            } finally {
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                        LogUtils.printStackTrace(e);
                    }
                }
            }
            if (!isUriOk) {
                return null;
            }
        }
        boolean hasFileType = false;
        for(int i=0;i<clipData.getItemCount();i++){
            Uri uri = clipData.getItemAt(i).getUri();
            if (uri != null){
                String mimeType = resolver.getType(uri);
                // One non-empty MIME type without "image" or "video" in it makes the clip
                // TYPE_FILE. For example, image/png plus application/pdf gives FILE, while
                // image/png plus an item with no reported type stays MEDIA.
                if (!hasFileType && !TextUtils.isEmpty(mimeType) && !mimeType.contains("image") && !mimeType.contains("video")) {
                    hasFileType = true;
                }
                ClipItem clipItem = new ClipItem();
                clipItem.uri = uri;
                clipItem.scheme = uri.getScheme();
                clipItem.mimeType  = mimeType;
                clipItem.fromProvider = result.fromProvider;
                // For the app's own clip, the recorded path is used only if the file still exists;
                // otherwise filePath stays null and buildMessages copies the URI through
                // saveClipFile.
                if (result.fromProvider){
                    String path = CLIPBOARD_FILES.get(uri);
                    if (!TextUtils.isEmpty(path)){
                        File clipFile = new File(path);
                        if (clipFile.exists()){
                            clipItem.filePath = path;
                        }
                    }
                }
                result.items.add(clipItem);
            }
        }
        if (result.items.size()>0){
            if (hasFileType){
                result.type = TYPE_FILE;
            }else{
                result.type = TYPE_MEDIA;
            }
            return result;
        }
        return null;
    }

    /**
     * Returns null when the clipboard has no primary clip or the clip has no items; otherwise it
     * defers to parseClipData.
     */
    public static ClipResult getClipFromClipboard(){
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip() || clipboard.getPrimaryClip() == null || clipboard.getPrimaryClip().getItemCount() <= 0){
            return null;
        }
        return parseClipData(clipboard.getPrimaryClip());
    }

    public static class FileInfo2{
        public long size;
        public String displayName;
    }

    /**
     * Reads DISPLAY_NAME and SIZE from the first row of the URI's query. Returns null when the
     * resolver gives no cursor; the cursor is closed whether or not reading succeeds.
     */
    public static FileInfo2 queryFileInfo(Uri uri) {
        ContentResolver contentResolver = ApplicationLoader.getContext().getContentResolver();
        Cursor returnCursor = contentResolver.query(uri, null, null, null, null);
        FileInfo2 fileInfo = new FileInfo2();
        if (returnCursor == null) {
            return null;
        }
        try {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            fileInfo.size = returnCursor.getLong(sizeIndex);
            fileInfo.displayName = returnCursor.getString(nameIndex);
        } finally {
            returnCursor.close();
        }
        return fileInfo;
    }

    /**
     * Duration in milliseconds from the retriever's duration metadata, parsed as an int. The
     * result is 0 for a null URI or on any failure, such as missing metadata making parseInt
     * throw. The retriever is closed in every case.
     */
    public static long getVideoDuration(final Uri uri) {
        long duration = 0;

        if (uri != null) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(ApplicationLoader.getContext(), uri);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Integer.parseInt(time);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            } finally {
                if (retriever != null) {
                    try {
                        retriever.close();
                    } catch (IOException e) {
                        LogUtils.printStackTrace(e);
                    }
                }
            }
        }
        return duration;
    }

    /**
     * A substring match on the resolver's MIME type, so "image/png" is an image. A URI whose type
     * the resolver doesn't report is never an image.
     */
    public static boolean isImageUri(Uri uri){
        String mimeType  = BaseApplication.getInstance().getContentResolver().getType(uri);
        if (mimeType != null && mimeType.contains("image")){
            return true;
        }
        return false;
    }

    /**
     * Same check as isImageUri with "video", so "video/mp4" matches.
     */
    public static boolean isVideoUri(Uri uri){
        String mimeType  = BaseApplication.getInstance().getContentResolver().getType(uri);
        if (mimeType != null && mimeType.contains("video")){
            return true;
        }
        return false;
    }

    /**
     * Receives the outcome of saveClipFile: onFileSaved with a path or onFailed. saveClipFile
     * never calls onProgress.
     */
    public static interface ClipFileCallback{
        public void onFileSaved(String path);
        public void onFailed();
        public void onProgress(int progress);
    }

    /**
     * Canonical paths resolve symlinks and "..", and the appended separator keeps a sibling
     * directory that only shares the prefix (dataDir + "x/a") from matching. If either path can't
     * be resolved, the method answers true, so the caller rejects the path.
     */
    private static boolean isPrivateAppFile(String path) {
        try {
            String dataDir = new File(ApplicationLoader.getContext().getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * There are four outcomes. A file URI inside the app's data directory fails. A readable
     * regular file URI is passed straight to onFileSaved on the caller's thread, without a copy.
     * Other content or file URIs are copied on a background task, whose callback may run off the
     * caller's thread. Any other scheme fails at once.
     */
    public static void saveClipFile(Uri uri, String saveDir, ClipFileCallback callback){
        if (uri == null){
            callback.onFailed();
            return;
        }
        // This check runs before the direct-use branch, so even a readable file in the app's
        // private storage is never handed back as a path.
        if ("file".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getPath()) && isPrivateAppFile(uri.getPath())){
            callback.onFailed();
            return;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())
                && !TextUtils.isEmpty(uri.getPath()) && new File(uri.getPath()).exists() && new File(uri.getPath()).isFile()
                && new File(uri.getPath()).canRead()){
            callback.onFileSaved(uri.getPath());
        }else{
            if (uri.getScheme() != null && (uri.getScheme().equalsIgnoreCase("content") || uri.getScheme().equalsIgnoreCase("file"))) {
                // copy the content into saveDir on a background task
                TaskRunner.execute(new TaskRunner.TaskCallback(null) {
                    @Nullable
                    @Override
                    public Object run(@Nullable Object data) throws InterruptedException {
                        FileInputStream fileInputStream = null;
                        FileOutputStream fileOutputStream = null;
                        ParcelFileDescriptor descriptor = null;
                        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
                        try {
                            // Opening through the resolver serves both content and file URIs, so
                            // the same copy path handles a file URI that failed the readable-file
                            // test above.
                            descriptor = resolver.openFileDescriptor(uri, "r");
                            fileInputStream = new FileInputStream(descriptor.getFileDescriptor());
                            File dirFile = new File(saveDir);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            // The name is the last segment of the URI path, so
                            // "/external/images/media/42" becomes "42". An empty path gets a
                            // random UUID.
                            String fileName = uri.getPath();
                            if (!TextUtils.isEmpty(fileName)) {
                                int start = fileName.lastIndexOf(File.separator);
                                if (start >= 0) {
                                    fileName = fileName.substring(start + 1);
                                } else {
                                    fileName = null;
                                }
                            } else {
                                fileName = UUID.randomUUID().toString();
                            }
                            // A name with no dot gets an extension from the resolver's MIME type,
                            // so "42" with image/jpeg becomes "42.jpg". When the MIME type maps to
                            // no extension, the name stays as it is.
                            if (!fileName.contains(".")) {
                                String mimeType = resolver.getType(uri);
                                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (!TextUtils.isEmpty(ext)) {
                                    fileName = fileName + "." + ext;
                                }
                            }

                            File file = new File(saveDir, fileName);
                            // An existing file with the same name is replaced, so pasting two
                            // sources that yield the same name keeps only the last copy.
                            if (file.exists()) {
                                file.delete();
                                file.createNewFile();
                            }
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int length = -1;
                            // Copies in 1 KB chunks until read returns 0 or -1.
                            while ((length = fileInputStream.read(buffer)) > 0) {
                                fileOutputStream.write(buffer, 0, length);
                            }
                            fileOutputStream.flush();
                            if (file.exists()) {
                                callback.onFileSaved(file.getAbsolutePath());
                            }
                            LogUtils.debug("cliputil", "clip file saved to:" + file.getAbsolutePath());
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                            callback.onFailed();
                            LogUtils.debug("cliputil", "clip file save failed, e:" + e);
                        } finally {
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    LogUtils.printStackTrace(e);
                                }
                            }
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    LogUtils.printStackTrace(e);
                                }
                            }
                            if (descriptor != null) {
                                try {
                                    descriptor.close();
                                } catch (IOException e) {
                                    LogUtils.printStackTrace(e);
                                }
                            }
                        }
                        return null;
                    }

                    // The outcome has already gone to the callback inside run, so nothing is done
                    // with the task result.
                    @Override
                    public void onResult(@Nullable Object data) {

                    }

                    // Interruption is reported as a failure, so a waiting buildMessages still gets
                    // its countdown.
                    @Override
                    public void onInterrupted(@Nullable Object data) {
                        callback.onFailed();
                    }
                });
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * Blocks the calling thread until every item either has a local file or has finished a save
     * attempt. Then it builds one send item per item whose file exists. Returns null for a null or
     * empty list or when nothing could be built.
     */
    public static List<MessageSender.SendItem> buildMessages(List<ClipItem> clipItems, int clipType, Item anchor, boolean stopAddToGallery){
        if (clipItems != null && clipItems.size()>0){
            // The count equals the item count, and each item counts down exactly once: at once
            // when its file exists, otherwise in onFileSaved or onFailed. A directly usable file
            // URI calls onFileSaved synchronously, so its countdown happens before await.
            final CountDownLatch latch = new CountDownLatch(clipItems.size());
            for (int i=0;i< clipItems.size();i++) {
                final ClipItem clipItem = clipItems.get(i);
                if (!TextUtils.isEmpty(clipItem.filePath) && new File(clipItem.filePath).exists()){
                    latch.countDown();
                }else{
                    // Copies go to a "clipFiles" folder under the current user's type directory.
                    saveClipFile(clipItem.uri, FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId()) + File.separator + "clipFiles", new ClipFileCallback() {
                        @Override
                        public void onFileSaved(String path) {
                            if (new File(path).exists()) {
                                clipItem.filePath = path;
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onFailed() {
                            latch.countDown();
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });
                }
            }
            // If the wait is interrupted, it is only logged, and messages are built from whatever
            // paths are set by then.
            try {
                latch.await();
            } catch (InterruptedException e) {
                LogUtils.printStackTrace(e);
            }
            List<MessageSender.SendItem> sendItems = new ArrayList<>();

            for (int i=0;i< clipItems.size();i++) {
                final ClipItem clipItem = clipItems.get(i);

                // previewPath, when set, is sent instead of the original file.
                String filePath = !TextUtils.isEmpty(clipItem.previewPath)?clipItem.previewPath:clipItem.filePath;
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    VideoImageBean videoImageBean = new VideoImageBean();
                    videoImageBean.setFilePath(filePath);
                    videoImageBean.setImageQuality(3);
                    videoImageBean.setmComments(clipItem.comments);
                    videoImageBean.setTtl(clipItem.ttl);
                    videoImageBean.setmClipInfoBean(clipItem.clipInfo);
                    videoImageBean.setImageQuality(clipItem.imageQuality);
                    videoImageBean.setLinkPreviewInfo(clipItem.linkPreview);

                    // In a media clip the kind comes from each URI's MIME type. An item that is
                    // neither image nor video is left out. Gallery saving uses kind 1 for images
                    // and 2 for videos, unless stopAddToGallery is set.
                    if (clipType == TYPE_MEDIA) {
                        if (isImageUri(clipItem.uri)) {
                            videoImageBean.setFileType(VideoImageBean.TYPE_IMAGE);
                            sendItems.add(MessageSender.newImageItem(videoImageBean, anchor));
                            if (!stopAddToGallery) {
                                ImageFileHelper.saveImageIfAllowed(CurrentUser.getUserId(), 0, new File(filePath), 1);
                            }
                        } else if (isVideoUri(clipItem.uri)){
                            videoImageBean.setFileType(VideoImageBean.TYPE_VIDEO);
                            sendItems.add(MessageSender.newMediaItem(videoImageBean, anchor));
                            if (!stopAddToGallery) {
                                ImageFileHelper.saveImageIfAllowed(CurrentUser.getUserId(), 0, new File(filePath), 2);
                            }
                        }
                    }else{
                        // For any other clip type, every item with an existing file becomes a file
                        // item, whatever its MIME type.
                        sendItems.add(MessageSender.newVideoFileItem(videoImageBean, anchor));
                    }
                }
            }
            if (sendItems.size()>0){
                return sendItems;
            }
        }
        return null;
    }
}
