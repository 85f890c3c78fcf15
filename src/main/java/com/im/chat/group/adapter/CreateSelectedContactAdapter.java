/*
 * Lists the contacts and groups chosen while creating a group chat, one row each with avatar, name
 * and a status line. Each row also has a delete button that reports the row's position to an
 * optional remove listener. Rows come from SelectedContactItem, which is built either from a
 * ContactBean or from an IMTeam. The selectable flag set by the team constructor is what makes
 * binding load a group head instead of a contact avatar. The status line shows last-seen text when
 * the item has a last-seen record, in the theme color when online, and otherwise shows the plain
 * subtitle.
 */
package com.im.chat.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.model.ContactBean;
import com.im.contact.LastSeenManager;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;

import im.UserLastSeen;

import java.util.List;

/**
 * 创建群聊界面的适配器，给Recyclerview做adapter用
 */
public class CreateSelectedContactAdapter extends RecyclerView.Adapter<CreateSelectedContactAdapter.SelectedContactViewHolder> {

    private static final String TAG = "c";

    private List<SelectedContactItem> items;
    private Context context;
    private OnRemoveListener removeListener;
    private final long currentUserId;

    public CreateSelectedContactAdapter(Context context, List<SelectedContactItem> items) {
        // Read once; the theme color for the online status is looked up with this user id.
        currentUserId = CurrentUser.getUserId();
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedContactViewHolder holder, int position) {
        SelectedContactItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // Items built from a contact leave selectable false and load a contact avatar; team items
        // set it true and load a group head from the id.
        if (!item.isSelectable()) {
            holder.avatarView.loadBuddyAvatar(item.getUserId(), item.getName(), true);
        } else {
            holder.avatarView.loadGroupHeadByGroupID(item.getUserId() + "", item.getName(), true);
        }
        // Without a last-seen record, as for team and bot items, the subtitle is shown in the
        // prompt color.
        if (item.getLastSeen() == null) {
            holder.statusView.setText(item.getSubtitle());
            holder.statusView.setTextColor(context.getResources().getColor(R.color.prompt_text));
        } else {
            String lastSeenText = LastSeenTimeUtils.getLastSeenText(item.getLastSeen().getLastSeenTimestamp(), item.getLastSeen().getType());
            holder.statusView.setText(lastSeenText);
            // Only ONLINE gets the theme color; every other last-seen type uses the prompt color,
            // which is set each time so a recycled row loses an earlier color.
            if (item.getLastSeen().getType() == UserLastSeen.Type.ONLINE) {
                holder.statusView.setTextColor(SettingManager.getInstance(currentUserId).getThemeColor());
            } else {
                holder.statusView.setTextColor(context.getResources().getColor(R.color.prompt_text));
            }
        }

        holder.position = position;
        // The last row hides its bottom line; with 3 items, position 2 is INVISIBLE.
        holder.bottomLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @NonNull
    @Override
    public SelectedContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectedContactViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_group_create_selected_contact, parent, false));
    }

    class SelectedContactViewHolder extends RecyclerView.ViewHolder {
        public HeadImageView avatarView;
        public TextView nameView;
        public TextView statusView;
        public View bottomLine;
        public ImageView deleteButton;
        public ViewGroup contentView;
        /**
         * Position from the last bind, passed to onRemove when the delete button is tapped.
         */
        public int position;

        public SelectedContactViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.civ);
            nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
            bottomLine = itemView.findViewById(R.id.view_bottom_line);
            deleteButton = itemView.findViewById(com.dorlalor.im.R.id.iv_delete);
            contentView = itemView.findViewById(R.id.vg_content);
            deleteButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // The remove listener is optional; with none set the tap does nothing.
                    if (removeListener != null) {
                        removeListener.onRemove(position);
                    }
                }
            });

        }
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row data for one chosen contact or group; userId holds either the contact id or the numeric
     * group id.
     */
    public static class SelectedContactItem {

        private int userId;
        private boolean selectable;
        private String name;
        private String subtitle;
        private UserLastSeen lastSeen;

        public SelectedContactItem(int userId, boolean selectable, String name, String subtitle, @Nullable UserLastSeen lastSeen) {
            this.userId = userId;
            this.selectable = selectable;
            this.name = name;
            this.subtitle = subtitle;
            this.lastSeen = lastSeen;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getUserId() {
            return userId;
        }

        public UserLastSeen getLastSeen() {
            return lastSeen;
        }

        public String getName() {
            return name;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public SelectedContactItem(@NonNull ContactBean bean) {
            // The long contact id is cast to int to fit the userId field.
            this.userId = (int) bean.getContactIdL();
            this.name = bean.getDisplayName();
            // 用户类型 1 为机器人账号
            if (bean.getUserType() == 1) {
                // Bot accounts get a fixed subtitle and no last-seen record, so the row shows that
                // text.
                this.subtitle = MyApplication.getInstance4().getString(R.string.bot_account);
            } else {
                UserLastSeen lastSeen = LastSeenManager.getInstance(CurrentUser.getUserId()).getOrEmpty(userId);
                // A null record is only logged; the item still gets a null lastSeen and binds
                // through the subtitle branch.
                if (lastSeen == null) {
                    LogUtils.error(TAG, "Data contactBean: error lastSeen == null, id: " + userId);
                }
                this.lastSeen = lastSeen;
            }
        }

        public SelectedContactItem(@NonNull IMTeam team) {
            this.userId = Integer.valueOf(team.getId());
            this.selectable = true;
            this.name = team.getName();
            // The subtitle is the count followed by the plural text chosen for that count; a team
            // of 5 gives "5" joined directly to the quantity string for 5, with no separator added
            // here.
            this.subtitle = team.getMemberCount() + MyApplication.getInstance4().getResources().getQuantityString(R.plurals.group_num_member, team.getMemberCount());
        }
    }

    public interface OnRemoveListener {
        void onRemove(int position);
    }
}
