/*
 * An Event that carries the details of one call notification: a type string, the operator, a uid,
 * a share id, room information and a score. It only stores these values through plain getters and
 * setters.
 */
package com.im.chat.call.model;

import com.im.chat.call.viewmodel.Event;

public class CallNotification extends Event {

    private String shareId;
    private String mOperator;
    private String mType;
    private String mUid;
    private RoomInfo mRoomInfo;
    /**
     * Stays -1 until setScore is called.
     */
    private int score = -1;

    public CallNotification() {
    }

    /**
     * Sets only the type; the other fields stay null.
     */
    public CallNotification(String type) {
        mType = type;
    }

    public String getOperator() {
        return mOperator;
    }

    public RoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    public int getScore() {
        return score;
    }

    public String getShareId() {
        return shareId;
    }

    public String getType() {
        return mType;
    }

    public String getUid() {
        return mUid;
    }

    public void setOperator(String operator) {
        mOperator = operator;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        mRoomInfo = roomInfo;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setUid(String uid) {
        mUid = uid;
    }
}
