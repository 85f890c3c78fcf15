/*
 * Wraps one blocked group member for a selectable list and fixes its display name once, when it is
 * built. The constructor looks up the member in the in-memory contacts of the account given by
 * `uid`. `selected` and `noteName` are set only through their setters.
 */
package com.im.chat.group.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;

import im.BlockedGroupMember;

public class BlockedMemberItem {

    private String noteName;

    private BlockedGroupMember member;
    private String displayName;

    public boolean isSelected() {
        return selected;
    }

    private boolean selected;

    public BlockedMemberItem(long uid, @NonNull BlockedGroupMember member) {
        this.member = member;

        // A non-empty contact remark wins over the member's nickname. A member who is not in
        // memory, or has an empty remark, shows `getUserNick()` instead. The name is not
        // recomputed if the contact changes later.
        ContactBean contact = ContactManager.getInstance(uid).getContactInMemory(member.getUserId());
        if (contact != null && !TextUtils.isEmpty(contact.getRemark())) {
            displayName = contact.getRemark();
        } else {
            displayName = member.getUserNick();
        }
    }

    public String getNoteName() {
        return noteName;
    }

    public BlockedGroupMember getMember() {
        return member;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public void setMember(BlockedGroupMember member) {
        this.member = member;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
