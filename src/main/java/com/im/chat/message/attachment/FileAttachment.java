/*
 * Holds the metadata of a file sent in a chat message (local and remote locations, size, key
 * strings, checksums, thumbnail, music tags, display flags) and converts it to and from a flat
 * JSON object. The JSON constructor parses the text in fromJson, which reads each known key that
 * is present and then calls the protected load hook; toJson writes the non-empty fields and then
 * calls save. Subclasses override load and save to add their own keys, so both hooks work on the
 * same JSONObject as the base fields. Errors in fromJson and toJson are logged, not thrown.
 */
package com.im.chat.message.attachment;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.utils.LogUtils;
import com.im.chat.message.ImMessageUtils;

import org.json.JSONObject;

public class FileAttachment implements Attachment {
    /**
     * -1 marks an unknown duration: toJson writes the duration key only when the value is zero or
     * more, so the default leaves it out.
     */
    private long duration = -1;
    protected String path;

    protected String url;

    protected String extension;
    /**
     * Defaults to 0, which toJson still writes because it skips only negative sizes.
     */
    protected long size;
    // JsonKey
    private final static String KEY_NAME = "fileName";

    /**
     * These key strings are the wire format; renaming one makes JSON stored under the old name
     * load as if the key were absent.
     */
    private final static String KEY_URL = "url";

    private final static String KEY_PATH = "path";


    private final static String KEY_EXT = "ext";

    private final static String KEY_SIZE = "size";
    private final static String KEY_DURATION = "dur";

    private final static String KEY_QUALITY = "mediaQuality";
    //原始文件路径
    private final static String KEY_ORIGIN_PATH = "KEY_originPath";
    //文件服务器ID
    private final static String KEY_SERVER_FILE_ID = "serverId";

    private final static String KEY_AES_KEY = "KEY_AES_KEY";

    //文件是否被服务器已经删除
    private final static String KEY_FILE_DELETED_FROM_SERVER = "KEY_FILE_DELETED_FROM_SERVER";
    //缩略图
    private final static String KEY_THUMBNAIL = "KEY_thumbnail";
    private final static String KEY_THUMB_SIZE = "KEY_thumbSize";
    private final static String KEY_THUMB_SERVER_ID = "KEY_thumbServerId";
    private final static String KEY_THUMB_PATH = "KEY_thumbPath";

    private final static String KEY_THUMBNAIL_AESKEY = "KEY_thumbnailAesKey";
    private final static String KEY_THUMB_MD5 = "KEY_thumbMd5";
    private final static String KEY_MD5 = "KEY_md5";
    //音乐标题
    private final static String KEY_MUSIC_TITLE = "KEY_MUSIC_TITLE";
    //音乐封面
    private final static String KEY_MUSIC_COVER = "KEY_MUSIC_COVER";
    //演唱者
    private final static String KEY_SINGER = "KEY_SINGER";
    private final static String KEY_SPOILER = "isSpoiler";


    /**
     * Optional name shown for the file; when empty, getDisplayName falls back to the last path
     * segment.
     */
    private String displayName;
    private String aeskey;
    private String md5;
    private byte[] thumbnail;
    private long thumbSize;
    private String thumbServerId;
    private String thumbPath;
    private String thumbnailAesKey;
    private String thumbMd5;
    private String originPath;
    private String serverId;
    /**
     * Kept only in memory: neither toJson nor fromJson touches it, so it is lost on a JSON round
     * trip.
     */
    private String upURL;
    private String musicTitle;
    private String musicCover;
    private String singer;
    private boolean fileDeletedFromServer = false;
    private boolean isSpoiler;
    /**
     * Defaults to 2 and keeps that value when the JSON has no quality key.
     */
    private int mediaQuality = 2;


    /**
     * Reads each key only when present, so absent keys leave the field defaults in place. A value
     * of the wrong type throws, and the single catch then skips every later key and the load hook:
     * for example a size that cannot be read as a number leaves ext, serverId and the rest unset
     * and subclass fields unread.
     */
    private void fromJson(String json) {
        try {
            // Text that is not a JSON object throws here, leaving every field at its default.
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(KEY_PATH)) {
                this.path = jsonObject.getString(KEY_PATH);
            }

            if (jsonObject.has(KEY_URL)) {
                this.url = jsonObject.getString(KEY_URL);
            }

            if (jsonObject.has(KEY_NAME)) {
                this.displayName = jsonObject.getString(KEY_NAME);
            }


            if (jsonObject.has(KEY_SIZE)) {
                this.size = jsonObject.getLong(KEY_SIZE);
            }

            if (jsonObject.has(KEY_EXT)) {
                this.extension = jsonObject.getString(KEY_EXT);
            }


            if (jsonObject.has(KEY_SERVER_FILE_ID)) {
                this.serverId = jsonObject.getString(KEY_SERVER_FILE_ID);
            }

            if (jsonObject.has(KEY_AES_KEY)) {
                this.aeskey = jsonObject.getString(KEY_AES_KEY);
            }


            if (jsonObject.has(KEY_MD5)) {
                this.md5 = jsonObject.getString(KEY_MD5);
            }


            if (jsonObject.has(KEY_MUSIC_TITLE)) {
                this.musicTitle = jsonObject.getString(KEY_MUSIC_TITLE);
            }


            if (jsonObject.has(KEY_SINGER)) {
                this.singer = jsonObject.getString(KEY_SINGER);
            }


            if (jsonObject.has(KEY_DURATION)) {
                this.duration = jsonObject.getLong(KEY_DURATION);
            }

            if (jsonObject.has(KEY_MUSIC_COVER)) {
                this.musicCover = jsonObject.getString(KEY_MUSIC_COVER);
            }

            if (jsonObject.has(KEY_ORIGIN_PATH)) {
                this.originPath = jsonObject.getString(KEY_ORIGIN_PATH);
            }

            if (jsonObject.has(KEY_FILE_DELETED_FROM_SERVER)) {
                this.fileDeletedFromServer = jsonObject.getBoolean(KEY_FILE_DELETED_FROM_SERVER);
            }

            if (jsonObject.has(KEY_THUMBNAIL)) {
                String data = jsonObject.getString(KEY_THUMBNAIL);
                if (!TextUtils.isEmpty(data)) {
                    // An empty string leaves thumbnail null; the Base64 flags match the ones
                    // toJson encodes with.
                    this.thumbnail = Base64.decode(data, Base64.DEFAULT);
                }
            }

            if (jsonObject.has(KEY_THUMB_SERVER_ID)) {
                this.thumbServerId = jsonObject.getString(KEY_THUMB_SERVER_ID);
            }
            if (jsonObject.has(KEY_THUMB_PATH)) {
                this.thumbPath = jsonObject.getString(KEY_THUMB_PATH);
            }
            if (jsonObject.has(KEY_THUMB_SIZE)) {
                this.thumbSize = jsonObject.getLong(KEY_THUMB_SIZE);
            }
            if (jsonObject.has(KEY_THUMBNAIL_AESKEY)) {
                this.thumbnailAesKey = jsonObject.getString(KEY_THUMBNAIL_AESKEY);
            }

            if (jsonObject.has(KEY_THUMB_MD5)) {
                this.thumbMd5 = jsonObject.getString(KEY_THUMB_MD5);
            }

            if (jsonObject.has(KEY_SPOILER)) {
                this.isSpoiler = jsonObject.getBoolean(KEY_SPOILER);
            }

            if (jsonObject.has(KEY_QUALITY)) {
                this.mediaQuality = jsonObject.getInt(KEY_QUALITY);
            }


            // Called during the base constructor, before subclass field initializers run, so a
            // subclass field that load sets must not have an initializer or the loaded value is
            // overwritten.
            load(jsonObject);

        } catch (Exception ex) {
            LogUtils.logException(ex);

        }
    }


    public String getAeskey() {
        return aeskey;
    }

    /**
     * Prefers the stored name, else the text after the last '/' in path ("/sdcard/a/b.mp3" gives
     * "b.mp3"; a path without '/' is returned whole), else an empty string; it never returns null.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(displayName))
            return displayName;
        else if (!TextUtils.isEmpty(path)) {
            String title = path;
            int pos = title.lastIndexOf('/');
            if (pos != -1) {
                title = path.substring(pos + 1);
            }
            return title;
        } else {
            return "";
        }
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Uses the stored extension first; otherwise delegates to ImMessageUtils.getFileExtension with
     * displayName and path, but only when displayName is set, so a path alone yields an empty
     * string.
     */
    public String getExtension() {
        if (!TextUtils.isEmpty(extension)) {
            return extension;
        } else if (!TextUtils.isEmpty(displayName)) {
            return ImMessageUtils.getFileExtension(displayName, this.path);
        } else {
            return "";
        }
    }

    /**
     * Same last-segment rule as the getDisplayName fallback, but ignores displayName; returns an
     * empty string when path is empty.
     */
    public String getFileName() {
        if (!TextUtils.isEmpty(path)) {

            String title = path;
            String fileName;
            int pos = title.lastIndexOf('/');
            if (pos != -1) {
                fileName = path.substring(pos + 1, path.length());
                return fileName;
            }
            return title;
        }
        return "";
    }

    public String getMd5() {
        return md5;
    }

    public int getMediaQuality() {
        return mediaQuality;
    }

    public String getMusicCover() {
        return musicCover;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public String getOriginPath() {
        return originPath;
    }

    public String getPath() {
        return path;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSinger() {
        return singer;
    }

    public long getSize() {
        return size;
    }

    /**
     * Replaces a null field with an empty string and keeps it, so callers get non-null while
     * toJson still omits the key; getThumbServerId and getThumbnailAesKey do the same.
     */
    public String getThumbMd5() {
        if (thumbMd5 == null)
            thumbMd5 = "";
        return thumbMd5;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getThumbServerId() {
        if (thumbServerId == null)
            thumbServerId = "";
        return thumbServerId;
    }

    public long getThumbSize() {
        return thumbSize;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public String getThumbnailAesKey() {
        if (thumbnailAesKey == null)
            thumbnailAesKey = "";
        return thumbnailAesKey;
    }

    public String getUpURL() {
        return upURL;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFileDeletedFromServer() {
        return fileDeletedFromServer;
    }

    public boolean isSpoiler() {
        return isSpoiler;
    }

    /**
     * Hook called at the end of fromJson with the parsed object; the base version reads nothing.
     */
    protected void load(JSONObject json) {

    }

    /**
     * Hook called at the end of toJson so subclasses can add keys to the same object; the base
     * version writes nothing.
     */
    protected void save(JSONObject json) {

    }

    public void setAeskey(String aeskey) {
        this.aeskey = aeskey;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileDeletedFromServer(boolean fileDeletedFromServer) {
        this.fileDeletedFromServer = fileDeletedFromServer;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setMusicCover(String musicCover) {
        this.musicCover = musicCover;
    }

    /**
     * Keeps at most the first 64 characters, so a 70-character title is stored as its first 64;
     * fromJson assigns the field directly and does not truncate.
     */
    public void setMusicTitle(String musicTitle) {
        if (musicTitle != null && musicTitle.length() > 64)
            this.musicTitle = musicTitle.substring(0, 64);
        else
            this.musicTitle = musicTitle;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Same 64-character cap as setMusicTitle.
     */
    public void setSinger(String singer) {

        if (singer != null && singer.length() > 64)
            this.singer = singer.substring(0, 64);
        else
            this.singer = singer;
    }

    public void setSize(long size) {
        this.size = size;
    }


    public void setSpoiler(boolean spoiler) {
        isSpoiler = spoiler;
    }

    public void setThumbMd5(String thumbMd5) {
        this.thumbMd5 = thumbMd5;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbServerId(String thumbServerId) {
        this.thumbServerId = thumbServerId;
    }

    public void setThumbSize(long thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailAesKey(String thumbnailAesKey) {
        this.thumbnailAesKey = thumbnailAesKey;
    }

    public void setUpURL(String upURL) {
        this.upURL = upURL;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Omits empty strings, null byte arrays and unset numbers so absent keys read back as
     * defaults; size is written when zero or more, thumbSize only when above zero, the deleted
     * flag only when true, while isSpoiler and mediaQuality are written every time. Runs save last
     * so a subclass can add keys; on an exception the keys written so far are still returned.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {

            if (!TextUtils.isEmpty(path)) {
                json.put(KEY_PATH, this.path);
            }

            if (!TextUtils.isEmpty(displayName)) {
                json.put(KEY_NAME, this.displayName);
            }

            if (!TextUtils.isEmpty(url)) {
                json.put(KEY_URL, this.url);
            }


            if (size >= 0) {
                json.put(KEY_SIZE, size);
            }
            if (!TextUtils.isEmpty(extension)) {
                json.put(KEY_EXT, extension);
            }


            if (!TextUtils.isEmpty(serverId)) {
                json.put(KEY_SERVER_FILE_ID, serverId);
            }

            if (!TextUtils.isEmpty(aeskey)) {
                json.put(KEY_AES_KEY, aeskey);
            }

            if (!TextUtils.isEmpty(md5)) {
                json.put(KEY_MD5, md5);
            }

            if (!TextUtils.isEmpty(musicTitle)) {
                json.put(KEY_MUSIC_TITLE, musicTitle);
            }
            if (!TextUtils.isEmpty(singer)) {
                json.put(KEY_SINGER, singer);
            }

            if (duration >= 0) {
                json.put(KEY_DURATION, duration);
            }
            if (!TextUtils.isEmpty(musicCover)) {
                json.put(KEY_MUSIC_COVER, musicCover);
            }
            if (!TextUtils.isEmpty(originPath)) {
                json.put(KEY_ORIGIN_PATH, originPath);
            }
            if (fileDeletedFromServer) {
                json.put(KEY_FILE_DELETED_FROM_SERVER, fileDeletedFromServer);
            }
            if (thumbnail != null) {
                // Base64.DEFAULT output contains line breaks; they stay escaped inside the JSON
                // string and fromJson decodes them with the same flags.
                json.put(KEY_THUMBNAIL, Base64.encodeToString(thumbnail, Base64.DEFAULT));
            }

            if (!TextUtils.isEmpty(thumbServerId)) {
                json.put(KEY_THUMB_SERVER_ID, thumbServerId);
            }

            if (!TextUtils.isEmpty(thumbPath)) {
                json.put(KEY_THUMB_PATH, thumbPath);
            }

            if (thumbSize > 0) {
                json.put(KEY_THUMB_SIZE, thumbSize);
            }

            if (!TextUtils.isEmpty(thumbnailAesKey)) {
                json.put(KEY_THUMBNAIL_AESKEY, thumbnailAesKey);
            }

            if (!TextUtils.isEmpty(thumbMd5)) {
                json.put(KEY_THUMB_MD5, thumbMd5);
            }
            json.put(KEY_SPOILER, isSpoiler);
            json.put(KEY_QUALITY, mediaQuality);
            save(json);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return json.toString();
    }

    /**
     * Leaves every field at its default; fill it through the setters before calling toJson.
     */
    public FileAttachment() {

    }

    /**
     * Parses the JSON text; bad input is logged and leaves the object partly or wholly at
     * defaults.
     */
    public FileAttachment(String json) {
        fromJson(json);
    }

}
