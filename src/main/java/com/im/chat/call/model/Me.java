package com.im.chat.call.model;

/**
 * The local user's state in a call: whether the microphone and camera may send, and whether a
 * camera operation is under way.
 */
public class Me {
    private boolean canSendMic;
    private boolean canSendCam;
    private boolean camInProgress;

    public boolean isCanSendMic() {
        return canSendMic;
    }

    public void setCanSendMic(boolean canSendMic) {
        this.canSendMic = canSendMic;
    }

    public boolean isCanSendCam() {
        return canSendCam;
    }

    public void setCanSendCam(boolean canSendCam) {
        this.canSendCam = canSendCam;
    }

    public boolean isCamInProgress() {
        return camInProgress;
    }

    public void setCamInProgress(boolean camInProgress) {
        this.camInProgress = camInProgress;
    }

    @Override
    public String toString() {
        return "Me{canSendMic=" + canSendMic + ", canSendCam=" + canSendCam + ", camInProgress=" + camInProgress + '}';
    }
}
