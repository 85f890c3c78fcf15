/*
 * Holds the user's export options: a bit set of enabled attachment categories, a per-file size cap
 * in MB chosen by index from a 37-step table, and an optional date range. Options persist per
 * session as JSON in user preferences, and every load resets the dates to no start and an end of
 * now. isExportable combines the size cap and the category flags to decide whether a message's
 * file attachment goes into the archive. As a data-binding observable, date and size changes
 * notify bound views.
 */
package com.im.setting.export;

import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.user.uinfo.UserSpManager;

import java.util.Calendar;
import java.util.Locale;

public final class ExportConfig extends BaseObservable {
    /**
     * One bit per category: media 1, docs 2, audio 4, voice 8.
     */
    private static final int FLAG_MEDIA = 1;
    private static final int FLAG_DOCS = FLAG_MEDIA << 1;
    private static final int FLAG_AUDIO = FLAG_DOCS << 1;
    private static final int FLAG_VOICE = FLAG_AUDIO << 1;

    /**
     * Index 9 maps to 10 MB in the table (index + 1 for the first ten steps).
     */
    private static final int DEFAULT_SIZE_INDEX = 9;
    private static final long BYTES_PER_MB = 1024 * 1024L;
    private static final SparseIntArray SIZE_LIMIT_MB_TABLE = new SparseIntArray();
    private int maxSingleSizeLimitMb = SIZE_LIMIT_MB_TABLE.get(DEFAULT_SIZE_INDEX);
    /**
     * All four bits set (1+2+4+8 = 15), so every category starts enabled.
     */
    private int flags = FLAG_MEDIA + FLAG_DOCS + FLAG_AUDIO + FLAG_VOICE;

    private Calendar startDate;
    private Calendar endDate;
    /**
     * True only when every bit of the given flag is set.
     */
    private boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }
    // <=10, <=100, <=500, <=1500
    static {
        // Indices 0–9 give 1–10 MB, 10–18 give 20–100 in steps of 10, 19–26 give 150–500 in steps
        // of 50, and 27–36 give 600–1500 in steps of 100. Values are unique, which
        // getMaxSizeLimitIndex relies on.
        for (int i = 0, value; i < 37; i++) {
            if (i < 10) {
                value = i + 1;
            } else if (i < 10 + 9) {
                value = 10 + 10 * (i - 9);
            } else if (i < 27) {
                value = 100 + 50 * (i - 18);
            } else {
                value = 500 + 100 * (i - 26);
            }
            SIZE_LIMIT_MB_TABLE.put(i, value);
        }
    }

    /**
     * The OR first forces the bit on, so subtracting it then clears exactly that bit. For example,
     * clearing docs from 15 gives 15|2 = 15, then 15 - 2 = 13.
     */
    private void setFlag(int flag, boolean set) {
        flags |= flag;
        flags += (set ? 0 : -flag);
    }

    static void saveGlobalConfig(long sessionId, ExportConfig config) {
        String str = GsonUtils.toJson(config);
        LogUtils.verbose(ChatExporter.TAG, "save global export config:" + config + " for " + sessionId);
        UserSpManager.getInstance().setConfigString(String.valueOf(sessionId), ChatExporterImpl.PREF_KEY, str);
    }

    static ExportConfig loadGlobalConfig(long sessionId) {
        String str = UserSpManager.getInstance().getConfigString(String.valueOf(sessionId), ChatExporterImpl.PREF_KEY, null);
        ExportConfig config = null;
        // An empty stored value, or a null parse result, yields a default config.
        if (!TextUtils.isEmpty(str)) {
            config = GsonUtils.fromJson(str, ExportConfig.class);
        }
        if (null == config) {
            config = new ExportConfig();
        }
        // Dates are never restored from storage; they always restart as no start and an end of
        // now.
        config.resetDates();
        LogUtils.verbose(ChatExporter.TAG, "read global export config for " + sessionId + " :" + config);
        return config;
    }

    public boolean isMediaEnabled() {
        return hasFlag(FLAG_MEDIA);
    }

    public boolean isVoiceEnabled() {
        return hasFlag(FLAG_VOICE);
    }

    /**
     * Check current config, determine if a message attachment should be included in export
     */
    boolean isExportable(DefaultImplMessage msg) {
        final Attachment attachment = msg.getAttachment();
        if (!(attachment instanceof FileAttachment)) {
            return false;
        }
        // The cap is converted to bytes as a long, so the default 10 MB admits files up to
        // 10485760 bytes.
        final long msgFileSize = ((FileAttachment) attachment).getSize();
        if (msgFileSize > maxSingleSizeLimitMb * BYTES_PER_MB) {
            return false;
        }
        // Images and videos follow the media flag, audio the audio flag, files the docs flag and
        // audio calls the voice flag. Stickers are always included and any other type never.
        switch (msg.getMsgTypeEnum()) {
            case image:
            case video:
                return isMediaEnabled();
            case audio:
                return isAudioEnabled();
            case file:
                return isDocsEnabled();
            case audioCall:
                return isVoiceEnabled();
            case sticker:
                return true;
            default:
                return false;
        }
    }

    void resetDates() {
        startDate = null;
        endDate = Calendar.getInstance(Locale.getDefault());
    }


    /**
     * Replaces both dates from the first two elements; either may be null.
     */
    public void setDateRange(Calendar[] range) {
        startDate = range[0];
        endDate = range[1];
        notifyPropertyChanged(53);
        notifyPropertyChanged(22);
    }

    public void setAudioEnabled(boolean e) {
        setFlag(FLAG_AUDIO, e);
    }

    public void setDocsEnabled(boolean e) {
        setFlag(FLAG_DOCS, e);
    }

    public void setMediaEnabled(boolean e) {
        setFlag(FLAG_MEDIA, e);
    }

    public void setVoiceEnabled(boolean e) {
        setFlag(FLAG_VOICE, e);
    }

    /**
     * SparseIntArray.get returns 0 for an index outside 0–36, which would set a cap of 0 MB. Bound
     * views are notified only when the value actually changes.
     */
    public void setMaxSizeLimitIndex(int newIndex) {
        int newValue = SIZE_LIMIT_MB_TABLE.get(newIndex);
        if (maxSingleSizeLimitMb != newValue) {
            maxSingleSizeLimitMb = newValue;
            notifyPropertyChanged(31);
        }
    }

    /**
     * Copies the flags and size cap, and clones each date so the copy holds its own Calendar
     * objects.
     */
    public ExportConfig copyWith(Calendar start, Calendar end) {
        ExportConfig config = new ExportConfig();
        // shallow copy
        config.maxSingleSizeLimitMb = maxSingleSizeLimitMb;
        config.flags = flags;
        // set date
        config.startDate = start != null ? ((Calendar) start.clone()) : null;
        config.endDate = end != null ? ((Calendar) end.clone()) : null;
        return config;
    }

    @Bindable
    public Calendar getEndDate() {
        return endDate;
    }

    public int getMaxSizeLimitIndex() {
        // Reverse lookup in the table: a cap of 10 MB gives index 9, and a value not in the table
        // gives -1.
        return SIZE_LIMIT_MB_TABLE.indexOfValue(maxSingleSizeLimitMb);
    }

    public int getMaxSizeLimitCount() {
        // The highest valid index, 36, for a 37-entry table.
        return SIZE_LIMIT_MB_TABLE.size() - 1;
    }

    @Bindable
    public int getMaxSizeLimitMb() {
        return maxSingleSizeLimitMb;
    }

    @NonNull
    @Override
    public String toString() {
        return "ExportConfig{" +
                "start=" +
                (startDate != null ? startDate.getTimeInMillis() : -1) +
                ", end=" + (endDate != null ? endDate.getTimeInMillis() : -1) +
                ", maxSingleSizeLimitMb=" + maxSingleSizeLimitMb +
                ", Media=" + isMediaEnabled() +
                ", Docs=" + isDocsEnabled() +
                ", Audio=" + isAudioEnabled() +
                ", Voice=" + isVoiceEnabled() +
                '}';
    }

    @Bindable
    public Calendar getStartDate() {
        return startDate;
    }

    public boolean isAudioEnabled() {
        return hasFlag(FLAG_AUDIO);
    }

    public boolean isDocsEnabled() {
        return hasFlag(FLAG_DOCS);
    }
}
