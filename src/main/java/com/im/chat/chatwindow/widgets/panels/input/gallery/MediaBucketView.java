/*
 * Vertical list of media buckets backed by a MediaListLoader. Each row shows a thumbnail loaded
 * from the item's location and a title with size, and a throttled tap reports the bucket's plain
 * title to an OnBucketClickListener. The data source is registered while the view is attached and
 * unregistered on detach. refresh rebinds every row after the source changes.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.helper.input.ShortDelayInputHelper;
import com.im.common.glide.GlideUtils;

public class MediaBucketView extends RecyclerView {
    private MediaListLoader dataSource;
    private OnBucketClickListener listener;
    private Adapter adapter;

    public MediaBucketView(Context context, MediaListLoader dataSource, OnBucketClickListener listener) {
        super(context);
        this.dataSource = dataSource;
        this.listener = listener;
        this.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The adapter keeps no list of its own; the count and row contents are read from the data
        // source on each call.
        this.adapter = new Adapter<BucketViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull BucketViewHolder holder, int position) {
                MediaBucketView.this.bindViewHolder(holder, position);
            }

            @NonNull
            @Override
            public BucketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_bucket, parent, false);
                return new BucketViewHolder(view);
            }

            @Override
            public int getItemCount() {
                return dataSource.getItemCount();
            }
        };
        this.setAdapter(adapter);
    }

    private void bindViewHolder(BucketViewHolder holder,int position){
        // Shows the broken-picture drawable when the thumbnail fails to load.
        GlideUtils.withAppContext(getContext())
                .load(dataSource.getItemLocation(position))
                .error(R.drawable.icon_picture_broken)
                .into(holder.thumbnail);

        holder.nameView.setText(dataSource.getItemTitleWithSize(position));
        // position is captured at bind time, so refresh must run after the data source changes for
        // taps to report the right bucket. A null listener ignores taps.
        holder.container.setOnClickListener(new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View v) {
                if(listener != null){
                    listener.onBucketClick(dataSource.getItemTitle(position));
                }
            }
        });
    }

    /**
     * Rebinds all rows, since no per-item change information is passed in.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    class BucketViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        ImageView thumbnail;
        TextView nameView;

        public BucketViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item);
            thumbnail = itemView.findViewById(R.id.img);
            nameView = itemView.findViewById(com.dorlalor.im.R.id.name);
        }
    }

    interface OnBucketClickListener{
        void onBucketClick(String bucketName);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister on detach, so the source is registered only while the list is
        // attached.
        this.dataSource.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dataSource.unregister();
    }
}
