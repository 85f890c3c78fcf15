/*
 * Lists group members with their permission text in a swipeable RecyclerView, where swiping a row
 * reveals a delete button. Clicks and deletes are reported to the OnPrivilegeActionListener by the
 * position the row was last bound to. A shared SwipeManager keeps one row open and closes it
 * before any action is reported.
 */
package com.im.chat.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupMemberPermissionUI;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;

import java.util.List;

/**
 * 群权限适配器
 */
public class GroupPrivilegeAdapter extends RecyclerView.Adapter<GroupPrivilegeAdapter.PrivilegeViewHolder> {

    private List<GroupMemberPermissionUI> members;
    private OnPrivilegeActionListener listener;
    private SwipeManager swipeManager;
    private Context context;

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PrivilegeViewHolder viewHolder, int i) {
        //Do nothing
    }

    @Override
    public void onBindViewHolder(@NonNull PrivilegeViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Content is bound only on a full bind; a payload bind leaves the views as they are and
        // just updates the stored position.
        if (payloads == null || payloads.isEmpty()) {
            GroupMemberPermissionUI model = members.get(position);
            holder.nameView.setText(model.getMemberName());
            holder.permissionView.setText(model.getPermissionStrs());
            // An empty permission string hides the line entirely instead of leaving a blank row.
            if (TextUtils.isEmpty(model.getPermissionStrs())) {
                holder.permissionView.setVisibility(View.GONE);
            } else {
                holder.permissionView.setVisibility(View.VISIBLE);
            }
            // The avatar is loaded by the member's uid as a string, with the member name passed
            // alongside.
            holder.avatarView.loadAvatarById(model.getMemberPermission().getUid() + "", model.getMemberName(), true);
            // The last row hides its divider but keeps its space.
            holder.dividerLine.setVisibility(position == members.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
        // Stored on every bind, including payload binds, because the click handlers report this
        // value rather than asking RecyclerView.
        holder.position = position;
    }

    @NonNull
    @Override
    public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PrivilegeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_member_privileges, parent, false));
    }

    /**
     * The listener is required here, which is why the click handlers call it without a null check.
     */
    public GroupPrivilegeAdapter(@NonNull Context context, @NonNull List<GroupMemberPermissionUI> members, @NonNull SwipeManager swipeManager, @NonNull OnPrivilegeActionListener listener) {
        this.context = context;
        this.members = members;
        this.swipeManager = swipeManager;
        this.listener = listener;
    }

    class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays -1 until the holder is first bound.
         */
        private int position = -1;
        private TextView nameView, permissionView;
        private HeadImageView avatarView;
        private Button deleteButton;
        private View dividerLine;
        private SwipeLayout swipeLayout;

        public PrivilegeViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
            permissionView = itemView.findViewById(R.id.tv_non_permissions);
            avatarView = itemView.findViewById(R.id.hiv);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            dividerLine = itemView.findViewById(R.id.view_line);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);

            swipeLayout.setSwipeManager(swipeManager);

            itemView.findViewById(R.id.vg_content).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // Tapping an open row closes it instead of opening the member.
                    if (swipeLayout.isOpened()) {
                        swipeManager.closeCurrent();
                    } else {
                        listener.onItemClick(position);
                    }
                }
            });
            deleteButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // The swipe closes before the delete is reported, so an open row does not stay
                    // open after its item is gone.
                    swipeManager.closeCurrent();
                    listener.onDelete(position);
                }
            });
        }
    }

    public interface OnPrivilegeActionListener {
        void onItemClick(int position);

        void onDelete(int position);
    }
}
