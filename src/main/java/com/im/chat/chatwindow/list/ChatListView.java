package com.im.chat.chatwindow.list;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.controller.message.MessageListView;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.search.chat.ChatSearchManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The message list of a chat page. It sits in a ChatCenterPanel and answers its cells' questions
 * about the page (select mode, reply, hidden info, search) from that panel.
 */
public class ChatListView extends MessageListView {
    private boolean hideInfo;
    private RecyclerView.ItemAnimator receivedAnimator;
    /**
     * Distance of each bound cell's centre from the list's centre, for picking the one cell that
     * autoplays.
     */
    private final Map<MessageItemModel, Integer> centerDistances = new HashMap<>();

    public ChatListView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getTopOffset() {
        return getPaddingTop();
    }

    @Override
    public boolean isPageDownShow() {
        return getListAdapter() != null && getList().checkPageDown();
    }

    @Override
    protected void readAit(int accountId, String dialogId, long msgId) {
        ChatMsgLoader.getInstance(accountId).removeAitMsg(dialogId, msgId, true);
    }

    @Nullable
    public Conversation getConversation() {
        return conversation;
    }

    public boolean isInSelectMode() {
        return getCenterPanel() != null && getCenterPanel().isInSelectMode();
    }

    /**
     * A list outside the main chat page (a preview) shows its cells as selected, without their info
     * and gestures (MsgCell.isInfoVisible); the main chat page's cells take touches.
     */
    public boolean canDrawDecorations() {
        return getMainView() == null;
    }

    public boolean isChatInputEnabled() {
        return getCenterPanel() != null && getCenterPanel().isAnonymousUnset();
    }

    public boolean isShowingInChatCenter() {
        return getCenterPanel() != null && getCenterPanel().isAnonymous();
    }

    @Nullable
    public ChatSearchManager getSearchHelper() {
        return getCenterPanel() == null ? null : getCenterPanel().getSearchHelper();
    }

    public boolean isHideInfo() {
        return hideInfo;
    }

    public void setHideInfo(boolean hideInfo) {
        this.hideInfo = hideInfo;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ChatMessageCell && ((ChatMessageCell) child).getModel() != null) {
                ((ChatMessageCell) child).updateMessageState();
            }
        }
        invalidateAll();
    }

    /**
     * True when the cell spanning top..bottom is visible and its centre is the closest to the
     * list's centre among the cells asked so far.
     */
    public boolean handleGroupTap(@NonNull MessageItemModel model, int top, int bottom) {
        if (bottom <= getTopOffset() || top >= getHeight()) {
            centerDistances.remove(model);
            return false;
        }
        int distance = Math.abs((top + bottom) / 2 - (getTopOffset() + getHeight()) / 2);
        centerDistances.put(model, distance);
        for (Map.Entry<MessageItemModel, Integer> entry : centerDistances.entrySet()) {
            if (entry.getKey() != model && entry.getValue() < distance) {
                return false;
            }
        }
        return true;
    }

    public void onMsgSelected(@NonNull MessageItemModel model) {
        centerDistances.remove(model);
    }

    public void refreshReplyDrawable() {
        invalidateAll();
    }

    /**
     * Received messages fade in; a sending message gets null, so the caller's own animator runs.
     */
    @Nullable
    public RecyclerView.ItemAnimator getEffectAnimator(@NonNull MessageItemModel model) {
        if (model.isSending()) {
            return null;
        }
        if (receivedAnimator == null) {
            receivedAnimator = new DefaultItemAnimator();
        }
        return receivedAnimator;
    }

    /**
     * A running animator is kept until it ends; setItemAnimatorCompulsively replaces it anyway.
     */
    @Override
    public void setItemAnimator(@Nullable RecyclerView.ItemAnimator animator) {
        if (getItemAnimator() != null && getItemAnimator() != animator && getItemAnimator().isRunning()) {
            return;
        }
        super.setItemAnimator(animator);
    }

    public void setItemAnimatorCompulsively(@Nullable RecyclerView.ItemAnimator animator) {
        super.setItemAnimator(animator);
    }
}
