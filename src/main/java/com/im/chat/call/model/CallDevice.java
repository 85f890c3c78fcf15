/*
 * Mutable bean for one media producer or device in a call. It holds ids, RTP parameters as a
 * string, a type, app data, a host flag, send permissions for mic and camera, and a label. The
 * label alone marks a device as a screen share or a whiteboard, and toString prints every field.
 */
package com.im.chat.call.model;

import android.text.TextUtils;

public class CallDevice {

    private String id;
    private String producerId;
    private String rtpParameters;
    private String type;
    private String appData;
    private boolean isHost;
    private DeviceInfo deviceInfo;
    private boolean canSendMic;
    private boolean canSendCam;
    private String label;

    public String getAppData() {
        return appData;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getProducerId() {
        return producerId;
    }

    public String getRtpParameters() {
        return rtpParameters;
    }

    public String getType() {
        return type;
    }

    public boolean isCanSendCam() {
        return canSendCam;
    }

    public boolean isCanSendMic() {
        return canSendMic;
    }

    public boolean isHost() {
        return isHost;
    }

    /**
     * TextUtils.equals treats null as equal only to null, so a null label gives false; the match
     * is exact and case-sensitive, so "Screen" does not count.
     */
    public boolean isScreen() {
        return TextUtils.equals(label, "screen");
    }

    /**
     * Expects the exact mixed-case label "whiteBoard"; "whiteboard" returns false.
     */
    public boolean isWhiteBoard() {
        return TextUtils.equals(label, "whiteBoard");
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public void setCanSendCam(boolean canSendCam) {
        this.canSendCam = canSendCam;
    }

    public void setCanSendMic(boolean canSendMic) {
        this.canSendMic = canSendMic;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setProducerId(String producerId) {
        this.producerId = producerId;
    }

    public void setRtpParameters(String rtpParameters) {
        this.rtpParameters = rtpParameters;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // deviceInfo is printed through its own toString, and null fields appear as "null".
        return "CallDevice{" +
                "id='" + id + '\'' +
                ", producerId='" + producerId + '\'' +
                ", rtpParameters='" + rtpParameters + '\'' +
                ", type='" + type + '\'' +
                ", appData='" + appData + '\'' +
                ", isHost=" + isHost +
                ", deviceInfo=" + deviceInfo +
                ", canSendMic=" + canSendMic +
                ", canSendCam=" + canSendCam +
                ", label=" + label +
                '}';
    }
}
