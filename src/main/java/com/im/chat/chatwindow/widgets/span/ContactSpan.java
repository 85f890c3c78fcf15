/*
 * Clickable span for a contact name that opens the contact's user card on tap and an action dialog
 * on long press, with group permission checks when a group id is present. The constructors chain
 * upward, and each longer form adds one optional field (nickname, then groupId, then displayName)
 * to the shorter one. Tap and long press both ignore a contactId of zero or less. Wherever they
 * need groupId as an int they parse it, using 0 when it is null or not numeric.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.chatwindow.LinkActionDialog;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;

public class ContactSpan extends ClickableSpan implements SpanClickListener {
    private String nickname;
    private String groupId;
    private String displayName;
    private long contactId;
    private boolean directChat;

    protected final int accountId;

    public ContactSpan(int accountId, long contactId, String nickname, String groupId, String displayName) {
        this(accountId, contactId, nickname, groupId);
        this.displayName = displayName;
    }

    public ContactSpan(int accountId, long contactId, String nickname, String groupId) {
        this(accountId, contactId, nickname);
        this.groupId = groupId;
    }

    public ContactSpan(int accountId, long contactId, String nickname) {
        this(accountId, contactId);
        this.nickname = nickname;
    }

    public ContactSpan(int accountId, long contactId) {
        this.accountId = accountId;
        this.contactId = contactId;
        directChat = false;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Double-click guard keyed on the host view's hash code, so rapid repeat taps on the same
        // view are dropped.
        if (NoDoubleClickUtils.isDoubleClickId(widget.hashCode())) {
            return;
        }
        if (contactId > 0) {
            ChatViewUtilities.hideKeyboardIfFocused(widget);
        } else {
            return;
        }
        // Direct chats and spans without a group open the plain user card; only group spans must
        // pass the member-view permission check.
        if (directChat) {
            UsercardNavigator.start(widget.getContext(), contactId, null, null);
        } else if (TextUtils.isEmpty(groupId)) {
            UsercardNavigator.start(widget.getContext(), contactId, null, null);
        } else {
            int groupIdInt = 0;
            try {
                groupIdInt = Integer.parseInt(groupId);
            } catch (NumberFormatException ignored) {
            }

            // For groupId "12" and contactId 5 the check receives 12 and 5, and on success the
            // card opens with "12" and the "group" source; contactId is narrowed to int for this
            // call.
            if (GroupPermissionUtils.checkCanViewMember(accountId, widget.getContext(), groupIdInt, (int) contactId, displayName)) {
                UsercardNavigator.start(widget.getContext(), contactId, groupId, "group");
            }

        }
    }

    @Override
    public boolean onLongClick(@NonNull View widget) {
        if (contactId <= 0) {
            return false;
        }
        // 长按时，通知父View不拦截事件
        if (widget.getParent() != null) {
            widget.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // 处理长按事件
        String name = TextUtils.isEmpty(displayName) ? "" : displayName;
        final View screenView = widget.getRootView();
        ChatViewUtilities.hideKeyboard(screenView);
        int groupIdInt = 0;
        try {
            groupIdInt = Integer.parseInt(groupId);
        } catch (NumberFormatException ignored) {
        }
        // A private-mode member or a private-mode group gets the blank option set; profile options
        // are offered only when neither applies.
        if (GroupPermissionManager.getInstance().isMemberPrivateMode(accountId, groupIdInt, (int) contactId)) {
            LinkActionDialog.createWithGroup(widget.getContext(), name, nickname, groupId, contactId).showBlankOptions();
        } else if (GroupPermissionManager.getInstance().isGroupPrivateMode(accountId, groupIdInt)) {
            LinkActionDialog.createWithGroup(widget.getContext(), name, nickname, groupId, contactId).showBlankOptions();
        } else {
            LinkActionDialog.createWithGroup(widget.getContext(), name, nickname, groupId, contactId).showProfileOptions();
        }
        return true;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Green for direct chat, otherwise the account's theme color; the underline is always
        // removed.
        if (directChat)
            ds.setColor(MyApplication.getInstance4().getResources().getColor(R.color.msg_send_color_green));
        else {
            ds.setColor(SettingManager.getInstance(accountId).getThemeColor());
        }
        ds.setUnderlineText(false);
    }
}
