/*
 * Binds StorageItem rows to RecyclerView views inflated from item_local_sdcard, showing a name, a
 * subtitle, an icon and a divider, and reports taps to a listener by position. A storage item
 * shows its used and total space through a format string, and any other item shows its title. The
 * album or music flag then replaces the icon. The item list is kept by reference, so changes made
 * to it show up once the adapter is notified.
 */
package com.im.common.media.file.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

import java.util.ArrayList;
import java.util.List;

public class StorageListAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener;
    private List<StorageItem> items;
    private Bitmap placeholderBitmap;

    public StorageListAdapter(Context context, List<StorageItem> items, OnItemClickListener listener) {
        new ArrayList<>();
        this.context = context;
        this.items = items;
        this.listener = listener;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sdcard);
    }

    @Override
    public int getItemCount() {
        // items must not be null; the constructor stores whatever list is passed.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        StorageViewHolder storageHolder = (StorageViewHolder) holder;
        final StorageItem item = items.get(position);

        // set listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // hide divider
        if (position == items.size() - 1) {
            storageHolder.divider.setVisibility(View.GONE);
        } else {
            storageHolder.divider.setVisibility(View.VISIBLE);
        }

        // set name
        if (item.isStorage()) {
            // The format string receives used space first, then total space.
            storageHolder.nameText.setText(
                    String.format(context.getString(R.string.local_file_storage_desc), item.getUsedSpace(), item.getTotalSpace()));
            storageHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.local_file_storage));
        } else {
            storageHolder.nameText.setText(item.getTitle());
            storageHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.local_file_dir));
        }

        // Checked after the name block, so the album icon, or else the music icon, replaces the
        // storage or folder icon; album wins when both flags are set.
        if (item.isAlbum()) {
            storageHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.local_file_album));
        } else if (item.isMusic()) {
            storageHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.local_file_music));
        }

        // set description
        storageHolder.descText.setText(item.getSubtitle());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_sdcard, parent, false);
        return new StorageViewHolder(itemView);
    }

    /**
     * The id passed is the adapter position of the tapped row.
     */
    interface OnItemClickListener {
        void onItemClick(int id);
    }

    class StorageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView descText;
        public ImageView iconView;
        public View divider;

        public StorageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_sdcard_name);
            descText = itemView.findViewById(R.id.tv_sdcard_desc);
            iconView = itemView.findViewById(R.id.iv_header);
            divider=itemView.findViewById(com.dorlalor.im.R.id.line);
        }

    }
}
