/*
 * Holds one system push notification report as a plain serializable bean with a getter and setter
 * per field, and toString prints all seven fields: user and device ids, push type, push message
 * id, receipt count, payload and reference string.
 */
package com.im.model.PushData;

import java.io.Serializable;

public class SystemPushBean implements Serializable {

    /**
     * userId : 123
     * deviceId : 456
     * osPushType : 系统推送的消息类型
     * osMsgId : 反馈系统推送送达的消息id
     * sendTimes : 进行反馈的是第几次收到这条消息
     *
     * data :  通知内容
     * _rd : 参考字段
     *
     */

    private long userId;
    private long deviceId;
    private int osPushType;         //  系统推送的消息类型

    public Object getData() {
        return data;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getOsMsgId() {
        return osMsgId;
    }

    public int getOsPushType() {
        return osPushType;
    }

    public int getSendTimes() {
        return sendTimes;
    }

    public long getUserId() {
        return userId;
    }

    public String get_rd() {
        return _rd;
    }

    /**
     * Id of the system push message, used per the header notes when reporting that the push
     * arrived.
     */
    private String osMsgId;

    public void setData(Object data) {
        this.data = data;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setOsMsgId(String osMsgId) {
        this.osMsgId = osMsgId;
    }

    public void setOsPushType(int osPushType) {
        this.osPushType = osPushType;
    }

    public void setSendTimes(int sendTimes) {
        this.sendTimes = sendTimes;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void set_rd(String _rd) {
        this._rd = _rd;
    }

    /**
     * Which receipt of the same message this report covers; it stays 0 if never set.
     */
    private int    sendTimes;
    /**
     * Declared as Object so the notification content can take any shape; toString prints it
     * through its own toString, or as null.
     */
    private Object data;
    private String _rd;


    @Override
    public String toString() {
        return "SystemPushBean{" +
                "osPushType=" + osPushType +
                ", data=" + data +
                ", osMsgId='" + osMsgId + '\'' +
                ", sendTimes=" + sendTimes +
                ", userId=" + userId +
                ", deviceId=" + deviceId +
                ", _rd='" + _rd + '\'' +
                '}';
    }
}
