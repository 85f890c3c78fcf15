/*
 * Holds a sticker message attachment and converts it to and from a JSON string. The String
 * constructor parses through fromJson, and toJson writes the fields back; each then hands the same
 * JSONObject to the inherited load or save. A static sticker is described by its pid, file id,
 * thumbnail id and size. An animated variant is described by the anim-prefixed fields, and a
 * positive animated size switches the width and height getters over to it. Identity for equals and
 * hashCode rests only on pid, file id and thumbnail id.
 */
package com.im.chat.session.extension;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.utils.LogUtils;
import com.im.chat.message.attachment.FileAttachment;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

public class StickerAttachment extends FileAttachment{
    private static final String KEY_PID = "pid";
    private static final String KEY_FILE_ID = "fileid";
    private static final String KEY_THUMB_ID = "thumid";
    private static final String KEY_AES_KEY = "aeskey";
    private static final String KEY_SHORTCUT = "shortcut";
    private static final String KEY_HINT = "hint";

    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    private static final String KEY_ANIM_FILE_ID = "animFileId";
    private static final String KEY_ANIM_FILE_TYPE = "animFileType";
    private static final String KEY_ANIM_AES_KEY ="animAesKey";
    private static final String KEY_ANIM_SIZE = "animSize";
    private static final String KEY_ANIM_WIDTH = "animWidth";
    private static final String KEY_ANIM_HEIGHT = "animHeight";
    private static final String KEY_ANIM_PATH = "animPath";
    private static final String KEY_ANIM_CHECKSUM = "animCheckSum";

    /**
     * Key for the inline thumbnail bytes, which are carried in the JSON as a Base64 string.
     */
    private static final String KEY_THUMBNAIL = "KEY_thumbnail";

    private long pid; //贴纸id
    private String fileId; //静态贴纸的文件id
    private String thumbId; //贴纸的缩略图
    private String shortcut; //贴纸的简码
    private String hint;
    private int width;  //静态贴纸宽
    private int height; //静态贴纸高

    private String animFileId;      //动态贴纸的文件id
    private String animFileType;    //动态贴纸的文件类型
    private String animAesKey;      //动态贴纸的加密key
    private int animSize;           //动态贴纸的大小
    private int animWidth;          //动态贴纸的宽
    private int animHeight;         //动态贴纸的高
    private String animPath;        //动态贴纸可以直接访问的全路径地址
    private String animCheckSum;    //文件校验和
    /**
     * Raw thumbnail image bytes, kept here and not in the base class, since setThumbnail and
     * getThumbnail are overridden to use this field.
     */
    private byte[] thumbnail;

    public StickerAttachment(){
        super();
    }

    /**
     * The base no-arg constructor runs implicitly before parsing, so base fields start at their
     * defaults and are then filled by load inside fromJson.
     */
    public StickerAttachment(String json){
        fromJson(json);
    }
    /**
     * Static fields are set only when their key is present, so missing keys keep the Java defaults
     * (0 or null). The aes key is routed through the inherited setter, not a local field.
     */
    private void fromJson(String json){
        try {
            JSONObject json2 = new JSONObject(json);
            if(json2.has(KEY_PID))
                pid = json2.getLong(KEY_PID);

            if(json2.has(KEY_FILE_ID))
                fileId =  json2.getString(KEY_FILE_ID);

            if(json2.has(KEY_THUMB_ID)) {
                thumbId = json2.getString(KEY_THUMB_ID);
            }

            if(json2.has(KEY_AES_KEY))
                setAeskey(json2.getString(KEY_AES_KEY));

            if(json2.has(KEY_SHORTCUT))
                shortcut = json2.getString(KEY_SHORTCUT);

            if(json2.has(KEY_HINT)){
                hint = json2.getString(KEY_HINT);
            }

            if(json2.has(KEY_WIDTH)){
                width = json2.getInt(KEY_WIDTH);
            }
            if(json2.has(KEY_HEIGHT)){
                height = json2.getInt(KEY_HEIGHT);
            }

            // An empty Base64 string leaves thumbnail null rather than becoming a zero-length
            // array, which toJson relies on to skip the key.
            if (json2.has(KEY_THUMBNAIL)) {
                String stickerbase64 = json2.getString(KEY_THUMBNAIL);
                if (!TextUtils.isEmpty(stickerbase64)) {
                    thumbnail = Base64.decode(stickerbase64, Base64.DEFAULT);
                }
            }

            // optString and optInt return an empty string or 0 for absent keys. After parsing, a
            // plain static sticker therefore has animFileId equal to an empty string, and
            // isAnimSticker reports false.
            animFileId = json2.optString(KEY_ANIM_FILE_ID);
            animFileType = json2.optString(KEY_ANIM_FILE_TYPE);
            animAesKey = json2.optString(KEY_ANIM_AES_KEY);
            animWidth = json2.optInt(KEY_ANIM_WIDTH);
            animHeight = json2.optInt(KEY_ANIM_HEIGHT);
            animSize = json2.optInt(KEY_ANIM_SIZE);
            animPath = json2.optString(KEY_ANIM_PATH);
            animCheckSum = json2.optString(KEY_ANIM_CHECKSUM);
            // Runs after the sticker fields so the inherited part of the attachment is read from
            // the same parsed object.
            load(json2);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public String toJson(){
        // Builds the JSON that fromJson reads back. Optional values are omitted when empty or
        // non-positive, so a round trip restores the same defaults.
        JSONObject json2 = new JSONObject();
        try{
            json2.put(KEY_PID,pid);
            json2.put(KEY_FILE_ID,fileId);
            json2.put(KEY_THUMB_ID, thumbId);

            // The aes key comes from the base class and is written only when non-empty.
            if (!TextUtils.isEmpty(getAeskey())) {
                json2.put(KEY_AES_KEY,getAeskey());
            }
            if(!TextUtils.isEmpty(shortcut)){
                json2.put(KEY_SHORTCUT,shortcut);
            }
            if(!TextUtils.isEmpty(hint)){
                json2.put(KEY_HINT,hint);
            }
            // Static width and height are always written, even as 0, while the animated dimensions
            // below are written only when positive.
            json2.put(KEY_WIDTH, width);
            json2.put(KEY_HEIGHT, height);

            if(!TextUtils.isEmpty(KEY_ANIM_FILE_ID)) {
                json2.put(KEY_ANIM_FILE_ID, animFileId);
            }

            if(!TextUtils.isEmpty(KEY_ANIM_FILE_TYPE)) {
                json2.put(KEY_ANIM_FILE_TYPE, animFileType);
            }
            if(!TextUtils.isEmpty(KEY_ANIM_AES_KEY)) {
                json2.put(KEY_ANIM_AES_KEY, animAesKey);
            }

            // A size of 0 is left out; fromJson's optInt turns the missing key back into 0.
            if(animSize > 0){
                json2.put(KEY_ANIM_SIZE, animSize);
            }

            if(animWidth > 0){
                json2.put(KEY_ANIM_WIDTH, animWidth);
            }

            if(animHeight > 0){
                json2.put(KEY_ANIM_HEIGHT, animHeight);
            }

            if(!TextUtils.isEmpty(animPath)){
                json2.put(KEY_ANIM_PATH, animPath);
            }

            if(!TextUtils.isEmpty(animCheckSum)) {
                json2.put(KEY_ANIM_CHECKSUM, animCheckSum);
            }
            // Encoded with the same Base64.DEFAULT flag that fromJson decodes with, so the bytes
            // survive the round trip.
            if(thumbnail != null) {
                String stickerbase64 = Base64.encodeToString(thumbnail, Base64.DEFAULT);
                json2.put(KEY_THUMBNAIL, stickerbase64);
            }

            // Lets the inherited part add its own fields to the same object after the sticker keys
            // are in place.
            save(json2);
        }
        catch (Exception e){
            LogUtils.logException(e);
        }
        // On an exception, the partially filled object is still returned as a string rather than
        // null.
        return json2.toString();
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Overrides the base thumbnail accessors so the bytes live in this class and are what toJson
     * encodes.
     */
    @Override
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public byte[] getThumbnail() {
        return thumbnail;
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public String getHint() {
        return hint;
    }
    public void setHint(String hint){
        this.hint = hint;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setThumbId(String thumbId) {
        this.thumbId = thumbId;
    }

    public String getThumbId() {
        return thumbId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Prefers the animated width when it is positive. For example, width 120 and animWidth 0 gives
     * 120, while animWidth 240 gives 240.
     */
    public int getWidth() {
        if (animWidth <= 0) {
            return width;
        }
        return animWidth;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Same rule as getWidth: animHeight wins only when it is above 0, otherwise the static height
     * is returned.
     */
    public int getHeight() {
        if (animHeight <= 0) {
            return height;
        }
        return animHeight;
    }


    /**
     * Uses the same three fields as equals, so equal stickers hash alike. The animated fields and
     * the thumbnail bytes do not affect either.
     */
    @Override
    public int hashCode() {
        return hash(pid, fileId, thumbId);
    }

    /**
     * Arrays.hashCode treats null elements as 0, so a null fileId or thumbId is allowed.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals a plain
     * StickerAttachment.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StickerAttachment that = (StickerAttachment) o;
        return pid == that.pid && Objects.equals(fileId, that.fileId) && Objects.equals(thumbId, that.thumbId);
    }

    //动态贴纸逻辑
    //相关跟动态贴纸有关的getter和setter方法都加了一个anim前缀

    //判断是否带有动态贴纸
    public boolean isAnimSticker() {
        // A null or empty animFileId both mean static-only. The other animated fields are not
        // checked.
        return !TextUtils.isEmpty(animFileId);
    }

    //获取动态贴纸文件id
    public String getAnimFileId() {
        return animFileId;
    }

    //设置动态贴纸文件id
    public void setAnimFileId(String animFileId) {
        this.animFileId = animFileId;
    }

    //获取动态贴纸文件类型
    public String getAnimFileType() {
        return animFileType;
    }

    //设置动态贴纸文件类型
    public void setAnimFileType(String animFileType) {
        this.animFileType = animFileType;
    }

    //获取动态贴纸文件加密key
    public String getAnimAesKey() {
        return animAesKey;
    }

    //设置动态贴纸文件加密key
    public void setAnimAesKey(String animAesKey) {
        this.animAesKey = animAesKey;
    }

    //获取动态贴纸文件大小
    public int getAnimSize() {
        return animSize;
    }

    //设置动态贴纸文件大小
    public void setAnimSize(int animSize) {
        this.animSize = animSize;
    }

    //获取动态贴纸宽度
    public int getAnimWidth() {
        return animWidth;
    }

    //设置动态贴纸宽度
    public void setAnimWidth(int animWidth) {
        this.animWidth = animWidth;
    }

    //获取动态贴纸高度
    public int getAnimHeight() {
        return animHeight;
    }

    //设置动态贴纸高度
    public void setAnimHeight(int animHeight) {
        this.animHeight = animHeight;
    }

    //获取动态贴纸直接访问的全路径地址
    public String getAnimPath() {
        return animPath;
    }

    //设置动态贴纸直接访问的全路径地址
    public void setAnimPath(String animPath) {
        this.animPath = animPath;
    }

    public String getAnimCheckSum() {
        return animCheckSum;
    }

    public void setAnimCheckSum(String animCheckSum) {
        this.animCheckSum = animCheckSum;
    }
}
