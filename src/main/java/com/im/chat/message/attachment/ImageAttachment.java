/*
 * Extends the file attachment with pixel width and height and two boolean flags, stored under
 * extra keys through the load and save hooks that the base parse and serialise steps call.
 */
package com.im.chat.message.attachment;

import com.zenlenix.utils.LogUtils;

import org.json.JSONObject;

/**
 * 图片附件
 */
public class ImageAttachment extends FileAttachment {
    /**
     * Fields set by load must keep no initializers: load runs inside the base constructor, before
     * this class's initializers would run.
     */
    private int width;
    private int height;
    private final static String KEY_WIDTH = "w";
    private final static String KEY_HEIGHT = "h";
    private final static String KEY_isSndAndGif = "KEY_isSndAndGif";
    private final static String KEY_isRecv = "KEY_isRecv";
    private boolean isRecv;
    private boolean isSndAndGif;


    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }


    public boolean isRecv() {
        return isRecv;
    }

    public boolean isSndAndGif() {
        return isSndAndGif;
    }

    @Override
    protected void load(JSONObject json) {
        // A wrong-typed value stops reading at that key; fields read before it keep their values.
        try {
            if (json.has(KEY_WIDTH)) {
                this.width = json.getInt(KEY_WIDTH);
            }
            if (json.has(KEY_HEIGHT)) {
                this.height = json.getInt(KEY_HEIGHT);
            }
            if (json.has(KEY_isSndAndGif)) {
                this.isSndAndGif = json.getBoolean(KEY_isSndAndGif);
            }
            if (json.has(KEY_isRecv)) {
                this.isRecv = json.getBoolean(KEY_isRecv);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Width and height are written only when positive, so 0 stays absent and reads back as 0; the
     * two flags are written every time, false included.
     */
    @Override
    protected void save(JSONObject json) {
        try {

            if (width > 0) {
                json.put(KEY_WIDTH, this.width);
            }
            if (height > 0) {
                json.put(KEY_HEIGHT, this.height);
            }
            json.put(KEY_isSndAndGif, isSndAndGif);
            json.put(KEY_isRecv, isRecv);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRecv(boolean recv) {
        isRecv = recv;
    }

    public void setSndAndGif(boolean sndAndGif) {
        isSndAndGif = sndAndGif;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public ImageAttachment() {

    }

    public ImageAttachment(String json) {
        super(json);
    }
}
