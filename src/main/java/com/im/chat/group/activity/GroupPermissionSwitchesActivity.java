package com.im.chat.group.activity;

import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.common.activity.BaseUI;
import com.im.common.widget.MNewUISwitchButton;
import com.im.contact.GroupManager;

import java.util.function.IntPredicate;

/**
 * A page of group member permissions (the group's own, or one member's exception): its seven switches
 * (messages, media, stickers, polls, adding members, pinning, group info) edit {@link #permissions}.
 */
public abstract class GroupPermissionSwitchesActivity extends BaseUI {
    protected int permissions;

    private interface Apply {
        int apply(boolean on, int permissions);
    }

    /**
     * The group's member permissions; -1 means they were never loaded, and the switches then start from 0.
     */
    protected static int groupPermissions(long userId, int groupId) {
        IMTeam team = GroupManager.getInstance().getGroupWithOption(userId, groupId, true);
        return team != null && team.getGlobalPermissions() > 0 ? team.getGlobalPermissions() : 0;
    }

    /** Sets each switch from {@link #permissions}; turning one changes its bit there. */
    protected void bindPermissionSwitches() {
        bind(R.id.st_send_message, GroupPermissionUtils::canSendMessage, GroupPermissionUtils::applyMessage);
        bind(R.id.st_send_media, GroupPermissionUtils::canSendMedia, GroupPermissionUtils::applyMedia);
        bind(R.id.st_send_sticker, GroupPermissionUtils::canSendSticker, GroupPermissionUtils::applySticker);
        bind(R.id.st_send_poll, GroupPermissionUtils::canSendPoll, GroupPermissionUtils::applyPoll);
        bind(R.id.st_add_member, GroupPermissionUtils::hasAddPermission, GroupPermissionUtils::applyAdd);
        bind(R.id.st_pin_msg, GroupPermissionUtils::hasPin, GroupPermissionUtils::applyPin);
        bind(R.id.st_change_info, GroupPermissionUtils::hasInfoPermission, GroupPermissionUtils::applyInfo);
    }

    private void bind(int switchId, IntPredicate allowed, Apply apply) {
        MNewUISwitchButton toggle = findViewById(switchId);
        toggle.setChecked(allowed.test(permissions), false);
        toggle.setChangedListener((v, on) -> permissions = apply.apply(on, permissions));
    }
}
