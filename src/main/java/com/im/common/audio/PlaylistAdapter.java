/*
 * Shows a list of audio items in a RecyclerView and turns row taps into PlayerManager commands.
 * The adapter reads the list it is given directly. Changes the caller makes through that list or
 * through setItems therefore appear only after the caller triggers a notify call. replaceItem is
 * the one path that notifies by itself, for a single row matched by uuid.
 */
package com.im.common.audio;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.widget.MusicPlayView;
import com.im.common.audio.widget.VoiceWaveView;
import com.im.common.util.ViewUtils;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemViewHolder> {
    private List<AudioPlayItem> items;

    public PlaylistAdapter(List<AudioPlayItem> items) {
        this.items = items;
    }

    public AudioPlayItem getItem(int position) {
        // Returns null for a missing list or for a position at or past the end, instead of
        // throwing.
        if (items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int indexOfItem(AudioPlayItem item) {
        if (items != null && item != null) {
            final int size = items.size();
            for (int x = 0; x < size; x++) {
                // Items match by uuid through TextUtils.equals, so two null uuids also match; the
                // first match wins, and -1 means not found.
                if (TextUtils.equals(items.get(x).getUuid(), item.getUuid())) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.play_list_item, parent, false)
        );
    }

    public void replaceItem(AudioPlayItem item) {
        final int index = indexOfItem(item);
        if (index != -1) {
            // Writes into the caller's list and redraws only that row; an item whose uuid is not
            // present is ignored.
            this.items.set(index, item);
            notifyItemChanged(index);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private MusicPlayView coverView;
        private TextView nameView;
        private TextView authorView;
        private View divider;
        private VoiceWaveView waveView;
        /**
         * The item last bound to this holder; click handling reads the list at the current adapter
         * position, not this field.
         */
        private AudioPlayItem item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private final View.OnClickListener clickListener = v -> onItemClick(v);

        private void bindViews() {
            this.coverView = itemView.findViewById(R.id.civ_icon);
            this.nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
            ViewUtils.setFakeBold(this.nameView);
            this.divider = itemView.findViewById(R.id.line_v);
            this.authorView = itemView.findViewById(R.id.tv_author);
            this.waveView = itemView.findViewById(R.id.iv_wave);
            this.itemView.setOnClickListener(clickListener);

        }


        private void onItemClick(View view) {
            // Taps during a layout pass can report NO_POSITION and are ignored.
            final int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                final AudioPlayItem audioPlayerItem = items.get(position);
                // Play status 1 pauses and 2 resumes the shared player; any other status starts
                // this item through playItemWithOptions.
                switch (audioPlayerItem.getPlayStatus()) {
                    // 播放中
                    case 1:
                        PlayerManager.getInstance().pause();
                        break;

                    // 已暂停
                    case 2:
                        PlayerManager.getInstance().resume();
                        break;

                    default:
                        PlayerManager.getInstance().playItemWithOptions(audioPlayerItem);
                        break;
                }
            }
        }

        private void bind(int position) {
            item = items.get(position);
            this.nameView.setText(item.getName());
            this.authorView.setText(item.getSinger());
            this.coverView.setAudio(this.item);
            this.waveView.setAudio(this.item);
            // The first row hides its divider so that no line is drawn above the top item.
            this.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * No notify call happens here; the caller must refresh the list after swapping it.
     */
    public void setItems(List<AudioPlayItem> items) {
        this.items = items;
    }
}
