/*
 * Sorts files by extension into coarse type names and maps those types to icon drawables, icon
 * resource URIs and MIME types. Static maps are built once when the class loads: one turns a
 * lowercase extension into a TYPE_ constant, and two turn a type into a drawable id. Each
 * path-taking method first reduces the path with getFileExtension and then calls the matching
 * extension-taking method. That method looks the extension up, lowercased, in EXTENSION_TYPES.
 * Empty or unknown input gives an empty string, the unknown icon, null or false, depending on the
 * method.
 */
package com.im.chat.chathistorycontent.manager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.util.BitmapUtil;

import java.util.HashMap;

public class FileTypeUtils {

    private final static String TAG = "c";

    /**
     * 文档、表格、幻灯片、hmtl文件等
     */
    public final static String TYPE_TEXT = "text";
    public final static String TYPE_COMPRESS = "compress";
    public final static String TYPE_PDF = "pdf";
    public final static String TYPE_DOC = "doc";
    public final static String TYPE_XLS = "xls";
    public final static String TYPE_PPT = "ppt";
    public static final String TYPE_WEB = "web"; //web html
    /**
     * 安装包、可执行文件等
     */
    public final static String TYPE_APK = "apk";
    public final static String TYPE_EXE = "exe";
    /**
     * 图片，音视频
     */
    public final static String TYPE_IMAGE = "image";
    public final static String TYPE_MUSIC = "music";
    public final static String TYPE_VIDEO = "video";

    /**
     * 其他，未知
     */
    public final static String TYPE_UNKNOWN = "unknown";

    /**
     * Keys are lowercase extensions without the leading dot, and values are the TYPE_ constants
     * above. getFileType lowercases its argument before the lookup so that it matches these keys.
     */
    private static final HashMap<String, String> EXTENSION_TYPES;
    static {
        EXTENSION_TYPES = new HashMap<>();
        EXTENSION_TYPES.put("txt", TYPE_TEXT);

        EXTENSION_TYPES.put("rar", TYPE_COMPRESS);
        EXTENSION_TYPES.put("zip", TYPE_COMPRESS);
        EXTENSION_TYPES.put("7z", TYPE_COMPRESS);
        EXTENSION_TYPES.put("arj", TYPE_COMPRESS);
        EXTENSION_TYPES.put("gz", TYPE_COMPRESS);
        EXTENSION_TYPES.put("z", TYPE_COMPRESS);

        EXTENSION_TYPES.put("pdf", TYPE_PDF);

        EXTENSION_TYPES.put("docx", TYPE_DOC);
        EXTENSION_TYPES.put("doc", TYPE_DOC);
        EXTENSION_TYPES.put("dot", TYPE_DOC);
        EXTENSION_TYPES.put("dotx", TYPE_DOC);
        EXTENSION_TYPES.put("docm", TYPE_DOC);
        EXTENSION_TYPES.put("dotm", TYPE_DOC);
        EXTENSION_TYPES.put("wps", TYPE_DOC); /* Office Writer文档*/
        EXTENSION_TYPES.put("wpt", TYPE_DOC); /*  Office Writer模板*/
        EXTENSION_TYPES.put("rtf", TYPE_DOC); /* 也是文档 */
        EXTENSION_TYPES.put("pages", TYPE_DOC);

        EXTENSION_TYPES.put("xls", TYPE_XLS);
        EXTENSION_TYPES.put("xlt", TYPE_XLS);
        EXTENSION_TYPES.put("xlsx", TYPE_XLS);
        EXTENSION_TYPES.put("xlsm", TYPE_XLS);
        EXTENSION_TYPES.put("dbf", TYPE_XLS);
        EXTENSION_TYPES.put("xml", TYPE_XLS);
        EXTENSION_TYPES.put("xltx", TYPE_XLS);
        EXTENSION_TYPES.put("xltm", TYPE_XLS);
        EXTENSION_TYPES.put("et", TYPE_XLS);
        EXTENSION_TYPES.put("ett", TYPE_XLS);
        EXTENSION_TYPES.put("numbers", TYPE_XLS);
        EXTENSION_TYPES.put("csv", TYPE_XLS);

        EXTENSION_TYPES.put("pptx", TYPE_PPT);
        EXTENSION_TYPES.put("ppt", TYPE_PPT);
        EXTENSION_TYPES.put("pptm", TYPE_PPT);
        EXTENSION_TYPES.put("pot", TYPE_PPT);
        EXTENSION_TYPES.put("potx", TYPE_PPT);
        EXTENSION_TYPES.put("pps", TYPE_PPT);
        EXTENSION_TYPES.put("ppsx", TYPE_PPT);
        EXTENSION_TYPES.put("potm", TYPE_PPT);
        EXTENSION_TYPES.put("ppsm", TYPE_PPT);
        EXTENSION_TYPES.put("dps", TYPE_PPT);
        EXTENSION_TYPES.put("dpt", TYPE_PPT);
        EXTENSION_TYPES.put("key", TYPE_PPT);

        EXTENSION_TYPES.put("htm", TYPE_WEB);
        EXTENSION_TYPES.put("html", TYPE_WEB);
        EXTENSION_TYPES.put("mht", TYPE_WEB);
        EXTENSION_TYPES.put("mhtml", TYPE_WEB);

        EXTENSION_TYPES.put("apk", TYPE_APK);

        EXTENSION_TYPES.put("dmg", TYPE_EXE); /* mac */
        EXTENSION_TYPES.put("exe", TYPE_EXE); /* windows */
        EXTENSION_TYPES.put("pkg", TYPE_EXE); /* mac */

        /* 图片，音视频 */
        EXTENSION_TYPES.put("bmp", TYPE_IMAGE);
        EXTENSION_TYPES.put("jpg", TYPE_IMAGE);
        EXTENSION_TYPES.put("jpeg", TYPE_IMAGE);
        EXTENSION_TYPES.put("png", TYPE_IMAGE);
        EXTENSION_TYPES.put("tif", TYPE_IMAGE);
        EXTENSION_TYPES.put("gif", TYPE_IMAGE);
        EXTENSION_TYPES.put("pcx", TYPE_IMAGE);
        EXTENSION_TYPES.put("tga", TYPE_IMAGE);
        EXTENSION_TYPES.put("exif", TYPE_IMAGE);
        EXTENSION_TYPES.put("fpx", TYPE_IMAGE);
        EXTENSION_TYPES.put("svg", TYPE_IMAGE);
        EXTENSION_TYPES.put("psd", TYPE_IMAGE);
        EXTENSION_TYPES.put("cdr", TYPE_IMAGE);
        EXTENSION_TYPES.put("pcd", TYPE_IMAGE);
        EXTENSION_TYPES.put("dxf", TYPE_IMAGE);
        EXTENSION_TYPES.put("ufo", TYPE_IMAGE);
        EXTENSION_TYPES.put("eps", TYPE_IMAGE);
        EXTENSION_TYPES.put("ai", TYPE_IMAGE);
        EXTENSION_TYPES.put("raw", TYPE_IMAGE);
        EXTENSION_TYPES.put("wmf", TYPE_IMAGE);
        EXTENSION_TYPES.put("webp", TYPE_IMAGE);

        EXTENSION_TYPES.put("wav", TYPE_MUSIC);
        EXTENSION_TYPES.put("aif", TYPE_MUSIC);
        EXTENSION_TYPES.put("au", TYPE_MUSIC);
        EXTENSION_TYPES.put("mp3", TYPE_MUSIC);
        EXTENSION_TYPES.put("ram", TYPE_MUSIC);
        EXTENSION_TYPES.put("wma", TYPE_MUSIC);
        EXTENSION_TYPES.put("mmf", TYPE_MUSIC);
        EXTENSION_TYPES.put("amr", TYPE_MUSIC);
        EXTENSION_TYPES.put("aac", TYPE_MUSIC);
        EXTENSION_TYPES.put("flac", TYPE_MUSIC);

        EXTENSION_TYPES.put("avi", TYPE_VIDEO);
        EXTENSION_TYPES.put("asf", TYPE_VIDEO);
        EXTENSION_TYPES.put("mov", TYPE_VIDEO);
        EXTENSION_TYPES.put("rmvb", TYPE_VIDEO);
        EXTENSION_TYPES.put("rm", TYPE_VIDEO);
        EXTENSION_TYPES.put("flv", TYPE_VIDEO);
        EXTENSION_TYPES.put("mp4", TYPE_VIDEO);
        EXTENSION_TYPES.put("3gp", TYPE_VIDEO);
        EXTENSION_TYPES.put("wmf", TYPE_VIDEO);
        EXTENSION_TYPES.put("mpeg", TYPE_VIDEO);
        EXTENSION_TYPES.put("divx", TYPE_VIDEO);
    }

    /**
     * Maps a type to the drawable shown for it. There is no entry for image or video, so
     * getIconRes falls back to the unknown icon for those types.
     */
    private static final HashMap<String, Integer> TYPE_ICON_RES;
    static {
        TYPE_ICON_RES = new HashMap<>();
        TYPE_ICON_RES.put(TYPE_TEXT, R.drawable.icon_file_txt);
        TYPE_ICON_RES.put(TYPE_WEB, R.drawable.icon_file_html);
        TYPE_ICON_RES.put(TYPE_COMPRESS, R.drawable.icon_file_zip);
        TYPE_ICON_RES.put(TYPE_PDF, R.drawable.icon_file_pdf);
        TYPE_ICON_RES.put(TYPE_DOC, R.drawable.icon_file_doc);
        TYPE_ICON_RES.put(TYPE_XLS, R.drawable.icon_file_xls);
        TYPE_ICON_RES.put(TYPE_PPT, R.drawable.icon_file_ppt);
        TYPE_ICON_RES.put(TYPE_APK, R.drawable.icon_file_apk);
        TYPE_ICON_RES.put(TYPE_EXE, R.drawable.icon_file_dmg);
        TYPE_ICON_RES.put(TYPE_MUSIC, R.drawable.icon_file_music);
        TYPE_ICON_RES.put(TYPE_UNKNOWN, R.drawable.icon_file_unknown);
    }

    /**
     * Has the same keys as TYPE_ICON_RES but holds the _uri drawables read by getIconUri. Image
     * and video are again absent, so getIconUri returns null for them.
     */
    private static final HashMap<String, Integer> TYPE_URI_ICON_RES;
    static {
        TYPE_URI_ICON_RES = new HashMap<>();
        TYPE_URI_ICON_RES.put(TYPE_TEXT, R.drawable.icon_file_txt_uri);
        TYPE_URI_ICON_RES.put(TYPE_WEB, R.drawable.icon_file_html_uri);
        TYPE_URI_ICON_RES.put(TYPE_COMPRESS, R.drawable.icon_file_zip_uri);
        TYPE_URI_ICON_RES.put(TYPE_PDF, R.drawable.icon_file_pdf_uri);
        TYPE_URI_ICON_RES.put(TYPE_DOC, R.drawable.icon_file_doc_uri);
        TYPE_URI_ICON_RES.put(TYPE_XLS, R.drawable.icon_file_xls_uri);
        TYPE_URI_ICON_RES.put(TYPE_PPT, R.drawable.icon_file_ppt_uri);
        TYPE_URI_ICON_RES.put(TYPE_APK, R.drawable.icon_file_apk_uri);
        TYPE_URI_ICON_RES.put(TYPE_EXE, R.drawable.icon_file_dmg_uri);
        TYPE_URI_ICON_RES.put(TYPE_MUSIC, R.drawable.icon_file_music_uri);
        TYPE_URI_ICON_RES.put(TYPE_UNKNOWN, R.drawable.icon_file_unknown_uri);
    }

    /**
     * Returns the text after the last dot, lowercased: "Report.PDF" gives "pdf". If there is no
     * dot, or the dot is the last character, the input comes back unchanged and not lowercased, so
     * "README" stays "README" and "file." stays "file.". Null or empty input is returned as is.
     * Only the last dot counts, so "/a.b/c" gives "b/c".
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        int i = fileName.lastIndexOf(".");
        if (i != -1 && (i + 1) < fileName.length()) {
            fileName = fileName.substring(i + 1).toLowerCase();
        }
        return fileName;
    }

    public static int getIconRes(final String ext) {
        // The unknown entry is put in the static block, so this unboxing always finds a value.
        int defaultIconRes = TYPE_ICON_RES.get(TYPE_UNKNOWN);
        if (TextUtils.isEmpty(ext)) {
            return defaultIconRes;
        }

        // The argument is treated as a bare extension. "pdf" finds the pdf icon, but a full name
        // such as "a.pdf" finds no type and gets the unknown icon; getIconResFromPath strips a
        // name down to its extension first.
        String type = getFileType(ext);
        if (TextUtils.isEmpty(type)) {
            return defaultIconRes;
        }

        Integer iconRes = TYPE_ICON_RES.get(type);
        // Reached for types that have no icon entry, namely image and video.
        if (iconRes == null) {
            return TYPE_ICON_RES.get(FileTypeUtils.TYPE_UNKNOWN);
        }
        return iconRes;
    }

    public static int getIconResFromPath(final String path) {
        String ext = getFileExtension(path);
        return getIconRes(ext);
    }

    public static byte[] getIconBytes(final String fileName) {
        // fileName goes straight to getIconRes, so it is matched as an extension without removing
        // anything before a dot.
        int iconRes = getIconRes(fileName);
        Bitmap bm = BitmapUtil.drawableToBitmap(ContextCompat.getDrawable(ApplicationUtil.getContext(), iconRes));
        // The drawable is rendered to a bitmap and then encoded as PNG with quality 50 through
        // BitmapUtil.
        byte[] bytes = BitmapUtil.compressBitmap(bm, Bitmap.CompressFormat.PNG, 50);
        return bytes;
    }

    public static Uri getIconUri(final String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // As in getIconRes, the argument is looked up as an extension. Unlike getIconRes, every
        // failure here returns null rather than a fallback icon.
        String type = getFileType(fileName);
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        Integer iconRes = TYPE_URI_ICON_RES.get(type);
        if (iconRes == null) {
            return null;
        }
        String uri = "android.resource://" + ApplicationUtil.getContext().getPackageName() + "/" + "drawable" + "/" + iconRes;
        return Uri.parse(uri);
    }

    public static String getMimeType(final String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // MimeTypeMap expects an extension without the dot; "mp4", for example, maps to video/mp4.
        // For an unknown extension it returns null, and that null becomes an empty string here.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.toLowerCase());
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        return "";
    }

    public static String getMimeTypeFromPath(final String path) {
        String ext = getFileExtension(path);
        return getMimeType(ext);
    }

    /**
     * Returns a TYPE_ constant, or an empty string (never null) for null, empty or unmapped
     * extensions.
     */
    public static String getFileType(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return "";
        }
        String extensionType = EXTENSION_TYPES.get(extension.toLowerCase());
        if (!TextUtils.isEmpty(extensionType)) {
            return extensionType;
        }
        return "";
    }

    public static String getFileTypeFromPath(String path) {
        String ext = getFileExtension(path);
        return getFileType(ext);
    }

    /**
     * True only when the extension maps to TYPE_APK. In EXTENSION_TYPES that is only "apk", in any
     * letter case.
     */
    public static boolean isApk(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String ext = extension.toLowerCase();
        String type = getFileType(ext);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(TYPE_APK);
    }

    public static boolean isApkPath(String path) {
        String ext = getFileExtension(path);
        return isApk(ext);
    }

    public static boolean isGif(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        // Unlike the other is* checks, the argument first passes through getFileExtension, so both
        // "a.GIF" and "gif" give true. A bare "GIF" has no dot, so it is not lowercased and gives
        // false. Only gif matches, not images in general.
        String ext = getFileExtension(extension);

        if (!TextUtils.isEmpty(ext)) {
            return ext.equals("gif");
        }
        return false;
    }

    /**
     * True for any extension in the image group of EXTENSION_TYPES, such as "PNG" or "webp".
     */
    public static boolean isImage(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String ext = extension.toLowerCase();
        String type = getFileType(ext);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(TYPE_IMAGE);
    }

    /**
     * "/sdcard/x.jpg" is checked as "jpg". A name without a dot is checked whole.
     */
    public static boolean isImagePath(String path) {
        String ext = getFileExtension(path);
        return isImage(ext);
    }

    /**
     * True for audio extensions such as "MP3" or "flac".
     */
    public static boolean isMusic(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String ext = extension.toLowerCase();
        String type = getFileType(ext);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(TYPE_MUSIC);
    }

    public static boolean isMusicPath(String path) {
        String ext = getFileExtension(path);
        return isMusic(ext);
    }

    public static boolean isPdf(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String ext = extension.toLowerCase();
        String type = getFileType(ext);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(TYPE_PDF);
    }

    public static boolean isPdfPath(String path) {
        String ext = getFileExtension(path);
        return isPdf(ext);
    }

    /**
     * True for video extensions such as "mp4" or "3GP".
     */
    public static boolean isVideo(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        String ext = extension.toLowerCase();
        String type = getFileType(ext);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(TYPE_VIDEO);
    }

    public static boolean isVideoPath(String path) {
        String ext = getFileExtension(path);
        return isVideo(ext);
    }
}
