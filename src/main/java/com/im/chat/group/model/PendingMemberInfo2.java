/*
 * Pairs a PendingGroupMember with a review status. The status is one of three int constants, 0 for
 * waiting, 1 for agreed and 2 for rejected.
 */
package com.im.chat.group.model;

import im.PendingGroupMember;

public class PendingMemberInfo2 {

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_AGREED = 1;
    public static final int STATUS_REJECTED = 2;
    /**
     * A plain int: neither the constructor nor setStatus checks it against the three constants.
     */
    private int status;
    private PendingGroupMember member;


    public PendingMemberInfo2(int status, PendingGroupMember member) {
        this.status = status;
        this.member = member;
    }

    public PendingGroupMember getMember() {
        return member;
    }

    public int getStatus() {
        return status;
    }

    public void setMember(PendingGroupMember member) {
        this.member = member;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
