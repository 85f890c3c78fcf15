/*
 * Shows a list of blocked group members in a RecyclerView, where each row has an avatar, name,
 * note text and an unblock button inside a swipe layout that shares one SwipeManager. A flag
 * switches the list between two modes. In normal mode, a row tap or the unblock button is passed
 * to the listener with the row position. In edit mode, taps toggle a checkbox instead. Selections
 * are kept both on each item's own flag and in a map keyed by user id, which callers read through
 * getSelectedUsers; setEditMode clears that map and rebinds every row.
 */
package com.im.chat.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.BlockedMemberItem;
import com.im.common.util.ViewUtils;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.BlockedUserViewHolder> {

    private Context context;
    private List<BlockedMemberItem> items;

    private long currentUserId;
    private BlockedUserListener listener;
    private SwipeManager swipeManager;
    private boolean editMode;
    /**
     * Selected items keyed by member user id; toggleSelection adds an item on select and removes
     * it on deselect, so each user appears at most once.
     */
    private Map<Integer, BlockedMemberItem> selectedUsers = new HashMap<>();

    public BlockedUsersAdapter(@NonNull Context context, @NonNull List<BlockedMemberItem> items,
                               @NonNull SwipeManager swipeManager, @NonNull BlockedUserListener listener) {
        this.context = context;
        this.items = items;
        this.swipeManager = swipeManager;
        this.listener = listener;
        // The user id is read once here and later picks the theme color for checked checkboxes.
        this.currentUserId = CurrentUser.getUserId();
    }

    @Override
    public void onBindViewHolder(@NonNull BlockedUserViewHolder holder, final int position) {
        BlockedMemberItem member = items.get(position);
        EmojiTextHelper.setEmojiTextScaled(holder.nameView, member.getDisplayName(), -1, 0.45f);
        EmojiTextHelper.setEmojiTextScaled(holder.blockedByView, member.getNoteName(), -1, 0.45f);
        holder.avatarView.loadAvatarById(member.getMember().getUserId() + "", member.getDisplayName(), true);
        // Hides the divider only under the last row; with 4 items, position 3 gets INVISIBLE,
        // which keeps its space unlike GONE.
        holder.dividerView.setVisibility(position == (items.size() - 1) ? View.INVISIBLE: View.VISIBLE);
        // Edit mode swaps the unblock button for the checkbox; both branches set both views
        // because a recycled holder may still carry the other mode's visibility.
        if(editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if(member.isSelected()) {
                int color = SettingManager.getInstance(currentUserId).getThemeColor();
                ViewUtils.setImageTint(holder.checkBox, color);
                holder.checkBox.setImageResource(R.drawable.im_contact_checkbox_checked_green);
            } else {
                ViewUtils.setImageTint(holder.checkBox, Integer.MAX_VALUE);
                holder.checkBox.setImageResource(R.drawable.common_select_unchecked);
            }
            holder.unblockButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.unblockButton.setVisibility(View.VISIBLE);
        }
        // Stores the bound position so the holder's click listeners can report it; it stays -1
        // until the first bind.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BlockedUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BlockedUserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_blocked_users, parent, false));
    }

    class BlockedUserViewHolder extends RecyclerView.ViewHolder {
        private int position = -1;
        private TextView nameView;
        private TextView blockedByView;
        private HeadImageView avatarView;
        private Button unblockButton;
        private View dividerView;
        private ImageView checkBox;
        private SwipeLayout swipeLayout;

        public BlockedUserViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
            blockedByView = itemView.findViewById(R.id.tv_blocked_by);
            avatarView = itemView.findViewById(R.id.hiv);
            unblockButton = itemView.findViewById(R.id.btn_unblock);
            dividerView = itemView.findViewById(R.id.view_line);
            checkBox = itemView.findViewById(R.id.iv_select);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            // Every row registers with the same SwipeManager, which the click handlers use to
            // close whichever row is currently open.
            swipeLayout.setSwipeManager(swipeManager);

            itemView.findViewById(R.id.vg_content).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // A tap while this row is swiped open only closes the open row and does
                    // nothing else.
                    if (swipeLayout.isOpen()) {
                        swipeManager.closeCurrent();
                    } else {
                        if(editMode) {
                            toggleSelection(BlockedUserViewHolder.this, position);
                        } else {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            unblockButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Closes the open swipe row first, then reports the bound position to the
                    // listener.
                    swipeManager.closeCurrent();
                    listener.onUnblock(position);
                }
            });

            checkBox.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    toggleSelection(BlockedUserViewHolder.this, position);
                }
            });
        }
    }

    private void toggleSelection(BlockedUserViewHolder holder, int position) {
        // Rejects -1 from an unbound holder and any position past the end of the list.
        if(position < 0 || position >= items.size()) return;
        BlockedMemberItem item = items.get(position);
        if(item.isSelected()) {
            selectedUsers.remove(item.getMember().getUserId());
        } else {
            selectedUsers.put(item.getMember().getUserId(), item);
        }
        // The map is updated from the old flag before it is flipped: a selected item is removed,
        // an unselected one is added.
        item.setSelected(!item.isSelected());
        // Rebinding this row redraws the checkbox image and tint from the new flag.
        notifyItemChanged(holder.getAdapterPosition());
    }

    public void setEditMode(boolean editMode) {
        // Entering or leaving edit mode drops the map contents, then notifyDataSetChanged rebinds
        // all rows to show either the checkbox or the button.
        selectedUsers.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public Map<Integer, BlockedMemberItem> getSelectedUsers() {
        // Returns the live map itself, so callers see later toggles and the clear done by
        // setEditMode.
        return selectedUsers;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public interface BlockedUserListener {
        void onUnblock(int adapterPosition);

        void onItemClick(int adapterPosition);
    }
}
