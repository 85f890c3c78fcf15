/*
 * Clip settings for a video that round-trip through JSON with Gson. The settings are decodability,
 * mute, start and end times, resolution, a conversion UUID and a conversion state. getObject
 * parses a string into a new instance and getJsonString writes this one back, both with HTML
 * escaping turned off.
 */
package com.im.chat.chathistorycontent.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;

import java.io.Serializable;

public class VideoClipInfoBean implements Serializable {
    /**
     * Conversion state codes for the state field, which starts at STATE_UNSTART. Static fields are
     * not written to the JSON.
     */
    public static final int STATE_UNSTART = 0;
    public static final int STATE_CONVERTING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Boxed types let null mean unset, and by default Gson skips null fields when writing, so
     * unset values are absent from the JSON. The JSON keys are the field names as written, such as
     * mClipStartTime, so renaming a field changes the stored format.
     */
    private Boolean mCanDecode      = null;
    private Boolean mMute           = null;
    private Long    mClipStartTime          = null;
    private Long    mClipEndTime            = null;
    private VideoUtil.Resolution mResolution = null;

    private String  convertUUID;

    private int     state           = STATE_UNSTART;

    /**
     * Null or empty input returns null instead of throwing, while malformed JSON makes Gson throw.
     */
    public static VideoClipInfoBean getObject(String json) {
        // 空json返回
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        return gson.fromJson(json, VideoClipInfoBean.class);

    }

    public String getConvertUUID() {
        return convertUUID;
    }

    public String getJsonString(){
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }

    public Boolean getMute() {
        return mMute;
    }

    public int getState() {
        return state;
    }

    public Boolean getmCanDecode() {
        return mCanDecode;
    }

    public Long getmClipEndTime() {
        return mClipEndTime;
    }

    public Long getmClipStartTime() {
        return mClipStartTime;
    }

    public VideoUtil.Resolution getmResolution() {
        return mResolution;
    }

    public void setConvertUUID(String convertUUID) {
        this.convertUUID = convertUUID;
    }

    public void setMute(Boolean mute) {
        mMute = mute;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setmCanDecode(Boolean mCanDecode) {
        this.mCanDecode = mCanDecode;
    }

    /**
     * Takes a primitive and boxes it, so these time setters can set a value but never clear it
     * back to null.
     */
    public void setmClipEndTime(long mClipEndTime) {
        this.mClipEndTime = mClipEndTime;
    }

    public void setmClipStartTime(long mClipStartTime) {
        this.mClipStartTime = mClipStartTime;
    }

    public void setmResolution(VideoUtil.Resolution mResolution) {
        this.mResolution = mResolution;
    }
}
