/*
 * Extends the file attachment with video width and height, read and written through the base
 * class's load and save hooks under the keys w and h.
 */
package com.im.chat.message.attachment;

import com.zenlenix.utils.LogUtils;

import org.json.JSONObject;

public class VideoAttachment extends FileAttachment {

    /**
     * Must keep no initializer: the JSON constructor sets it from load while the base constructor
     * runs.
     */
    private int width;
    private int height;

    private final static String KEY_WIDTH = "w";
    private final static String KEY_HEIGHT = "h";

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }


    @Override
    protected void load(JSONObject json) {
        try {
            if (json.has(KEY_WIDTH)) {
                this.width = json.getInt(KEY_WIDTH);
            }
            if (json.has(KEY_HEIGHT)) {
                this.height = json.getInt(KEY_HEIGHT);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Only positive sizes are written, so an unset 0 is left out and reads back as 0.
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
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public VideoAttachment() {

    }

    public VideoAttachment(String json) {
        super(json);
    }
}
