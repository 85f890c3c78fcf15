/*
 * Shows a horizontal row of avatars for a list of integer ids, loading each as a group head or a
 * user avatar depending on the TYPE given at construction, and passes taps with the row position
 * to an optional click listener.
 */
package com.im.chat.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.widget.imageview.HeadImageView;

import java.util.List;

public class GroupHorizontalSelectAdapter extends RecyclerView.Adapter<GroupHorizontalSelectAdapter.HorizontalViewHolder> {

    private List<Integer> items;
    private Context context;
    private OnItemClickListener listener;
    private TYPE type;

    //如果是USER,传入的是用户id;如果是GROUP,传入的是群id
    public GroupHorizontalSelectAdapter(List<Integer> items, Context context, TYPE type) {
        this.items = items;
        this.context = context;
        this.type = type;
    }

    public void setClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalViewHolder holder, final int position) {
        // The type is fixed for the adapter's life, so all ids are treated as group ids or all as
        // user ids.
        if (this.type == TYPE.GROUP) {
            holder.avatar.loadTeamHeadSimple(items.get(position) + "", true);
        } else {
            holder.avatar.loadAvatarByIdOnly(items.get(position)+"", true);
        }
        // Saved for the click handler, which reports this bound position rather than looking it up
        // at tap time.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class HorizontalViewHolder extends RecyclerView.ViewHolder {
        private HeadImageView avatar;
        private int position;

        public HorizontalViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.hiv);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // With no listener set, taps are ignored.
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public HorizontalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HorizontalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_horizontal_select, parent, false));
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * GROUP selects team head loading; any other value, which here is only USER, loads a user
     * avatar.
     */
    public enum TYPE {
        GROUP,
        USER
    }
}
