/*
 * Adds an optional waveform byte array to the file attachment, carried in the JSON as a Base64
 * string under its own key.
 */
package com.im.chat.message.attachment;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.utils.LogUtils;

import org.json.JSONObject;

/**
 * 音频附件
 */
public class AudioAttachment extends FileAttachment {
    public final static String KEY_WAVEFORM = "KEY_WAVEFORM";
    /**
     * Must keep no initializer: the JSON constructor fills it through load() while the base
     * constructor runs, and an initializer would then reset it.
     */
    byte[] waveform;


    public byte[] getWaveform() {
        return waveform;
    }


    @Override
    protected void load(JSONObject json) {
        try {
            if (json.has(KEY_WAVEFORM)) {
                String data = json.getString(KEY_WAVEFORM);
                if (!TextUtils.isEmpty(data)) {
                    // An empty string leaves waveform null rather than an empty array.
                    waveform = Base64.decode(data, Base64.DEFAULT);
                }
            }
        } catch (Exception e) {

            LogUtils.logException(e);
        }
    }

    @Override
    protected void save(JSONObject json) {
        try {
            if (waveform != null) {
                json.put(KEY_WAVEFORM, Base64.encodeToString(waveform, Base64.DEFAULT));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
    }

    public AudioAttachment() {

    }

    public AudioAttachment(String json) {
        super(json);
    }
}
