/*
 * A view holder for one chat row that sits inside a BothSideSwipeLayout, whose left and right
 * option menus are driven by ConversationOptionMenuHolder. initView finds the views and arms a
 * touch listener on the unread badge that starts a bubble drag carrying the row's dialog id.
 * bindData pushes the item into the swipe layout and the menus, then redraws the name, avatar,
 * message parts and check mark, and finally hands the holder to the ConversationCallback. The
 * setters only store state that is read later: chatTag at the next bind, editMode at the next
 * updateHeadState and the bomb selector at the next touch on the badge.
 */
package com.im.chat.recent.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.R;
import com.im.chat.recent.ConversationCallback;
import com.im.chat.recent.ConversationItem;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.bubble.DragBubbleHelper;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.widget.BothSideSwipeLayout;
import com.im.common.widget.imageview.HeadImageView;
import com.zenlenix.database.Conversation;

/**
 * One row of the chat list: avatar, name, preview (or draft), time, unread and @ marks, mute (see
 * ConversationManager.bindTopDrawables) and pin state. Dragging the unread badge away marks the chat read (see ConversationAdapter).
 */
public class ConversationHolder extends BaseViewHolder2<MultiItem<ConversationItem>> {
    private final ConversationCallback callback;
    private BothSideSwipeLayout swipeLayout;
    private ConversationOptionMenuHolder optionMenuHolder;
    private HeadImageView headView;
    private ImageView selectView;
    private TextView nameView;
    private TextView messageView;
    private TextView timeView;
    private TextView unreadView;
    private TextView aitView;
    private DragBubbleHelper.ValueCallback2<String> bombSelector;
    private String chatTag;
    private String pendingTargetId;
    private boolean editMode;

    public ConversationHolder(View view, ConversationCallback callback, BothSideSwipeLayout.SwipeHelper swipeHelper) {
        super(view, false, false);
        this.callback = callback;
        // swipeLayout is used here right after super, so the constructor relies on initView having
        // already run during the super call.
        swipeLayout.setSwipeHelper(swipeHelper);
        // The content fills the row and takes its touches: both the tap and the long press go there.
        View content = view.findViewById(R.id.content_layout);
        attachClickListener(content);
        attachLongClickListener(content);
    }

    @Override
    public void initView(View view) {
        swipeLayout = (BothSideSwipeLayout) view;
        optionMenuHolder = new ConversationOptionMenuHolder(view.findViewById(R.id.left_menu), view.findViewById(R.id.right_menu), swipeLayout);
        headView = view.findViewById(R.id.img_head);
        selectView = view.findViewById(R.id.select_iv);
        nameView = view.findViewById(R.id.tv_nickname);
        messageView = view.findViewById(R.id.tv_message);
        timeView = view.findViewById(R.id.tv_date_time);
        unreadView = view.findViewById(R.id.unread_number_tip);
        aitView = view.findViewById(R.id.ait_tv);
        // The listener returns true on every touch while a selector and an item are present, which
        // claims the touch so the row under the badge gets none. Without either one it returns
        // false, and the row handles the touch as usual.
        unreadView.setOnTouchListener((v, event) -> {
            // The dragged row's dialog id travels with the callback (see ConversationAdapter).
            if (bombSelector == null || getItem() == null) {
                return false;
            }
            // The id is written into the selector just before each drag, so a selector shared
            // between rows reports the row that is being dragged now.
            bombSelector.setValue(getItem().getDialogId());
            DragBubbleHelper.startDrag(v, 0, bombSelector);
            return true;
        });
    }

    @Override
    public void bindData(int position, MultiItem<ConversationItem> item) {
        ConversationItem conversationItem = item.getData();
        swipeLayout.setItemData(conversationItem);
        // The menus read chatTag as it stands at this moment, so setChatTag has to be called
        // before bindData for them to see it.
        optionMenuHolder.bind(chatTag, conversationItem);
        updateNameAndHead();
        updateHead();
        // The check mark's visibility follows editMode as last set, so setEditMode has to come
        // before the bind for the mark to show or hide correctly.
        updateHeadState(conversationItem.isVisible());
        if (callback != null) {
            // The callback runs last, so it sees a row that is already fully drawn.
            callback.onViewHolderBind(this);
        }
    }

    public ConversationItem getItem() {
        // Returns null before the first bind; the update methods below return early in that case.
        return data == null ? null : data.getData();
    }

    public MultiItem<ConversationItem> getItemWrapper() {
        return data;
    }

    public BothSideSwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void setBombSelector(DragBubbleHelper.ValueCallback2<String> bombSelector) {
        this.bombSelector = bombSelector;
    }

    public void setChatTag(String chatTag) {
        this.chatTag = chatTag;
    }

    public void setPendingTargetId(String pendingTargetId) {
        this.pendingTargetId = pendingTargetId;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** In edit mode the check mark tells whether the row is selected. */
    public void updateHeadState(boolean selected) {
        selectView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        selectView.setSelected(selected);
    }

    public void updateNameAndHead() {
        ConversationItem item = getItem();
        if (item == null) {
            return;
        }
        Conversation conversation = item.getConversation();
        nameView.setText(ConversationManager.getDisplayName(conversation));
        ConversationManager.bindTopDrawables(conversation, nameView);
        ConversationManager.loadAvatar(headView, conversation, true, false);
    }

    /** Preview, time, unread and @ marks, mute: the parts of the row that change with messages. */
    public void updateHead() {
        ConversationItem item = getItem();
        if (item == null) {
            return;
        }
        String draft = item.getDraft();
        // A non-empty draft replaces the last-message preview and is shown through the
        // recent_draft format.
        if (!TextUtils.isEmpty(draft)) {
            messageView.setText(itemView.getContext().getString(R.string.recent_draft, draft));
        } else {
            messageView.setText(item.getDisplayName(true));
        }
        // The later of the two times is shown. For example, a message at 1000 and a draft at 1500
        // shows 1500; if both are 0 or less, the time is left blank.
        long time = Math.max(item.getLastMsgTime(), item.getDraftTime());
        timeView.setText(time > 0 ? ConversationManager.formatTime(time) : "");
        int unread = item.getUnreadCount();
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 show as "99+": 150 shows "99+", while 99 shows "99".
        unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // The badge's selected state carries isNotifyOff, so its drawable can style chats with
        // notifications off differently.
        unreadView.setSelected(item.isNotifyOff());
        aitView.setVisibility(item.getMentionCount() > 0 ? View.VISIBLE : View.GONE);
        // The row's activated state carries the pinned flag.
        itemView.setActivated(item.isPinned());
    }
}
