/*
 * RecyclerView adapter showing status choices as an emoji or sticker with a caption, inside a ring
 * whose colors mark selection. Selection has two sources, the adapter's selectedPosition and each
 * entity's isSelected flag, and a row is highlighted when either holds. Clicks go to a single
 * OnItemClickListener with the row's position and entity. clearSelection and takeSelectedPosition
 * reset or consume those two sources.
 */
package com.im.user.setting;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.common.widget.CircleView;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    private List<StatusEntity> statuses;
    private OnItemClickListener itemClickListener;
    /**
     * -1 means no position has been chosen through setSelectedPosition.
     */
    private int selectedPosition =-1;

    private void notifyItemClicked(int position,StatusEntity entity,View view){
        if (null!=itemClickListener){
            itemClickListener.onItemClick(position,entity);
        }
    }
    /**
     * Resets the position first, even when the list is null or empty, in which case nothing is
     * redrawn. A full refresh happens only if a valid position was cleared or a flag was reset.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        int previous = selectedPosition;
        selectedPosition = -1;
        if (statuses == null || statuses.isEmpty()) return;
        boolean changed = false;
        if (previous >= 0 && previous < statuses.size()) {
            changed = true;
        }
        // 额外清理：遍历列表，确保所有 isSelected 都被清为 false（防止数据不一致）
        for (StatusEntity e : statuses) {
            if (e.isSelected) {
                e.isSelected = false;
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return statuses==null?0:statuses.size();
    }

    /**
     * Returns selectedPosition when set; otherwise finds the first entity flagged selected, clears
     * that flag and returns its index, without redrawing. For example, position -1 with index 2
     * flagged returns 2, and a second call then returns -1 unless a later entity is also flagged.
     */
    public int takeSelectedPosition(){
        if(selectedPosition==-1&&statuses!=null){
            for(int i=0;i<statuses.size();i++){
                StatusEntity statusEntity = statuses.get(i);
                if(statusEntity.isSelected){
                    statusEntity.isSelected=false;
                   return i;
                }
            }
        }
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
        StatusEntity statusEntity = statuses.get(position);
        // Entries marked isMore show a fixed drawable instead of their emoji or sticker.
        if(statusEntity.isMore){
            holder.stickerView.setImageResource(R.drawable.status_more);
        }else {
            statusEntity.showEmojiOrSticker(holder.stickerView,holder.customEmojiView, null);
        }
        holder.nameView.setText(statusEntity.desc);
        if(position==selectedPosition||statusEntity.isSelected) {
            holder.circle.setStrokeColor(
                    ContextCompat.getColor(holder.circle.getContext(), R.color.color_26b36d_20),
                    ContextCompat.getColor(holder.circle.getContext(), R.color.brand));
        }else {
            holder.circle.setStrokeColor(
                    ContextCompat.getColor(holder.circle.getContext(), R.color.white),
                    ContextCompat.getColor(holder.circle.getContext(), R.color.color_909399_15));
        }
        // The listener captures the position at bind time, so it reports that index for this row.
        holder.itemView.setOnClickListener(view -> {
            notifyItemClicked(position,statusEntity,view);
        });
    }

    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status_sample, null);
        return new StatusViewHolder(inflate);
    }

    /**
     * Only stores the position; the caller must trigger a redraw for the ring to change.
     */
    public void setSelectedPosition(int position){
        if(position==selectedPosition){
            return;
        }
        selectedPosition = position;
    }


    /**
     * Keeps the passed list itself and redraws all rows; getItemCount reports 0 for a null list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setStatuses(List<StatusEntity> statuses) {
        this.statuses = statuses;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class StatusViewHolder extends RecyclerView.ViewHolder{
        StickerCustomEmojiView stickerView;
        StickerCustomEmojiView customEmojiView;
        CircleView circle;
        TextView nameView;
        public StatusViewHolder(@NonNull View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.background);
            stickerView = itemView.findViewById(R.id.sticker_emoji);
            customEmojiView = itemView.findViewById(R.id.custom_emoji);
            nameView = itemView.findViewById(com.dorlalor.im.R.id.name);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position,StatusEntity entity);
    }
}
