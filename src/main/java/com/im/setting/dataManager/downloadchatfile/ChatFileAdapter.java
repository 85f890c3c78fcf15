/*
 * RecyclerView adapter that lists chat files, one ChatFileItem per row, each row showing a check
 * circle, a name, a formatted size and the conversation avatar. A row click flips the item's own
 * selected flag and reports the new state and the item's size to the OnItemSelectListener. Partial
 * rebinds with an Integer payload refresh only the check or the size. The list is held by
 * reference, so getItems and setItems share it with the caller.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ChatFileAdapter extends RecyclerView.Adapter<ChatFileAdapter.ChatFileViewHolder> {
    private String tag = ChatFileAdapter.class.getSimpleName();
    /**
     * Empty until setItems; rows are read from it by index, so any edit to it needs a matching
     * notify call from the caller.
     */
    private List<ChatFileItem> items = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;

    private ChatFileAdapter.OnItemSelectListener listener;

    public ChatFileAdapter(Context context, RecyclerView recyclerView, ChatFileAdapter.OnItemSelectListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * True only for a one-to-one conversation whose getReadTime() value equals the current user's
     * id; a null conversation gives false.
     */
    private boolean isCurrentUserChat(Conversation conversation) {
        if (conversation == null) return false;
        return CurrentUser.getUserId() == conversation.getReadTime() && !conversation.isGroupChat();
    }

    /**
     * With 5 items, position 4 hides the divider and positions 0 to 3 show it.
     */
    private void updateDivider(ChatFileViewHolder holder, int position) {
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    public List<ChatFileItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ChatFileViewHolder extends RecyclerView.ViewHolder {
        public CheckCircleView checkView;
        public TextView nameView;
        public TextView sizeView;
        public HeadImageView avatarView;
        public View divider;

        public ChatFileViewHolder(@NonNull View itemView) {
            super(itemView);

            checkView = itemView.findViewById(R.id.iv_select);
            avatarView = itemView.findViewById(R.id.hiv);
            nameView = itemView.findViewById(R.id.btv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            divider = itemView.findViewById(com.dorlalor.im.R.id.divider);
        }
    }

    @Override
    @NonNull
    public ChatFileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.data_settings_chat_file_item, viewGroup, false);
        return new ChatFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChatFileViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind; super routes that to the two-argument
        // onBindViewHolder.
        if (payloads == null || payloads.size() <= 0) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        ChatFileItem item = items.get(position);
        if (item != null) {
            // The first payload must be an Integer: 1 refreshes only the check state, 2 only the
            // size text, and any other value leaves the row as it is.
            if ((int) payloads.get(0) == 1) {
                // 选中或取消选中该item
                holder.checkView.setSelected(item.isSelected());
            } else if ((int) payloads.get(0) == 2) {
                // 更新文件大小
                holder.sizeView.setText(FormatUtils.formatSize(item.getSize()));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ChatFileViewHolder holder, int position) {
        ChatFileItem item = items.get(position);
        if (item != null) {
            holder.checkView.setSelected(item.isSelected());
            String nameStr = item.getName();
            // The path replaces the name only when it is non-empty and the hosting
            // DownloadCFActivity reports that it is searching.
            if (!TextUtils.isEmpty(item.getPath())) {
                if (context instanceof DownloadCFActivity) {
                    DownloadCFActivity dfa = (DownloadCFActivity) context;
                    if (dfa.isSearchingState()) {
                        nameStr = item.getPath();
                    }
                }
            }
            holder.nameView.setText(nameStr);
            holder.sizeView.setText(FormatUtils.formatSize(item.getSize()));
            updateDivider(holder, position);
            bindAvatar(holder, item.getConversation());
            // A new listener is set on each bind and captures this item, so a recycled row always
            // toggles the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                    } else {
                        item.setSelected(true);
                    }
                    holder.checkView.setSelected(item.isSelected());
                    if (listener != null) {
                        // The listener gets the state after the flip; selecting a 2048-byte item
                        // sends (true, 2048), and unselecting it sends (false, 2048).
                        listener.onItemSelected(item.isSelected(), item.getSize());
                    }
                }
            });
        }
    }

    /**
     * Replaces the list without notifying RecyclerView, so call notifyDataSetChanged or a similar
     * method afterwards.
     */
    public void setItems(List<ChatFileItem> items) {
        this.items = items;
    }

    /**
     * A null conversation leaves the avatar view untouched. Group and one-to-one chats load by the
     * conversation's getReadTime() value, turned into a decimal string.
     */
    protected void bindAvatar(final ChatFileViewHolder holder, Conversation c) {
        if (c == null) return;
        if (isCurrentUserChat(c)) {
            holder.avatarView.setImageResourceRestData(R.drawable.im_contact_self);
        } else {
            LogUtils.debug(tag, "  updateHeader:" + c.getDisplayName());
            if (c.isGroupChat()) {
                holder.avatarView.loadGroupHeadByGroupID("" + c.getReadTime(), c.getDisplayName(), false);
            } else {
                holder.avatarView.loadAvatarByIdOnly("" + c.getReadTime(), false);
            }
        }
    }

    /**
     * Called from a row click after the item's flag has already changed.
     */
    interface OnItemSelectListener {
        void onItemSelected(boolean isSelected, long size);
    }
}
