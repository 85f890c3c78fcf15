/*
 * Mutable holder that groups DeviceMessage entries under one uid, device id and iv.
 */
package com.im.chat.signal.core;

import im.DeviceMessage;

import java.util.ArrayList;
import java.util.List;

public class DeviceMessageGroup {
    /**
     * Starts as an empty list, so getDeviceMessages returns null only if setDeviceMessages was
     * given null.
     */
    private List<DeviceMessage> deviceMessages = new ArrayList<>();
    private String uid;
    private Long iv;
    private Long deviceId;

    public DeviceMessageGroup() {

    }

    public List<DeviceMessage> getDeviceMessages() {
        return deviceMessages;
    }

    public String getUid() {
        return uid;
    }

    public Long getIv() {
        return iv;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceMessages(List<DeviceMessage> deviceMessages) {
        this.deviceMessages = deviceMessages;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIv(Long iv) {
        this.iv = iv;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Chains to the no-arg constructor so the message list is initialized first. The primitive ids
     * are boxed here, so getIv and getDeviceId return null only when neither this constructor nor
     * a setter supplied them.
     */
    public DeviceMessageGroup(String uid, long deviceId, long iv) {
        this();
        this.uid = uid;
        this.deviceId = deviceId;
        this.iv = iv;
    }
}
