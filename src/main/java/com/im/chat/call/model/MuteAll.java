/*
 * Holds mute-all state for audio and video plus three themselves_operation flags, read from JSON
 * through Gson. isUpdate tells whether another instance differs from this one in any of the five
 * flags.
 */
package com.im.chat.call.model;

import com.google.gson.annotations.SerializedName;

public class MuteAll {

    private boolean audio;
    private boolean video;

    /**
     * These three fields map snake_case JSON keys; audio and video use their field names as keys.
     */
    @SerializedName("themselves_operation_audio")
    private boolean themselvesOperationAudio;

    @SerializedName("themselves_operation_video")
    private boolean themselvesOperationVideo;

    @SerializedName("themselves_operation")
    private boolean themselvesOperation;

    public boolean isAudio() {
        return audio;
    }

    public boolean isThemselvesOperation() {
        return themselvesOperation;
    }

    public boolean isThemselvesOperationAudio() {
        return themselvesOperationAudio;
    }

    public boolean isThemselvesOperationVideo() {
        return themselvesOperationVideo;
    }

    /**
     * False for null; otherwise true as soon as any of the five flags differs, so an identical
     * copy returns false.
     */
    public boolean isUpdate(MuteAll muteAll) {
        return muteAll != null
                && (themselvesOperation != muteAll.themselvesOperation
                || themselvesOperationAudio != muteAll.themselvesOperationAudio
                || themselvesOperationVideo != muteAll.themselvesOperationVideo
                || audio != muteAll.audio
                || video != muteAll.video);
    }

    public boolean isVideo() {
        return video;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public void setThemselvesOperation(boolean themselvesOperation) {
        this.themselvesOperation = themselvesOperation;
    }

    public void setThemselvesOperationAudio(boolean themselvesOperationAudio) {
        this.themselvesOperationAudio = themselvesOperationAudio;
    }

    public void setThemselvesOperationVideo(boolean themselvesOperationVideo) {
        this.themselvesOperationVideo = themselvesOperationVideo;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
