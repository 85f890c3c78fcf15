/*
 * Bundles a list of pending group members, a count and an integer-to-integer map, all set by
 * callers and returned unchanged. The class does not keep `count` in step with the list size.
 */
package com.im.chat.group.model;

import im.PendingGroupMember;

import java.util.List;
import java.util.Map;

public class PendingMemberInfo {
    private List<PendingGroupMember> pendingMembers;
    private Map<Integer, Integer> pendingMap;
    private int count;


    public List<PendingGroupMember> getPendingMembers() {
        return pendingMembers;
    }

    public Map<Integer, Integer> getPendingMap() {
        return pendingMap;
    }

    public int getCount() {
        return count;
    }

    public void setPendingMembers(List<PendingGroupMember> pendingMembers) {
        this.pendingMembers = pendingMembers;
    }

    public void setPendingMap(Map<Integer, Integer> pendingMap) {
        this.pendingMap = pendingMap;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
