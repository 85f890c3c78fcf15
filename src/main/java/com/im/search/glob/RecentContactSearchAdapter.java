package com.im.search.glob;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.chat.recent.unread.UnreadCallbacks;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.util.ViewUtils;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactOrGroupCommBean;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.ui.fits.FitsMode;

import im.UserLastSeen;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists recent contacts and groups with an unread badge and a last-seen line, and a swipe reveals
 * delete. emptyView is hidden once the last item is deleted.
 */
class RecentContactSearchAdapter extends RecyclerView.Adapter<RecentContactSearchAdapter.RecentContactViewHolder> {

    private final List<ContactOrGroupCommBean> items = new ArrayList<>();
    private final View emptyView;
    private final SwipeManager swipeManager;
    private final long currentUserId;

    public RecentContactSearchAdapter(View emptyView) {
        this.swipeManager = new SwipeManager();
        this.emptyView = emptyView;
        this.currentUserId = CurrentUser.getUserId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecentContactViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    /**
     * A partial bind whose first payload is an Integer refreshes only the last-seen line. Any
     * other non-empty payload changes nothing. Exceptions are logged so that one bad entry does
     * not break binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecentContactViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // An empty payload list falls back to a full bind through super.
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.get(0) instanceof Integer) {
            // Payload carries a contact id whose last-seen state changed
            int id = (int) payloads.get(0);
            try {
                if (holder.descView != null) {
                    UserLastSeen cache = LastSeenManager.getInstance(currentUserId).getOrEmpty(id);
                    holder.descView.setSelected(cache.getTypeValue() == 1);
                    holder.descView.setText(LastSeenTimeUtils.getLastSeenText(cache.getLastSeenTimestamp(), cache.getType()));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public RecentContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_recent_contact_search, viewGroup, false);
        return new RecentContactViewHolder(itemView);
    }

    /**
     * Takes the visible range. A negative first position is treated as 0, and the last is bounded
     * by the list size. For example, (-1, 3) with 2 items notifies positions 0 and 1 only. Groups
     * are skipped, and each notification carries the bean id as its payload.
     */
    public void notifyRangeChanged(int firstVisible, int lastVisible) {
        if (items == null) {
            return;
        }
        int first = firstVisible < 0 ? 0 : firstVisible;
        for (int i = first; i <= lastVisible && i < items.size(); i++) {
            ContactOrGroupCommBean bean = items.get(i);
            if (bean == null || bean.isGroup()) {
                continue;
            }
            notifyItemChanged(i, bean.getId());
        }
    }

    /**
     * Copies into the adapter's own list. Null and empty input both clear it, followed by a full
     * rebind.
     */
    public void setItems(List<ContactOrGroupCommBean> data) {
        items.clear();
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * The holder also listens for changes to its bound dialog, to refresh the badge and the title
     * drawables.
     */
    class RecentContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, DialogChangeListeners.TopicCategoryOrderListener, DialogChangeListeners.ArchiveListener, DialogChangeListeners.ScreenShotListener, DialogChangeListeners.TopicUnreadMutedListener, DialogChangeListeners.SecuredListener {

        ContactOrGroupCommBean contact;
        HeadImageView avatar;
        TextView nameView;
        TextView descView;
        TextView unreadView;
        View deleteView, divider;
        Conversation conversation;
        /**
         * Kept in a field so the same reference is used both to subscribe and to unsubscribe.
         */
        UnreadCallbacks.UnreadCountListener conversationListener = this::refreshUnread;

        public RecentContactViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.ll_content).setOnClickListener(this);
            itemView.findViewById(R.id.ll_content).setOnLongClickListener(this);
            avatar = itemView.findViewById(R.id.contacts_item_head);
            nameView = itemView.findViewById(R.id.contacts_item_name);
            descView = itemView.findViewById(R.id.contacts_item_desc);
            divider = itemView.findViewById(com.dorlalor.im.R.id.line);
            unreadView = itemView.findViewById(R.id.unread_count);
            SwipeLayout swipeLayout = itemView.findViewById(com.dorlalor.im.R.id.swipeLayout);
            swipeLayout.setSwipeManager(swipeManager);
            deleteView = itemView.findViewById(com.dorlalor.im.R.id.tv_delete);
            deleteView.setOnClickListener(this::onDeleteClick);
        }

        private void refreshUnread(int unreadCount) {
            updateUnreadBadge();
        }

        /**
         * Removes the entry from its store (group or contact) and closes the open swipe, then
         * drops it from the list. The section is hidden when the list becomes empty.
         */
        private void onDeleteClick(View view) {
            if (items.get(getLayoutPosition()).isGroup()) {
                GroupPermissionManager.getInstance().removeRecentUserGroup(CurrentUser.getUserId(), contact.getId());
            } else {
                ContactManager.getInstance(CurrentUser.getUserId()).clearClickTime(contact.getId());
            }
            swipeManager.closeCurrent();
            swipeManager.clearCurrent();
            items.remove(contact);
            notifyItemRemoved(getLayoutPosition());
            if ((items == null || items.isEmpty()) && emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

        /**
         * Opens only when the view's Context is GlobalSearchActivity; otherwise the tap does
         * nothing.
         */
        private static void openConversation(View view, Conversation conversation) {
            if (conversation != null && view.getContext() instanceof GlobalSearchActivity) {
                GlobalSearchActivity activity = (GlobalSearchActivity) view.getContext();
                KeyboardUtils.hideKeyboard(activity.getInputLayout().getInputEdit());
                RecentConversationKt.openConversation(conversation, activity);
            }
        }

        private static void openMiniChat(View view, Conversation conversation) {
            if (conversation == null) {
                return;
            }
            MiniChatActivity.openChatFromView(CurrentUser.getUserId(), (Activity) view.getContext(), conversation.getNormalizedDialogId(), view, FitsMode.SCALE_MIN, "All", 1);
        }

        /**
         * An unread mention takes priority and shows "@". Otherwise the badge shows when there are
         * unread messages. Counts from 10 up get dp_6 side padding: 9 gets none, 10 gets padding.
         */
        private void updateUnreadBadge() {
            if (conversation == null) {
                unreadView.setVisibility(View.GONE);
                return;
            }
            if (ConversationRouter.getInstance(conversation.getUserId()).hasUnreadMention(conversation)) {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setPadding(0, 0, 0, 0);
                unreadView.setText("@");
                ViewUtils.setBackgroundTint(unreadView, SettingManager.getInstance(conversation.getUserId()).getThemeColor());
            } else {
                ViewUtils.setBackgroundTint(unreadView, conversation.isMutedEffective() ? ApplicationUtil.getColor(R.color.edit_prompt_text) : SettingManager.getInstance(conversation.getUserId()).getThemeColor());
                unreadView.setVisibility(conversation.hasUnreadMessages() ? View.VISIBLE : View.GONE);
                int padding = conversation.getUnreadCount() < 10 ? 0 : ApplicationUtil.getDimensionInt(R.dimen.dp_6);
                unreadView.setPadding(padding, 0, padding, 0);
                unreadView.setText(RecentConversationKt.getUnreadBadgeText(conversation));
            }
        }

        @Override
        public void onCategoryOrderChanged(String dialogId, List<Integer> oldPromotedCategoryIds) {
            updateUnreadBadge();
        }

        @Override
        public void onArchiveChanged(String dialogId, boolean isArchived) {
            ConversationUtils.bindTopDrawables(conversation, nameView);
        }

        @Override
        public void onSecuredChanged(String dialogId, boolean secured) {
            updateUnreadBadge();
        }

        @Override
        public void onTopicUnreadMutedChanged(String parentDialogId, boolean mute) {
            ConversationUtils.bindTopDrawables(conversation, nameView);
            updateUnreadBadge();
        }

        @Override
        public void onClick(View v) {
            if (NoDoubleClickUtils.isDoubleClick()) {
                return;
            }
            // The conversation is loaded through a callback; a null result opens nothing.
            ConversationRouter.getInstance(CurrentUser.getUserId()).loadConversation(contact.getId(), contact.isGroup(), conversation -> openConversation(v, conversation));
        }

        @Override
        public boolean onLongClick(View v) {
            ConversationRouter.getInstance(CurrentUser.getUserId()).loadConversation(contact.getId(), contact.isGroup(), conversation -> openMiniChat(v, conversation));
            // Returns true so the long press is consumed and no click follows.
            return true;
        }

        @Override
        public void onScreenShotEnableChanged(String dialogId, boolean enableScreenShot) {
            ConversationUtils.bindTopDrawables(conversation, nameView);
        }

        /**
         * Holders are reused, so listeners for the previous conversation are removed before new
         * ones are added. Otherwise events from the old dialog would update this row. A null
         * conversation adds no listeners and hides the badge.
         */
        public void bind(ContactOrGroupCommBean contact) {
            this.contact = contact;
            if (conversation != null) {
                UnreadManager.getInstance(currentUserId).unsubscribeUnread(conversation.getNormalizedDialogId(), true, conversationListener);
                ConversationRouter.getInstance(currentUserId).removeDialogListener(conversation.getNormalizedDialogId(), true, this);
            }
            conversation = ConversationRouter.getInstance(currentUserId).findConversationById(this.contact.getId(), this.contact.isGroup());
            if (conversation != null) {
                UnreadManager.getInstance(currentUserId).subscribeUnread(conversation.getNormalizedDialogId(), true, conversationListener);
                ConversationRouter.getInstance(currentUserId).addDialogListener(conversation.getNormalizedDialogId(), true, this);
            }
            nameView.setText(EmojiTextHelper.toSpannable(contact.getName()));
            ConversationUtils.bindTopDrawables(conversation, nameView);
            updateUnreadBadge();
            ConversationUtils.loadAvatarWithName(avatar, contact.getId() + "", "", this.contact.isGroup());
            if (this.contact.isGroup()) {
                descView.setSelected(false);
                descView.setText(contact.getDescribe());
            } else {
                UserLastSeen lastSeen = LastSeenManager.getInstance(currentUserId).getOrEmpty(this.contact.getId());
                descView.setSelected(lastSeen.getTypeValue() == 1);
                descView.setText(LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType()));
            }
            // Hides the divider for the row at position 0.
            if (getLayoutPosition() == 0 && divider.getVisibility() != View.GONE) {
                divider.setVisibility(View.GONE);
            }
        }
    }
}
