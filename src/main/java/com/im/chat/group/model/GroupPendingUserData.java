/*
 * Holds one pending group member as a Serializable bean: the protocol PendingGroupMember object
 * together with separately settable uid, name, bio, source, app logic id and second message
 * fields.
 */
package com.im.chat.group.model;

import im.PendingGroupMember;

import java.io.Serializable;

public class GroupPendingUserData implements Serializable {
    private int uid;
    private String bio;
    private String name;
    private String appLogicId;
    private String source;
    private String secondMsg;
    /**
     * There is no constructor, so the strings start null, uid starts at 0 and member starts null.
     * Setting member does not fill in the other fields, and setting them does not change member,
     * so callers keep the two in step.
     */
    private PendingGroupMember member;

    public String getAppLogicId() {
        return appLogicId;
    }

    public String getBio() {
        return bio;
    }

    public PendingGroupMember getMember() {
        return member;
    }

    public String getName() {
        return name;
    }

    public String getSecondMsg() {
        return secondMsg;
    }

    public String getSource() {
        return source;
    }

    public int getUid() {
        return uid;
    }

    public void setAppLogicId(String appLogicId) {
        this.appLogicId = appLogicId;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setMember(PendingGroupMember member) {
        this.member = member;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecondMsg(String secondMsg) {
        this.secondMsg = secondMsg;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
