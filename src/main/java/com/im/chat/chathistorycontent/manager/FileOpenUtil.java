package com.im.chat.chathistorycontent.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.im.R;
import com.zenlenix.utils.ApplicationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File helpers shared by the chat, history and browser screens: extension and type checks, MIME types
 * (by extension, else by the file's first bytes), audio and video metadata, and opening a file with the
 * app the system offers for it.
 */
public class FileOpenUtil {

    public enum CHECK_SP_TYPE {CHECK_SP_IMAGE, CHECK_SP_VIDEO, CHECK_SP_AUDIO}

    public static class RecordInfo {
        public String fileTypeName;
        public String mimeType;
    }

    public static class VideoInfo {
        public long duration;
        public int width;
        public int height;
    }

    private static final Set<String> IMAGE_EXT = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif"));
    private static final Set<String> VIDEO_EXT = new HashSet<>(Arrays.asList("mp4", "3gp", "mov", "mkv", "webm", "avi", "m4v", "mpeg", "divx"));
    private static final Set<String> AUDIO_EXT = new HashSet<>(Arrays.asList("mp3", "aac", "m4a", "wav", "ogg", "oga", "flac", "amr", "opus"));

    public static boolean isSupportedType(String ext, CHECK_SP_TYPE type) {
        if (TextUtils.isEmpty(ext) || type == null) {
            return false;
        }
        switch (type) {
            case CHECK_SP_IMAGE:
                return IMAGE_EXT.contains(ext);
            case CHECK_SP_VIDEO:
                return VIDEO_EXT.contains(ext);
            default:
                return AUDIO_EXT.contains(ext);
        }
    }

    public static boolean isVideo(String ext) {
        return ext != null && isSupportedType(ext.toLowerCase(Locale.ROOT), CHECK_SP_TYPE.CHECK_SP_VIDEO);
    }

    public static boolean isMediaExtension(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        String e = ext.toLowerCase(Locale.ROOT);
        return IMAGE_EXT.contains(e) || VIDEO_EXT.contains(e) || AUDIO_EXT.contains(e);
    }

    /** Images, videos, audio, PDF and plain text can be shown inside the app. */
    public static boolean isPreviewable(String ext) {
        return isMediaExtension(ext) || "pdf".equalsIgnoreCase(ext) || "txt".equalsIgnoreCase(ext);
    }

    public static boolean isMusicFile(String path, String ext) {
        if (TextUtils.isEmpty(ext)) {
            ext = getExtension(path);
        }
        return ext != null && AUDIO_EXT.contains(ext.toLowerCase(Locale.ROOT));
    }

    /** Hidden files, hidden folders and files that are gone are left out of media lists. */
    public static boolean shouldIgnore(String path) {
        return TextUtils.isEmpty(path) || path.contains("/.") || !new File(path).exists();
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getDisplayName(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return "";
        }
        while (dir.length() > 1 && dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }
        return getFileName(dir);
    }

    /** A remote path keeps no query or fragment; a local path comes back as given. */
    public static String getFileUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int end = path.length();
        int q = path.indexOf('?');
        int h = path.indexOf('#');
        if (q >= 0) end = q;
        if (h >= 0 && h < end) end = h;
        return path.substring(0, end);
    }

    /** The text after the last dot of the name, or "" without one. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1);
    }

    /** The extension of path, else that of fallback (a name, a path or a bare type such as "jpg"). */
    public static String getExtension(String path, String fallback) {
        String ext = getExtension(path);
        if (TextUtils.isEmpty(ext) && !TextUtils.isEmpty(fallback)) {
            ext = fallback.indexOf('.') < 0 && fallback.indexOf('/') < 0 ? fallback : getExtension(fallback);
        }
        return ext;
    }

    public static String getFileExtension(String path) {
        return getFileExtension(path, path).toLowerCase(Locale.ROOT);
    }

    /** The extension of path, else the type read from the first bytes of the file at localPath. */
    public static String getFileExtension(String path, String localPath) {
        String ext = getExtension(path);
        if (TextUtils.isEmpty(ext)) {
            ext = getFileType(localPath);
        }
        return ext == null ? "" : ext;
    }

    /** The type that the file's first bytes show ("jpg", "png", "gif", "webp", "bmp", "mp4", "pdf", ...), or "". */
    public static String getFileType(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return "";
        }
        byte[] h = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(h);
        } catch (Exception e) {
            return "";
        }
        if (n < 4) {
            return "";
        }
        String ascii = new String(h, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        if ((h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8) return "jpg";
        if ((h[0] & 0xff) == 0x89 && ascii.startsWith("PNG", 1)) return "png";
        if (ascii.startsWith("GIF8")) return "gif";
        if (ascii.startsWith("BM")) return "bmp";
        if (ascii.startsWith("%PDF")) return "pdf";
        if (ascii.startsWith("RIFF") && n >= 12) return ascii.startsWith("WEBP", 8) ? "webp" : ascii.startsWith("WAVE", 8) ? "wav" : "";
        if (ascii.startsWith("ID3")) return "mp3";
        if (ascii.startsWith("OggS")) return "ogg";
        if ((h[0] & 0xff) == 0x1a && (h[1] & 0xff) == 0x45 && (h[2] & 0xff) == 0xdf && (h[3] & 0xff) == 0xa3) return "webm";
        if (ascii.startsWith("PK")) return "zip";
        if (n >= 12 && ascii.startsWith("ftyp", 4)) {
            String brand = ascii.substring(8, 12);
            return brand.startsWith("hei") || brand.startsWith("mif") ? "heic" : brand.startsWith("M4A") ? "m4a" : brand.startsWith("3gp") ? "3gp" : "mp4";
        }
        return "";
    }

    /** The MIME type of an extension, a type name or a path ("" when unknown). */
    public static String getMimeType(String extOrPath) {
        if (TextUtils.isEmpty(extOrPath)) {
            return "";
        }
        String ext = extOrPath.indexOf('.') >= 0 || extOrPath.indexOf('/') >= 0 ? getExtension(extOrPath) : extOrPath;
        String mime = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        if (TextUtils.isEmpty(mime) && extOrPath.indexOf('/') >= 0) {
            mime = mimeOfType(getFileType(extOrPath));
        }
        return mime == null ? "" : mime;
    }

    public static String getMimeType(String path, String ext) {
        String mime = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        if (TextUtils.isEmpty(mime)) {
            mime = mimeOfType(getFileType(path));
        }
        if (TextUtils.isEmpty(mime) && !TextUtils.isEmpty(ext)) {
            mime = mimeOfType(ext.toLowerCase(Locale.ROOT));
        }
        return mime == null ? "" : mime;
    }

    public static String getFileMimeType(String path) {
        String mime = getMimeType(path, getExtension(path));
        return TextUtils.isEmpty(mime) ? "*/*" : mime;
    }

    private static String mimeOfType(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        if (!TextUtils.isEmpty(mime)) {
            return mime;
        }
        if (IMAGE_EXT.contains(type)) return "image/" + ("jpg".equals(type) ? "jpeg" : type);
        if (VIDEO_EXT.contains(type)) return "video/" + type;
        if (AUDIO_EXT.contains(type)) return "audio/" + ("mp3".equals(type) ? "mpeg" : type);
        if ("pdf".equals(type) || "zip".equals(type)) return "application/" + type;
        return "";
    }

    public static RecordInfo getRecordInfo(String path) {
        RecordInfo info = new RecordInfo();
        String ext = getExtension(path, getFileType(path));
        info.mimeType = getMimeType(path, ext);
        info.fileTypeName = TextUtils.isEmpty(ext) ? "" : ext.toUpperCase(Locale.ROOT);
        return info;
    }

    /** "WxH" for an image, the length in ms for audio or video, else "". */
    public static String getExtraInfo(String path, String mime) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mime)) {
            return "";
        }
        if (mime.startsWith("image/")) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            return o.outWidth > 0 ? o.outWidth + "x" + o.outHeight : "";
        }
        if (mime.startsWith("video/") || mime.startsWith("audio/")) {
            VideoInfo info = getVideoInfo(path);
            return info == null ? "" : String.valueOf(info.duration);
        }
        return "";
    }

    public static VideoInfo getVideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            VideoInfo info = new VideoInfo();
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int w = info.width;
                info.width = info.height;
                info.height = w;
            }
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Tags of an audio file; with withCover the embedded picture is written to the cache and named in coverPic. */
    public static MusicInfo getMusicInfo(String path, boolean withCover) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            MusicInfo info = new MusicInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.author = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
            info.mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            info.bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            info.date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            byte[] picture = withCover ? retriever.getEmbeddedPicture() : null;
            if (picture != null) {
                File cover = new File(ApplicationUtil.getContext().getCacheDir(), hashName(path) + ".cover");
                try (OutputStream out = new FileOutputStream(cover)) {
                    out.write(picture);
                    info.coverPic = cover.getPath();
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parseLong(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The MD5 of the text in hex, used for cache file names. */
    public static String hashName(String name) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(name).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return String.valueOf(String.valueOf(name).hashCode());
        }
    }

    /** Copies the file to the public Download folder under fileName (or its own name). */
    public static boolean saveFile(String path, String fileName) {
        File src = new File(path);
        if (!src.isFile()) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File dest = new File(dir, TextUtils.isEmpty(fileName) ? src.getName() : fileName);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openFile(String path, String name) {
        return openFile(ApplicationUtil.getContext(), path, name, null);
    }

    public static boolean openFile(String path, String name, Object message, boolean fromHistory) {
        return openFile(ApplicationUtil.getContext(), path, name, message);
    }

    /** Opens the local file with the app that the system offers for its type; false when none or no file. */
    public static boolean openFile(Context context, String path, String name, Object message) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        File file = new File(path);
        if (file.length() == 0) {
            android.widget.Toast.makeText(context, R.string.local_file_empty_can_not_open, android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }
        String mime = getMimeType(path, getExtension(TextUtils.isEmpty(name) ? path : name, path));
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".generic.file.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mime) ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
