/*
 * RecyclerView adapter for playback speed options, each a label and a speed value, that marks the
 * row whose speed equals selectedSpeed. A click reports the row to the listener first, then makes
 * it the selection and rebinds every row. setSelectedSpeed changes the mark from outside and
 * rebinds only when the value differs. A listener must be set before any row is clicked.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

import java.util.List;

public class SpeedChooseAdapter extends RecyclerView.Adapter<SpeedChooseAdapter.SpeedViewHolder> {

    private final List<SpeedItem> items;
    private OnSpeedClickListener listener;
    /**
     * Starts at 0f, so no row is marked until a selection is made, unless an item has speed 0.
     */
    private float selectedSpeed;

    public SpeedChooseAdapter(List<SpeedItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedViewHolder holder, int position) {
        SpeedItem item = items.get(position);
        TextView view = holder.itemView.findViewById(R.id.speed_text);
        view.setText(item.getLabel());
        // Exact float comparison: a speed set from elsewhere must be the same float value stored
        // in the item, for example 1.5f, to mark that row.
        holder.itemView.findViewById(R.id.speed_select).setVisibility(
                selectedSpeed == items.get(position).getSpeed() ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public SpeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_speed_choose_item, parent, false);
        SpeedViewHolder holder = new SpeedViewHolder(itemView);
        // Set once per created holder; the position is read at click time, so it stays correct
        // after recycling.
        itemView.setOnClickListener(v -> onItemClick(holder, v));
        return holder;
    }

    private void onItemClick(SpeedViewHolder holder, View v) {
        int position = holder.getBindingAdapterPosition();
        listener.onItemClick(items.get(position), position);
        selectedSpeed = items.get(position).getSpeed();
        // A full rebind, so the previously marked row also hides its mark.
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedSpeed(float selectedSpeed) {
        if (this.selectedSpeed != selectedSpeed) {
            this.selectedSpeed = selectedSpeed;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnSpeedClickListener listener) {
        this.listener = listener;
    }

    static class SpeedViewHolder extends RecyclerView.ViewHolder {

        public SpeedViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class SpeedItem {

        private final String label;
        private final float speed;

        public SpeedItem(String label, float speed) {
            this.label = label;
            this.speed = speed;
        }

        public float getSpeed() {
            return speed;
        }

        public String getLabel() {
            return label;
        }
    }

    public interface OnSpeedClickListener {

        /**
         * 条目点击事件
         * @param item 条目
         * @param pos 位置
         */
        void onItemClick(SpeedItem item, int pos);
    }
}
