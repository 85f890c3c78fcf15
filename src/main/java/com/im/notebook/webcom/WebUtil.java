package com.im.notebook.webcom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.SAFActivity;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryCallbackHelper;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.gallery.PPictureActivity;
import com.im.common.dialog.BottomDialog;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.browser.BrowseActivityHooks;
import com.im.common.media.file.browser.LocalFileBrowseActivity;
import com.im.common.string.StringUtils2;
import com.im.main.CurrentUser;
import com.im.notebook.ui.NoteCameraActivity;
import com.im.notebook.webcom.entity.WebNoteAttachEntity;
import com.im.notebook.webcom.entity.WebNoteEntity;
import com.im.notebook.webcom.entity.WebNoteMediaEntity;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.manager.SettingManager;
import com.lorrotor.ApplicationLoader;

import im.content.Content;
import im.content.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebUtil {
    /**
     * Scheme shared by the URLs built in parseServerMedias2WebMedias and the ones accepted by
     * parseMediaUrl, which returns null for any URL that does not start with it.
     */
    public static final String NOTE_SCHEMA_PREFIX = "app://";

    // Maps the app language setting (0 = follow system) to the web page language code.
    public static int getLanguage() {
        // Setting values 1, 2 and 3 become page codes 0, 2 and 1, and any other value falls to 0.
        // For setting 0 the system locale decides: a zh_TW locale builds "zh-TW" and yields 1.
        int language = SettingManager.getInstance(CurrentUser.getUserId()).getLanguage();
        if (language == 0) {
            try {
                Locale locale = Locale.getDefault();
                // The country is appended even when empty, so a language-only locale such as "zh"
                // builds "zh-", matches nothing and yields 0.
                String lang = locale.getLanguage() + "-" + locale.getCountry();
                if ("zh-CN".equalsIgnoreCase(lang)) {
                    return 2;
                } else if ("zh-HK".equalsIgnoreCase(lang)) {
                    return 1;
                } else if ("zh-TW".equalsIgnoreCase(lang)) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                // Any failure while reading the locale is logged and treated as the default code
                // 0.
                LogUtils.logException(e);
                return 0;
            }
        } else if (language == 1) {
            return 0;
        } else if (language == 2) {
            return 2;
        } else if (language == 3) {
            return 1;
        } else {
            return 0;
        }
    }

    public static void log(String msg) {
        LogUtils.debug("jswebview", msg);
    }

    /**
     * Returns the asset's text with the comment lines dropped and the remaining lines joined with
     * no separators between them. Returns null when the asset cannot be opened or read.
     */
    public static String readAssetFile(String path) {
        InputStream in = null;
        try {
            in = ApplicationLoader.applicationContext.getAssets().open(path);
            // No charset is given, so the bytes are decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder result = new StringBuilder();
            do {
                line = reader.readLine();
                if (line != null) {
                    // skip lines that are "//" comments
                    if (!line.matches("^\\s*\\/\\/.*")) {
                        result.append(line);
                    }
                }
            } while (line != null);
            return result.toString();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally{
            // Closing the underlying stream here also covers the normal return path. The reader
            // wraps this same stream, so it is not closed separately.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
        return null;
    }


    public static WebNoteMediaEntity parseMediaUrl(String url) {
        // Resolves the local file path as well, through AttachManager.
        return parseMediaUrl(url, true);
    }

    public static WebNoteMediaEntity parseMediaUrl(String url, boolean real) {
        try {
            if (!TextUtils.isEmpty(url) && url.startsWith(NOTE_SCHEMA_PREFIX)) {
                url = url.substring(NOTE_SCHEMA_PREFIX.length());
                if (!TextUtils.isEmpty(url)) {
                    int paraIdx = url.indexOf("/");
                    int pathEnd = url.indexOf("?");
                    if (paraIdx > 0) {
                        String type = url.substring(0, paraIdx);
                        if (!TextUtils.isEmpty(type)) {
                            String fileId = null;
                            String fileKey = "";
                            // The "?" ends the id only when it comes after the slash. With no "?",
                            // the id runs to the end of the string.
                            if (pathEnd > 0 && pathEnd > paraIdx) {
                                fileId = url.substring(paraIdx + 1, pathEnd);
                            } else {
                                fileId = url.substring(paraIdx + 1);
                            }
                            boolean original = false;
                            if (!TextUtils.isEmpty(fileId)) {
                                String tmp = null;
                                if (pathEnd > 0) {
                                    tmp = url.substring(pathEnd+1);
                                    // This is a substring test on the raw query rather than a
                                    // lookup of a parsed pair. It only sets the original flag
                                    // passed to the path lookup below.
                                    if (!TextUtils.isEmpty(tmp) && tmp.contains("origin=true")) {
                                        original = true;
                                    }
                                }
                                String fileName = "";
                                int width = -1;
                                int height = -1;
                                String query;
                                // The query is split on "&" and then on "=". Keys match
                                // case-insensitively, and a pair with no value such as "width="
                                // splits into one element and is skipped. Values are used as they
                                // stand, with no URL decoding.
                                if (pathEnd > 0 && pathEnd + 1 < url.length() && (query = url.substring(pathEnd+1)).length() > 0) {
                                    String[] homeParam = query.split("&");
                                    if (homeParam != null && homeParam.length > 0) {
                                        for (String param : homeParam) {
                                            String[] keyVal = param.split("=");
                                            if (keyVal != null && keyVal.length >= 2) {
                                                try {
                                                    if (keyVal[0].equalsIgnoreCase("width")) {
                                                        // A non-numeric width or height throws here. The
                                                        // catch logs it for this pair only, so the field
                                                        // stays -1 and the remaining pairs are still read.
                                                        width = Integer.valueOf(keyVal[1]);
                                                    }
                                                    else if (keyVal[0].equalsIgnoreCase("height")) {
                                                        height = Integer.valueOf(keyVal[1]);
                                                    }
                                                    else if (keyVal[0].equalsIgnoreCase("filename")) {
                                                        fileName = keyVal[1];
                                                    }
                                                    else if (keyVal[0].equalsIgnoreCase("filekey")) {
                                                        fileKey = keyVal[1];
                                                    }
                                                } catch (Exception ex) {
                                                    LogUtils.logException(ex);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Fields missing from the query keep their defaults: width and
                                // height -1, and fileName "".
                                WebNoteMediaEntity entity = new WebNoteMediaEntity();
                                entity.mFileId = fileId;
                                if (real) {
                                    // The id, key and original flag together select the local
                                    // file. The key is "" when no filekey pair was present.
                                    entity.mLocalPath = AttachManager.getInstance().getFilePathWithId(fileId, fileKey, original);
                                }
                                entity.mType = type;
                                entity.mWidth = width;
                                entity.mHeige = height;
                                entity.mFileName = fileName;
                                return entity;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return null;
    }

    public static List<String> parseServerMedias2WebMedias(List<Content> medias) {
        List<String> result = new ArrayList<>();
        if (medias != null && medias.size() > 0) {
            for (Content content : medias) {
                // A sub-message that serializes to zero bytes is treated as absent. This check,
                // not a null test, decides between the image and video branches.
                if (content.getImage().toByteArray().length > 0) {
                    FileInfo image = content.getImage().getImageFile();
                    if (image != null) {
                        // A null or empty name becomes "", so the "name=" pair is always present
                        // even when it has no value.
                        result.add(NOTE_SCHEMA_PREFIX + "image/" + image.getId() + "?exist=false&type=image&name=" + (TextUtils.isEmpty(image.getName()) ? "" : image.getName()) + "&size="+image.getSize());
                    }
                } else {
                    if (content.getVideo().toByteArray().length > 0) {
                        FileInfo video = content.getVideo().getVideoFile();
                        if (video != null) {
                            result.add(NOTE_SCHEMA_PREFIX + "video/" + video.getId() + "?exist=false&type=video&name=" + (TextUtils.isEmpty(video.getName()) ? "" : video.getName()) + "&size="+video.getSize());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Turns each content that carries a non-empty file sub-message into an attachment entity with
     * id, name and size. The output keeps the input order, and exist is always false. Null
     * elements are skipped.
     */
    public static List<WebNoteAttachEntity> parseServerAttachs2WebAttachs(List<Content> attachs) {
        List<WebNoteAttachEntity> result = new ArrayList<>();
        if (attachs != null && attachs.size() > 0) {
            for (Content content : attachs) {
                if (content != null && content.getFile() != null && content.getFile().toByteArray().length > 0) {
                    FileInfo fileInfo = content.getFile().getAttachFile();
                    if (fileInfo != null) {
                        WebNoteAttachEntity entity = new WebNoteAttachEntity();
                        entity.id = fileInfo.getId();
                        entity.name = fileInfo.getName();
                        entity.size = fileInfo.getSize();
                        entity.exist = false;
                        result.add(entity);
                    }
                }
            }
        }
        return result;
    }

    private static String randomMediaName() {
        return StringUtils2.randomString();
    }

    /**
     * Returns null for empty input, for Gson returning null, or when parsing throws. If parsing
     * succeeds, each media URL is parsed without a local path lookup.
     */
    public static WebNoteEntity parseNoteEntity(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        WebNoteEntity noteEntity = null;
        try {
            noteEntity = GsonUtils.fromJson(json, WebNoteEntity.class);
            if (noteEntity != null && noteEntity.medias != null && noteEntity.medias.size() > 0) {
                for (String media : noteEntity.medias) {
                    // The list is created lazily, only when medias is non-empty, so a note without
                    // media keeps forMattedMedias null.
                    if (noteEntity.forMattedMedias == null) {
                        noteEntity.forMattedMedias = new ArrayList<>();
                    }
                    // URLs that fail to parse are dropped, so forMattedMedias can be shorter than
                    // medias.
                    WebNoteMediaEntity entity = parseMediaUrl(media, false);
                    if (entity != null) {
                        noteEntity.forMattedMedias.add(entity);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return noteEntity;
    }

    /**
     * Decodes percent escapes as UTF-8 and turns "+" into a space, so "a%20b+c" gives "a b c". A
     * malformed escape throws IllegalArgumentException, which is not caught here.
     */
    public static final String decode2Utf8(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * A note counts as empty when its JSON cannot be parsed, or when it has no medias,
     * attachments, content or title. The first non-empty field ends the check. A whitespace-only
     * title or content counts as non-empty because only length is tested.
     */
    public static boolean isEmptyEntity(String json) {
        WebNoteEntity noteEntity = WebUtil.parseNoteEntity(json);
        boolean noteContentEmpty = true;
        if (noteEntity == null) {
            noteContentEmpty = true;
        } else if (noteEntity.medias != null && noteEntity.medias.size() > 0) {
            noteContentEmpty = false;
        } else if (noteEntity.attachFiles != null && noteEntity.attachFiles.size() > 0) {
            noteContentEmpty = false;
        } else if (!TextUtils.isEmpty(noteEntity.content)) {
            noteContentEmpty = false;
        } else if (!TextUtils.isEmpty(noteEntity.title)) {
            noteContentEmpty = false;
        }
        return noteContentEmpty;
    }

    public static void openLink(String link) {
        // The link is handed to whichever browser the current setting selects.
        SettingManager.getCurrentBrowserSetting().openUrl(link);
    }

    /**
     * Returns null for an empty folder name. Otherwise it returns the per-user type directory plus
     * the folder plus a trailing separator, so file names can be appended directly.
     */
    public static String getNoteRootPath(long userId, String noteRootFolder) {
        if (TextUtils.isEmpty(noteRootFolder)) return null;
        return FilePathUtils.getOrCreateTypeDir(14, userId) + noteRootFolder + File.separator;
    }

    /**
     * Decodes a Base64 key, returning null for a null or empty string. Malformed Base64 throws
     * IllegalArgumentException from Base64.decode.
     */
    public static byte[] getKeyBytes(String fileKey) {
        if (!TextUtils.isEmpty(fileKey)) {
            return Base64.decode(fileKey, Base64.NO_WRAP);
        }
        return null;
    }

    public static String getFileKeyStr(byte[] data) {
        // Inverse of getKeyBytes, producing a single-line Base64 string with no line breaks.
        return Base64.encodeToString(data,  Base64.NO_WRAP);
    }

    public static void openMediaChoose(Context context, String noteId, String webCallbackUuid) {
        // The dialog has to be built on the main thread. It runs directly when already on the main
        // thread and is posted there otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doOpenMediaChoose(context, noteId, webCallbackUuid);
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    doOpenMediaChoose(context, noteId, webCallbackUuid);
                }
            });
        }
    }

    private static void doOpenMediaChoose(Context context, String noteId, String webCallbackUuid) {
        // The context must be able to host a dialog. The camera path later also casts it to
        // Activity.
        BottomDialog dialog = new BottomDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.note_media_source_select,null);
        contentView.findViewById(R.id.note_source_album).setOnClickListener(v -> {
            // Each option dismisses the sheet before starting its picker, so the sheet is gone
            // when the next screen appears.
            dialog.dismiss();
            selectMediaFromAlbum(context, noteId, webCallbackUuid);
        });
        contentView.findViewById(R.id.note_source_takephoto).setOnClickListener(v -> {
            dialog.dismiss();
            // In debug or test builds the camera option only shows a toast and never opens the
            // camera.
            if (ApplicationUtil.isDebugOrTest()) {
                PopTipUtils.showShortToastRes(R.string.audio_call_ongoing);
            } else {
                selectMediaFromCamera(context, noteId, webCallbackUuid);
            }
        });
        contentView.findViewById(R.id.note_source_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Opens the gallery with a host that reports image-only, capture mode and quality 1.
     * Chat-specific callbacks are empty or return null or false. The picked media arrive only
     * through sendMsgList.
     */
    private static void selectMediaFromAlbum(Context context, String noteId, String webCallbackUuid) {
        boolean isOnlyImage = true;
        PPictureActivity.start(context, new PPictureActivity.GalleryHost() {
            @Override
            public int getStartType() {
                return GalleryMediaManager.MODE_CAPTURE;
            }
            @Override
            public int getSelectedQuality() {
                return 1;
            }
            @Override
            public List getSelectedMedia() {
                return GalleryCallbackHelper.getSelectedMedia(this);
            }
            @Override
            public List getSelectedNames() {
                return GalleryCallbackHelper.getSelectedNames(this);
            }
            @Override
            public boolean sendMsgList(List<MessageSender.SendItem> items, int msgType) {
                List<VideoImageBean> medias = new ArrayList<>();
                for (MessageSender.SendItem item : items) {
                    // Items whose payload is not a VideoImageBean are dropped. An empty list is
                    // still passed on to handleMediaSelected.
                    if (item.payload instanceof VideoImageBean) {
                        medias.add((VideoImageBean) item.payload);
                    }
                }
                AttachManager.getInstance().handleMediaSelected(noteId, medias);
                // Returning true reports the selection as handled to the gallery.
                return true;
            }
            @Override
            public void sendMsg(MessageSender.SendItem item) {

            }
            @Override
            public void closeTab() {

            }
            @Override
            public String getDialogId() {
                return null;
            }
            @Override
            public String getTargetId() {
                return null;
            }
            @Override
            public boolean isGroup() {
                return false;
            }
            @Override
            public String getChatName() {
                return null;
            }
            @Override
            public void updateEdit() {

            }
            @Override
            public void updateGroup(boolean trans2Gorup) {

            }
            @Override
            public void onMediaQualityChanged(int quality) {

            }
            @Override
            public boolean isOnlyImage() {
                return isOnlyImage;
            }
            @Override
            public void saveSelection(List selectedMedias) {
                GalleryCallbackHelper.saveSelection(this, selectedMedias);
            }
            @Override
            public boolean isQualityVisible() {
                return GalleryCallbackHelper.isQualityVisible(this);
            }
            @Override
            public boolean isEditable() {
                return GalleryCallbackHelper.isEditable(this);
            }
            @Override
            public boolean isSpoilerEnabled() {
                return GalleryCallbackHelper.isSpoilerEnabled(this);
            }
            @Override
            public void setSpoilerEnabled(boolean spoiler) {
                GalleryCallbackHelper.setSpoilerEnabled(this, spoiler);
            }
            @Override
            public void setOriginalEnabled(boolean original) {
                GalleryCallbackHelper.setOriginalEnabled(this, original);
            }
            @Override
            public MediaUnifiedCommentsBean getMediaComments() {
                return GalleryCallbackHelper.getMediaComments(this);
            }
            @Override
            public void setMediaComments(MediaUnifiedCommentsBean mediaUnifiedCommentsBean) {
                GalleryCallbackHelper.setMediaComments(this, mediaUnifiedCommentsBean);
            }
            @Override
            public BrowserTab getBubbleHandler() {
                return GalleryCallbackHelper.getBubbleHandler(this);
            }
            @Override
            public int getSendTextResId() {
                return GalleryCallbackHelper.getSendTextResId(this);
            }
        });
    }

    /**
     * Asks for camera permission and then opens the note camera. The context is cast to Activity,
     * so a non-Activity context throws ClassCastException. A denial or a cancel does nothing.
     */
    private static void selectMediaFromCamera(Context context, String noteId, String webCallbackUuid) {
        AndroidMPermissionHelper.requestPermissions(context, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean requested) {
                NoteCameraActivity.start((Activity) context, new NoteCameraActivity.VideoSelectListener() {
                    @Override
                    public void onCancelled() {

                    }
                    @Override
                    public void onSelected(VideoImageBean video) {
                        // A null result is ignored. Otherwise the single capture goes to
                        // AttachManager as a one-item list, the same shape the album path uses.
                        if (video != null) {
                            List<VideoImageBean> medias = new ArrayList<>();
                            medias.add(video);
                            AttachManager.getInstance().handleMediaSelected(noteId, medias);
                        }
                    }
                });
            }
            @Override
            public void onDenied() {

            }
        },Manifest.permission.CAMERA);
    }

    /**
     * On API 30 and above the system document picker is launched from BaseActivity.instance, and
     * the context argument is not used. If no such activity exists, nothing happens. Below API 30
     * storage permission is requested and the file browser opens. Both paths end in handleFile.
     */
    public static void openFileChoose(Context context, String noteId, String webCallbackUuid) {
        if (Build.VERSION.SDK_INT >= 30) {
            BaseActivity activity = BaseActivity.instance;
            if (activity != null) {
                SAFActivity.launch(activity, true, list -> {
                    handleFile(list, noteId, webCallbackUuid);
                });
            }
        } else {
            // The class name serves as the browser's request code.
            String requestCode = WebUtil.class.getName();
            Context uiContext = context;

            AndroidMPermissionHelper.requestPermissions(uiContext, new AndroidMPermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(boolean requested) {
                    // The browser is started with a maximum count of 4, while handleFile accepts
                    // up to 10 from the other path.
                    LocalFileBrowseActivity.startWithMaxCount(uiContext, false, requestCode, null, 4, null, new LocalFileBrowseActivity.BrowseCallback() {
                        @Override
                        public BrowserTab getBrowserTab() {
                            return BrowseActivityHooks.getInputPanel(this);
                        }

                        @Override
                        public boolean isEditable() {
                            return BrowseActivityHooks.isBrowseEnabled(this);
                        }

                        @Override
                        public void closeTab() {
                            BrowseActivityHooks.onBrowseStart(this);
                        }

                        @Override
                        public String getDialogId() {
                            return null;
                        }

                        @Override
                        public void onFileSelected(List<String> list) {
                            handleFile(list, noteId, webCallbackUuid);
                        }

                        @Override
                        public void sendMsg(MessageSender.SendItem sendItem) {
                            BrowseActivityHooks.onSendMessage(this, sendItem);
                        }

                        @Override
                        public void sendMsgList(List list, int i) {
                            BrowseActivityHooks.onFilesAdded(this, list, i);
                        }
                    });
                }

                @Override
                public void onDenied() {

                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    // Hands at most 10 existing, non-empty files to the attach manager.
    private static void handleFile(List<String> list, String noteId, String webCallbackUuid) {
        if (list != null && list.size() > 0) {
            // The cap counts list positions, not accepted files. With 12 paths where the second is
            // missing, only the first 10 are checked and 9 are handed on. Each accepted path is
            // processed asynchronously under the same note and callback id.
            int count = Math.min(list.size(), 10);
            for (int i=0; i<count; i++) {
                String path = list.get(i);
                File file = new File(path);
                // Files that are missing or zero-length are skipped silently.
                if (file.exists() && file.length() > 0) {
                    AttachManager.getInstance().handleFileSelectedAsync(noteId, webCallbackUuid, path);
                }
            }
        }
    }

    /**
     * Callback shape for a file pick result, delivered either as a list of paths or as a single
     * path.
     */
    public interface IFileChooseCallback {
        void onFileSelected(List<String> list);
        void onFileSelected(String filePath);
    }
}
