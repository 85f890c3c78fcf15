package com.im.chat.recent.mute;

/**
 * One mute change of a dialog waiting to go to the server: muted or not, when (server time) and
 * for how long (0 is for ever).
 */
public class MuteInfo {
    private final String dialogId;
    private final boolean muted;
    private final long startTime;
    private final long endTime;

    public MuteInfo(String dialogId, boolean muted, long startTime, long endTime) {
        this.dialogId = dialogId;
        this.muted = muted;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getDialogId() {
        return dialogId;
    }

    public boolean isMuted() {
        return muted;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
