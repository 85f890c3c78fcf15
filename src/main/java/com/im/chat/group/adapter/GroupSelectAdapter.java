/*
 * Shows a list of IMTeamItem rows in a RecyclerView using two row kinds: a text-only row when the
 * item has a non-empty bottom message, and a group row with avatar, name, count text, checkbox and
 * anonymous icon. In select mode a click on a group row flips the item's own selected flag and
 * redraws its checkbox in place. Rows whose group id is in the fixed set stay checked and ignore
 * clicks. The listener set through setOnItemClick can veto a new selection with canSelect, then
 * hears each accepted click and each long click by layout position.
 */
package com.im.chat.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeamItem;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_BOTTOM_MSG = 1;
    /**
     * While true, group rows show the checkbox, clicks toggle selection and long clicks are passed
     * on unconsumed.
     */
    private boolean selectMode;

    private List<IMTeamItem> items;

    private OnItemClickListener itemClickListener;
    /**
     * Read once at construction; only used to fetch the theme color for the checked tint.
     */
    private long currentUserId = CurrentUser.getUserId();
    private Context context;
    private boolean showAnonymousTag;

    /**
     * Used as a set of group ids: only containsKey is checked, and every stored value is true.
     */
    private Map<Integer, Boolean> fixedGroupIds = new HashMap<>();

    public GroupSelectAdapter(Context context, List<IMTeamItem> items, boolean selectMode, boolean showAnonymousTag) {
        this.items = items;
        this.context = context;
        this.selectMode = selectMode;
        this.showAnonymousTag = showAnonymousTag;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty counts null as empty, so items without a bottom message become group
        // rows.
        if (!TextUtils.isEmpty(items.get(position).getBottomMsg())) {
            return TYPE_BOTTOM_MSG;
        } else {
            return TYPE_NORMAL;
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns an empty string for a null item; an out-of-range position still throws from
     * List.get.
     */
    public String getCountText(int position) {
        IMTeamItem item = items.get(position);
        if (item != null) {
            return item.getCountText();
        }
        return "";
    }

    public void setFixedGroupIds(List<Integer> groupIds) {
        // Replaces the whole set, and null just clears it; no rebind is triggered, so call this
        // before rows are bound or refresh the adapter afterwards.
        fixedGroupIds.clear();
        if (groupIds != null) {
            for (Integer id : groupIds) {
                fixedGroupIds.put(id, true);
            }
        }
    }

    /**
     * 设置是否为选择模式
     *
     * @param selected 是否开启选择模式
     */
    public void setSelectMode(boolean selected) {
        // Skips the full rebind when the mode does not change.
        if (selectMode == selected) {
            return;
        }
        this.selectMode = selected;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IMTeamItem item = items.get(position);

        // The holder class follows getItemViewType through onCreateViewHolder, so a bottom-message
        // item always gets a BottomMsgViewHolder.
        if (holder instanceof BottomMsgViewHolder) {
            ((BottomMsgViewHolder) holder).messageText.setText(item.getBottomMsg());
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            viewHolder.avatar.loadTeamHeadSimple(item.getTeam_id(), true);
            EmojiTextHelper.setEmojiTextScaled(viewHolder.nameText, item.getName(), -1, 0.45f);

            String size = getCountText(position);
            viewHolder.countText.setText(size);

            if (selectMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // Fixed groups are drawn checked in grey whatever their selected flag says, with
                // the same tint value used for unchecked rows.
                if (fixedGroupIds.containsKey(item.getGroupId())) {
                    ViewUtils.setImageTint(viewHolder.checkBox, Integer.MAX_VALUE);
                    viewHolder.checkBox.setImageResource(R.drawable.im_contact_checkbox_checked_grey);
                } else {
                    if (item.isSelected()) {
                        ViewUtils.setImageTint(viewHolder.checkBox, SettingManager.getInstance(currentUserId).getThemeColor());
                        viewHolder.checkBox.setImageResource(R.drawable.im_contact_checkbox_checked_green);
                    } else {
                        ViewUtils.setImageTint(viewHolder.checkBox, Integer.MAX_VALUE);
                        viewHolder.checkBox.setImageResource(R.drawable.ic_checkbox_unchecked);
                    }
                }
            } else {
                // Every branch sets visibility, so a holder recycled from select mode does not
                // keep a visible checkbox.
                viewHolder.checkBox.setVisibility(View.GONE);
            }

            //匿名群
            if (showAnonymousTag && item.getImTeam().isAnonymous()) {
                viewHolder.anonymousIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.anonymousIcon.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BOTTOM_MSG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_select_group_bottommsg, parent, false);
            return new BottomMsgViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_team_item, parent, false);
        return new ItemViewHolder(view);
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private HeadImageView avatar;
        private TextView nameText;
        private TextView countText;
        private ImageView checkBox;
        private ImageView anonymousIcon;

        public ItemViewHolder(View rootView) {
            super(rootView);
            avatar = rootView.findViewById(R.id.civ);
            nameText = rootView.findViewById(com.zenlenix.R.id.tv_name);
            countText = rootView.findViewById(R.id.tv_count);
            checkBox = rootView.findViewById(R.id.iv_select);
            anonymousIcon = rootView.findViewById(R.id.iv_type);
            // Clicks are debounced by DebouncedClickListener, so with its default interval a
            // second tap within 300 ms is dropped.
            rootView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    IMTeamItem item = items.get(getLayoutPosition());
                    if (selectMode) {
                        // Order matters: fixed rows return before the listener hears anything, and
                        // canSelect is asked only when turning a row on, so deselecting is never
                        // vetoed. A veto shows a toast and skips onItemClick too.
                        if (fixedGroupIds.containsKey(item.getGroupId())) {
                            return;
                        }
                        if (itemClickListener != null) {
                            if (!item.isSelected() && !itemClickListener.canSelect(getLayoutPosition())) {
                                PopTipUtils.showShortToastRes(R.string.group_add_member_beyond_max);
                                return;
                            }
                        }
                        // The checkbox is redrawn directly instead of notifying the adapter, so
                        // the item's flag and the view must be kept in step here.
                        item.setSelected(!item.isSelected());
                        if (item.isSelected()) {
                            ViewUtils.setImageTint(checkBox, SettingManager.getInstance(currentUserId).getThemeColor());
                            checkBox.setImageResource(R.drawable.im_contact_checkbox_checked_green);
                        } else {
                            ViewUtils.setImageTint(checkBox, Integer.MAX_VALUE);
                            checkBox.setImageResource(R.drawable.ic_checkbox_unchecked);
                        }
                    }
                    // Runs after the toggle, so the listener sees the new selected state; outside
                    // select mode every click lands here.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
            rootView.setOnLongClickListener(this::onItemLongClick);
        }

        private boolean onItemLongClick(View v) {
            if (selectMode) {
                // Returning false leaves the long click unconsumed in select mode; otherwise it is
                // consumed even with no listener set.
                return false;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(getLayoutPosition());
            }
            return true;
        }

    }

    private class BottomMsgViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText;

        public BottomMsgViewHolder(View rootView) {
            super(rootView);

            messageText = rootView.findViewById(R.id.tv_msg);
        }
    }

    public void setOnItemClick(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {

        /**
         * Asked only before selecting a currently unselected, non-fixed row in select mode.
         */
        boolean canSelect(int pos);

        void onItemClick(int pos);

        void onItemLongClick(int pos);

    }

}
