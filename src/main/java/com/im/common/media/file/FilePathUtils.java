/*
 * Maps a numeric file type and a group id to a folder path, creating the folder on request.
 * Attachment paths are the attachment root, a per-group segment, the type's DIR_NAMES entry and an
 * optional .Thumb subfolder; normalizeType strips flag bits so a flagged type still indexes the
 * table. Group segments are hashed once and kept in a concurrent map, and folder creation is
 * serialized on the class lock. Each process also gets a scratch folder named by its pid under
 * .autoDelete, and init removes folders of other pids on a background thread.
 */
package com.im.common.media.file;

import android.os.Environment;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.string.PathHasher;
import com.im.main.MyApplication;


import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All fields are set during class loading, and ROOT_DIR calls getRootDirName, so the application
 * instance must exist before this class is first used.
 */
public class FilePathUtils {
    private static String TAG = FilePathUtils.class.getSimpleName();

    /**
     * Indexed by normalized type; 34 slots reach TYPE_MISC at 0x21 = 33, and slots 16 to 31 stay
     * null.
     */
    public static String[] DIR_NAMES = new String[34];
    public static final long NO_ID = -1;
    /**
     * Flag bits ORed onto a type: either one selects the .Thumb subfolder, and normalizeType
     * removes both before DIR_NAMES is indexed.
     */
    public static final int FLAG_THUMB_SMALL = 0x10;
    public static final int FLAG_THUMB = 0x80;
    // 最大的有效type
    private static final int MAX_TYPE_MASK = 0xFF >>1;
    // 最大的关键type
    private static final int TYPE_MASK = MAX_TYPE_MASK >> 3;
    // 存放文件类型
    public static final int TYPE_AUDIO = 0x01;
    public static final int TYPE_VIDEO = 0X02;
    public static final int TYPE_IMAGE = 0x03;
    public static final int TYPE_STICKER = 0x04;
    public static final int TYPE_HEAD_IMAGE = 0x05;
    public static final int TYPE_FILE = 0x06;
    public static final int TYPE_LINK_CACHE = 0X07;
    public static final int TYPE_LOG = 0X08;
    // 拍照缓存目录
    public static final int TYPE_CAMERA_CACHE = 0X09;
    // 相册缓存目录
    public static final int TYPE_ALBUM_CACHE = 0X0A;
    // 视频剪切目录
    public static final int TYPE_VIDEO_CLIP_CACHE = 0X0B;
    // 消息文件缓存目录
    public static final int TYPE_MSG_FILE_CACHE = 0X0C;
    // 阅后即焚缓存目录
    public static final int TYPE_SELF_DESTROY_CACHE = 0X0D;
    // 云笔记缓存目录
    public static final int TYPE_NOTE_CACHE = 0X0E;
    // 动态壁纸文件目录
    public static final int TYPE_WALLPAPER = 0X0F;
    // 音乐缓存地址
    public static final int TYPE_MUSIC = 0x20;
    // 杂项缓存目录
    public static final int TYPE_MISC = 0X21;
    public static final int TYPE_OTHER = TYPE_MISC;
    // 临时文件目录
    public static final int TYPE_TMP = 0x00;

    private static final String THUMB_DIR = (".Thumb") + File.separator;
    /**
     * Built as external storage plus the root name, e.g. ending in /Chat; FileUtil.isDeletable
     * only deletes under this folder.
     */
    private static String ROOT_DIR = (Environment.getExternalStorageDirectory()) + File.separator + getRootDirName();
    public static String ALBUM_CACHE_DIR = ROOT_DIR + File.separator + ".AlbumCache" + File.separator;
    private static String ATTACHMENT_DIR;
    static {
        // 附件根目录位于外部存储的应用数据目录下
        try {
            ATTACHMENT_DIR = ApplicationUtil.getContext().getExternalFilesDir(null).getParent()
                    + File.separator
                    + "MsAttachment";
        } catch (Exception e) {
            // Reached when getExternalFilesDir returns null, which makes getParent throw, or when
            // the call fails; builds the same Android/data/<package> shape by hand.
            ATTACHMENT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" +
                    ApplicationUtil.getContext().getPackageName() +
                    "/MsAttachment";
        }
    }

    static {
        DIR_NAMES[TYPE_TMP] = ".TMP" + File.separator;
        DIR_NAMES[TYPE_AUDIO] = ".Audio" + File.separator;
        DIR_NAMES[TYPE_VIDEO] = ".Video" + File.separator;
        DIR_NAMES[TYPE_IMAGE] = ".Image" + File.separator;
        DIR_NAMES[TYPE_STICKER] = ".Sticker" + File.separator;
        DIR_NAMES[TYPE_HEAD_IMAGE] = ".HeadImage" + File.separator;
        DIR_NAMES[TYPE_FILE] = ".File" + File.separator;
        DIR_NAMES[TYPE_LINK_CACHE] = ".LinkCache" + File.separator;
        DIR_NAMES[TYPE_LOG] = ".Log" + File.separator;
        DIR_NAMES[TYPE_CAMERA_CACHE] = ".CameraCache" + File.separator;
        // The only entry without a leading dot.
        DIR_NAMES[TYPE_ALBUM_CACHE] =  "AlbumCache" + File.separator;
        DIR_NAMES[TYPE_VIDEO_CLIP_CACHE] = ".VideoClipCache" + File.separator;
        DIR_NAMES[TYPE_MSG_FILE_CACHE] = ".MsgFileCache" + File.separator;
        DIR_NAMES[TYPE_SELF_DESTROY_CACHE] = ".SelfDestroyCache" + File.separator;
        DIR_NAMES[TYPE_NOTE_CACHE] = ".NoteCache" + File.separator;
        DIR_NAMES[TYPE_WALLPAPER] = ".Wallpaper" + File.separator;
        DIR_NAMES[TYPE_MUSIC] = ".Music" + File.separator;
        DIR_NAMES[TYPE_MISC] = ".Misc" + File.separator;
    }

    private static final Map<Long, String> nameCache = new ConcurrentHashMap<>();

    @Retention(RetentionPolicy.SOURCE)
    public @interface FileType {}

    /**
     * 清除缓存
     */
    public static void clearCache(long groupId) {
        FileTranslateHelper.clearDownloadRecords(groupId);

        for (int i = 0; i < DIR_NAMES.length; i++) {
            // Audio, image, video, file and album cache folders are kept; every other index,
            // TYPE_TMP included, is deleted for this group. createIfNeeded is false so the loop
            // never creates the folders it is about to delete.
            switch (i) {
                case TYPE_AUDIO:
                case TYPE_IMAGE:
                case TYPE_VIDEO:
                case TYPE_FILE:
                case TYPE_ALBUM_CACHE:
                    break;
                default:
                    String path = resolveTypeDir(i, groupId, false);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            FileUtils2.deleteDirectory(path);
                            file.delete();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Deletes every entry under .autoDelete whose name is not the current pid, i.e. scratch
     * folders from earlier processes. Returns quietly when the folder is missing, is not a
     * directory or cannot be listed.
     */
    public static void cleanStaleProcessDirs() {
        File autoDeleteDir = new File(getAutoDeleteDir());
        if (!autoDeleteDir.exists() || !autoDeleteDir.isDirectory()) {
            return;
        }
        File[] files = autoDeleteDir.listFiles();
        if (null == files) {
            return;
        }
        for (File f : files) {
            if (!TextUtils.equals(f.getName(), String.valueOf(android.os.Process.myPid()))) {
                AppFileUtils.deleteRecursively(f);
            }
        }
    }

    /**
     * Creates the folder when it is absent or when a plain file sits at the path, checking again
     * under the class lock so concurrent callers do not race. With the flag set it also creates a
     * .nomedia file, which keeps the media scanner out; path must end with a separator for that
     * file to land inside. The marker is only made on this creation pass. Errors are logged, not
     * thrown.
     */
    private static void ensureDir(String path, boolean enableMediaScan) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File dir = new File(path);
            if (!dir.exists() || dir.isFile()) {
                synchronized (FilePathUtils.class) {
                    if (!dir.exists() || dir.isFile()) {
                        dir.mkdirs();
                    }

                    if (enableMediaScan) {
                        File nomedia = new File(path + ".nomedia");
                        if (!nomedia.exists() || nomedia.isDirectory()) {
                            nomedia.createNewFile();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Takes the configured app name with its first character upper-cased, e.g. chat becomes Chat;
     * an empty name falls back to the app_name resource unchanged.
     */
    public static String getRootDirName() {
        String rootName = MyApplication.getInstance4().getAppName();
        if (TextUtils.isEmpty(rootName)) {
            rootName = MyApplication.getInstance4().getResources().getString(R.string.app_name);
        } else {
            String first = rootName.substring(0, 1);
            if (!TextUtils.isEmpty(first)) {
                try {
                    first = first.toUpperCase();
                    if (!TextUtils.isEmpty(first)) {
                        StringBuilder builder = new StringBuilder(rootName);
                        if (builder.length() > 0) {
                            builder.replace(0, 1, first);
                            rootName = builder.toString();
                        }
                    }
                } catch (Exception ignored){}
            }
        }
        return rootName;
    }

    public static String getRootDir() {
        return ROOT_DIR;
    }

    /**
     * Creates <attachment root>/.autoDelete/<pid>/ with a .nomedia marker; a later process's
     * cleanStaleProcessDirs removes it.
     */
    public static String getProcessDir() {
        String processPath = getAutoDeleteDir() + File.separator + android.os.Process.myPid() + File.separator;
        ensureDir(processPath, true);
        return processPath;
    }

    private static String getAutoDeleteDir() {
        return ATTACHMENT_DIR + File.separator + ".autoDelete";
    }

    public static String getSessionDir(long groupId) {
        return ATTACHMENT_DIR + File.separator + getIdSegment(groupId) + File.separator;
    }

    public static String getOrCreateTypeDir(@FileType int type, long groupId) {
        return resolveTypeDir(type, groupId, true);
    }

    /**
     * Builds <attachment root>/<group segment>/<type folder>[.Thumb/]. Returns null when the
     * normalized type is 34 or more, e.g. TYPE_MUSIC | FLAG_THUMB_SMALL = 0x30 stays 48. Folders
     * for types below TYPE_MISC get a .nomedia marker; .Misc does not.
     */
    private static String resolveTypeDir(int type, long groupId, boolean createIfNeeded) {
        int normalizedType = normalizeType(type);
        if (normalizedType >= DIR_NAMES.length) {
            return null;
        }
        // Uses the raw type, because normalizedType has already lost the flag bits.
        String path = isThumbType(type) ? THUMB_DIR : "";
        String dir = ATTACHMENT_DIR + File.separator + getIdSegment(groupId) + File.separator
                + DIR_NAMES[normalizedType] + path;
        if (createIfNeeded) {
            ensureDir(dir, normalizedType < TYPE_MISC);
        }
        return dir;
    }

    /**
     * Adds FLAG_THUMB only when isThumb is set, TYPE_TMP being 0: (TYPE_IMAGE, true) gives 0x83
     * and the .Image/.Thumb/ folder, (TYPE_IMAGE, false) gives .Image/.
     */
    public static String getThumbPath(@FileType int type, boolean isThumb, long groupId) {
        int t = TYPE_TMP;
        if (isThumb) {
            t |= FLAG_THUMB;
        }
        return getOrCreateTypeDir(type | t, groupId);
    }

    @FileType
    public static int getAttachmentType(Attachment attachment) {
        // Any other attachment class, or null, gives TYPE_FILE.
        return attachment instanceof ImageAttachment
                ? TYPE_IMAGE : (attachment instanceof VideoAttachment
                ? TYPE_VIDEO : (attachment instanceof AudioAttachment
                ? TYPE_AUDIO : TYPE_FILE));
    }

    public static String getMiscDir(long groupId) {
        return getOrCreateTypeDir(TYPE_MISC, groupId);
    }

    public static File getMsgCacheDir() {
        // Internal app storage, outside the attachment root, so clearCache never touches it.
        File cacheDir = new File(BaseApplication.getInstance().getFilesDir(), "msgCacheDir");
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static String getCurrentProcessDir() {
        return getProcessDir();
    }

    public static String[] getDirNames() {
        // Returns the live array, so writes to it change every later path.
        return DIR_NAMES;
    }

    private static int normalizeType(int type) {
        // Types up to 31 keep the low four bits (0x0F), dropping FLAG_THUMB_SMALL; larger ones
        // keep seven bits (0x7F), dropping FLAG_THUMB while keeping 0x20 and 0x21. Examples: 0x13
        // gives 3, 0x83 gives 3, 0x21 gives 33.
        int mask = type > MAX_TYPE_MASK >> 2 ? MAX_TYPE_MASK : TYPE_MASK;
        return type & mask;
    }

    public static String getAttachmentRootDir() {
        return ATTACHMENT_DIR;
    }

    public static File getSelfDestroyDir() {
        File cacheDir = new File(BaseApplication.getInstance().getFilesDir(), "selfDestroyDir");
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Group ids of zero or below share the default segment. Other ids are hashed as decimal
     * strings and cached; an empty hash is returned but not cached, so it is recomputed next time.
     */
    private static String getIdSegment(long groupId) {
        if (groupId <= 0) {
            return "default";
        }
        String idSegment;
        if (!nameCache.containsKey(groupId)) {
            idSegment = PathHasher.hash(groupId + "");
            if (!TextUtils.isEmpty(idSegment)) {
                nameCache.put(groupId, idSegment);
            }
        } else {
            idSegment = nameCache.get(groupId);
        }
        return idSegment;
    }

    public static void init() {
        LogUtils.debug(TAG, "init: " + android.os.Process.myPid());
        // Runs the sweep off the calling thread so the caller does not wait on recursive deletes.
        new TaskRunner.ThreadTask() {

            @Override
            public void run() {
                cleanStaleProcessDirs();
            }
        }.start();
    }

    public static boolean isThumbType(@FileType int type) {
        return (type & FLAG_THUMB) != 0 || (type & FLAG_THUMB_SMALL) != 0;
    }
}
