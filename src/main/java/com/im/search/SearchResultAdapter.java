/*
 * Lists message search hits in a load-more list. Each row shows the sender's avatar, a sender name
 * fetched asynchronously, message text fitted to the measured width, and a formatted time. Row
 * clicks go to an external itemClickListener when one is set; otherwise they open the chat at the
 * search results or at the message itself.
 */
package com.im.search;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.MessageForwardHelper;
import com.im.chat.recent.ConversationManager;
import com.im.common.activity.BaseUI;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.LoadMoreAdapter;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.search.chat.SearchResultItem;
import com.lorrotor.ui.fits.FitsMode;

public class SearchResultAdapter extends LoadMoreAdapter<SearchResultItem> {

    public SearchResultAdapter(int layoutId) {
        super(layoutId);
    }


    @Override
    public BaseViewHolder2 createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchResultViewHolder(createView(R.layout.search_item_layout, parent));
    }

    public class SearchResultViewHolder extends BaseViewHolder2<SearchResultItem> {
        HeadImageView avatarView;
        TextView nameView;
        TextView messageView;
        View divider;
        TextView timeView;
        int messageWidth = 0;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position, SearchResultItem item) {
            // The message width is measured once per holder and cached; 0 means it has not been
            // measured yet.
            if (this.messageWidth == 0) {
                this.messageWidth = SearchResultAdapter.this.measureTextWidth(itemView, R.id.message_tv);
            }

            // The divider is hidden on the first row only, so no line sits above the list.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            bindAvatar(item);

            // updateName writes the fetched name only while the holder is still bound to this item.
            ConversationManager.fetchSessionName(CurrentUser.getUserId(), item.getConversation(),
                    item.getSenderId(), name -> updateName(item, name));

            // buildText receives the paint and the width so the text can be fitted to the line the
            // view will draw.
            messageView.setText(item.buildText(messageView.getPaint(), messageWidth));
            timeView.setText(ConversationManager.formatTime(item.getTimestamp()));
            avatarView.setOnClickListener(this);
        }

        /**
         * The name may arrive after the holder has been recycled for another item. The identity
         * check drops such stale results, and an empty name falls back to the item's own display
         * name.
         */
        private void updateName(SearchResultItem item, String name) {
            if (item == getItemData()) {
                if (TextUtils.isEmpty(name)) {
                    nameView.setText(item.getShowName());
                } else {
                    nameView.setText(name);
                }
            }
        }

        private void bindAvatar(SearchResultItem item) {
            // The user's own messages load the owner avatar; other senders load by their id text.
            if (CurrentUser.getUserId() == item.getSenderUid()) {
                avatarView.reloadOwnerAvatar(true);
            } else {
                avatarView.loadAvatarById(item.getSenderIdText(), "", false);
            }
        }

        @Override
        public void dispatchClick(View view, SearchResultItem item) {
            // An external listener takes over all clicks. Without one, only a tap on the whole
            // row, not the avatar, opens a chat, and only when the context is a BaseUI, whose
            // class is passed along. With search data the chat opens at the current search;
            // otherwise it opens at the message.
            if (itemClickListener != null) {
                itemClickListener.accept(getAdapterPosition(), view, item);
                return;
            }
            if (view != avatarView && view == itemView) {
                if (view.getContext() instanceof BaseUI) {
                    if (item.getSearchData() != null) {
                        MessageForwardHelper.startChatBySearchCurrent(getContext4(), FitsMode.NORMAL, item.getSearchKeyword(), item.getSearchData());
                    } else {
                        MessageForwardHelper.startChatForMessage(getContext4(), CurrentUser.getUserId(), ((BaseUI) getContext4()).getClass(), false, FitsMode.NORMAL, item.getMessage());
                    }

                }
            }
        }

        /**
         * Sets the name directly and rebinds the avatar from the holder's current item, so the
         * holder must already be bound.
         */
        public void setName(String name) {
            this.nameView.setText(name);
            bindAvatar(getItemData());
        }

        @Override
        public void initView(View itemView) {
            avatarView = itemView.findViewById(R.id.img_head);
            nameView = itemView.findViewById(R.id.name_tv);
            messageView = itemView.findViewById(R.id.message_tv);
            divider = itemView.findViewById(R.id.line_v);
            timeView = itemView.findViewById(R.id.time_tv);
        }
    }


}
