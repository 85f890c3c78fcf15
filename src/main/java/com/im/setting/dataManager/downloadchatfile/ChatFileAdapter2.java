/*
 * Shows chat file entries in a RecyclerView, each row with an avatar, a name, a formatted size, a
 * divider and a delete button, while the shared row layout's check circle stays hidden. setItems
 * swaps in the backing list, onCreateViewHolder inflates rows and onBindViewHolder fills them,
 * with bindAvatar choosing the avatar source. A tap on a row's delete button removes that entry
 * from the held list and updates the RecyclerView. It then reports the removed item and the
 * remaining count to the listener given at construction.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatFileAdapter2 extends RecyclerView.Adapter<ChatFileAdapter2.ChatFileViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setItems is called; removals mutate whatever list
     * is held here.
     */
    private List<ChatFileItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    interface OnItemDeleteListener {
        /**
         * Receives the removed item, with its selected flag already cleared, and how many items
         * remain after the removal.
         */
        void onRemoved(ChatFileItem item, int remainingCount);
    }

    private OnItemDeleteListener deleteListener;
    private String logTag = ChatFileAdapter2.class.getSimpleName();

    public ChatFileAdapter2(RecyclerView recyclerView, OnItemDeleteListener listener) {
        this.recyclerView = recyclerView;
        this.deleteListener = listener;
    }

    public class ChatFileViewHolder extends RecyclerView.ViewHolder {
        public CheckCircleView checkCircle;
        public ImageView deleteButton;
        public HeadImageView avatar;
        public TextView nameText;
        public TextView sizeText;
        public View divider;
        public ChatFileViewHolder(@NonNull View itemView) {
            super(itemView);
            checkCircle = itemView.findViewById(R.id.iv_select);
            // The row layout carries both a selection circle and a bottom button; this adapter
            // always shows the button as a delete control and never the circle.
            checkCircle.setVisibility(View.GONE);
            deleteButton = itemView.findViewById(R.id.iv_select_btm);
            deleteButton.setVisibility(View.VISIBLE);
            avatar = itemView.findViewById(R.id.hiv);
            nameText = itemView.findViewById(R.id.btv_name);
            sizeText = itemView.findViewById(R.id.tv_size);
            divider = itemView.findViewById(com.dorlalor.im.R.id.divider);
        }
    }
    /**
     * True only for a non-null, non-group conversation whose getReadTime() value equals the
     * current user's id; bindAvatar then shows the fixed self icon instead of loading one.
     */
    private boolean isSelfConversation(Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        return CurrentUser.getUserId() == conversation.getReadTime() && !conversation.isGroupChat();
    }

    private void removeItem(int position, ChatFileItem item, View view) {
        // 移除数据
        items.remove(position);

        // 通知单个item移除
        notifyItemRemoved(position);
        // Rebinds every row after the removed one so each click lambda captures its new position;
        // e.g. removing index 1 of 5 leaves 4 items and rebinds indexes 1 to 3, otherwise the row
        // formerly at index 4 would still call remove(4) on a 4-item list.
        notifyItemRangeChanged(position, items.size() - position);

        // 通知外部更新数据
        if (deleteListener != null) {
            // The selected flag is cleared only when a listener is set.
            item.setSelected(false);
            deleteListener.onRemoved(item, items.size());
        }
    }

    private void setDividerVisibility(ChatFileViewHolder holder, int position){
        if(position == items.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatFileViewHolder holder, final int position ) {
        ChatFileItem item = items.get(position);
        if (item != null) {

            holder.deleteButton.setImageResource(R.drawable.chat_file_delete);
            holder.nameText.setText(item.getName());
            holder.sizeText.setText(FormatUtils.formatSize(item.getSize()));
            setDividerVisibility(holder, position);

            bindAvatar(holder, item.getConversation());

            // The click lambda keeps the bind-time position, which stays right only because
            // removeItem rebinds every row that shifts.
            final ChatFileItem finalItem = item;
            // 添加删除按钮点击事件
            holder.deleteButton.setOnClickListener(view -> {
                removeItem(position, finalItem, view);
            });

        }
    }

    @NonNull
    @Override
    public ChatFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_settings_chat_file_item, parent, false);
        return new ChatFileViewHolder(view);
    }

    /**
     * Replaces the items shown by the adapter.
     * @param items chat file items to show
     */
    public void setItems(List<ChatFileItem> items) {
        // Only swaps the reference and sends no change notification, so the caller must notify the
        // adapter itself; the list is not copied, so delete taps remove entries from the caller's
        // list.
        this.items = items;
    }

    protected void bindAvatar(ChatFileViewHolder holder, Conversation conversation) {
        // A null conversation returns without touching the avatar view.
        if (conversation == null) {
            return;
        }
        if (isSelfConversation(conversation)) {
            holder.avatar.setImageResourceRestData(R.drawable.im_contact_self);
        }else {
            // For other conversations, getReadTime() turned into a string is the id passed to the
            // loaders: groups load by that id plus the display name, single chats by id only.
            LogUtils.debug(logTag,"  updateHeader:" + conversation.getDisplayName());
            if (conversation.isGroupChat()) {
                holder.avatar.loadGroupHeadByGroupID(conversation.getReadTime() +"",conversation.getDisplayName(), false);
            }else{
                holder.avatar.loadAvatarByIdOnly(conversation.getReadTime() +"",  false);
            }
        }
    }
}
