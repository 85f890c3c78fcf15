/*
 * Wraps either a friend request (ContactRequest) or a group join request (PendingGroupMember) in
 * one list item. The time and sender user id are copied at construction. isContactRequest decides
 * which typed getter returns the message; the other returns null. Equality and hashing use the
 * user id and kind, plus the group id for join requests, so one user's repeated friend requests
 * compare equal.
 */
package com.im.contact.item;

import androidx.annotation.NonNull;

import com.google.protobuf.GeneratedMessageV3;
import com.im.chat.emot.emoji.EmojiTextHelper;

import im.ContactRequest;
import im.PendingGroupMember;

import java.io.Serializable;
import java.util.Objects;

public class NewRequestItem implements Serializable {

    private final long time;

    private final int userId;

    private final boolean isContactRequest;

    private final GeneratedMessageV3 data;

    public NewRequestItem(ContactRequest request) {
        data = request;
        time = request.getUpdateTime();
        userId = request.getSender().getUserId();
        isContactRequest = true;
    }

    public NewRequestItem(PendingGroupMember member) {
        data = member;
        time = member.getCreateTime();
        userId = member.getUserInfo().getUserId();
        isContactRequest = false;
    }

    public long getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isContactRequest() {
        return isContactRequest;
    }

    public ContactRequest getContactRequest() {
        if (!isContactRequest()) {
            return null;
        }
        return (ContactRequest) data;
    }

    public PendingGroupMember getPendingGroupMember() {
        if (isContactRequest()) {
            return null;
        }
        return (PendingGroupMember) data;
    }

    public GeneratedMessageV3 getData() {
        return data;
    }

    /**
     * getDesc picks the description from whichever message is held and replaces each newline with
     * a space; for example, "hi\nthere" becomes "hi there".
     */
    public String getDesc() {
        return EmojiTextHelper.identity(isContactRequest() ? getContactRequest().getDesc() :
                getPendingGroupMember().getDesc()).replaceAll("\\n", " ");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NewRequestItem that = (NewRequestItem) o;
        // For friend requests this is always true, so only userId and kind decide equality. For
        // join requests both items must hold members with the same group id.
        boolean contactMatch = isContactRequest
                || (getPendingGroupMember() != null && that.getPendingGroupMember() != null
                && getPendingGroupMember().getGroupId() == that.getPendingGroupMember().getGroupId());
        return  userId == that.userId && isContactRequest == that.isContactRequest && contactMatch;
    }

    @Override
    public int hashCode() {
        // The group id is used only for join requests; friend requests use 0, which keeps the hash
        // consistent with equals.
        return Objects.hash(userId, isContactRequest, !isContactRequest ?
                getPendingGroupMember().getGroupId() : 0);
    }

    @NonNull
    @Override
    public String toString() {
        return "NewRequestItem{" +
                "(userId=" + userId + ") request " +
                (isContactRequest ? "add friend" :
                        "join group[" + getPendingGroupMember().getGroupId() + "]") +
                '}';
    }

}
