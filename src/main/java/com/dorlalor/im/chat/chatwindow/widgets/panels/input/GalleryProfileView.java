/*
 * RecyclerView grid of media thumbnails fed by a MediaManager callback. setSpanCount installs the
 * grid layout and adapter and must run before data arrives, because both load callbacks notify the
 * adapter. setDelegate creates the callback and immediately asks the delegate to start loading
 * with it. Each cache or load result replaces the whole item list. Tapping a cell hands its
 * MediaEntity to the delegate, and detaching unregisters the callback.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.helper.input.ViewClickListener;
import com.im.common.glide.GlideLoader;
import com.dorlalor.im.common.media.MediaEntity;
import com.dorlalor.im.common.media.MediaManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryProfileView extends RecyclerView {

    public interface ProfileItemDelegate {
        void onItemClick(View view, MediaEntity item);
        void getMediaList(MediaManager.MediaListCallback callback);
    }

    private ItemAdapter adapter;

    /**
     * Shared by the load callbacks and the adapter. It is never null and starts empty, so the grid
     * shows nothing until the first result.
     */
    private List<MediaEntity> items = new ArrayList<>();
    private ProfileItemDelegate delegate;
    private GridLayoutManager layoutManager;
    private MediaManager.MediaListCallback mediaListener;

    public GalleryProfileView(Context context) {
        super(context);
    }

    public GalleryProfileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryProfileView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the grid receives no more results; onAttachedToWindow does not request media
        // again.
        MediaManager.getInstance().removeListener(mediaListener);
    }

    public void setDelegate(ProfileItemDelegate profileDelegate) {
        this.delegate = profileDelegate;
        mediaListener = new MediaManager.MediaListCallback() {
            @Override
            protected boolean onCacheLoaded(List<MediaEntity> mediaEntities) {
                // clear then addAll replaces rather than appends. Any exception is printed and
                // makes this return false instead of true.
                try {
                    items.clear();
                    items.addAll(mediaEntities);
                    adapter.notifyDataSetChanged();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onMediaLoaded(int count, List<MediaEntity> mediaList) {
                try {
                    items.clear();
                    items.addAll(mediaList);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Completion triggers no refresh; the grid keeps whatever the last result delivered.
            @Override
            public void onLoadFinished() {

            }
        };
        // The request runs immediately, so the delegate must be able to answer (for example, know
        // its album name) when this is called.
        this.delegate.getMediaList(mediaListener);
    }

    public void setSpanCount(int count) {
        // Each call builds a fresh layout manager and adapter, so a count such as 4 fixes the
        // column number and any earlier adapter is dropped.
        layoutManager = new GridLayoutManager(getContext(), count);
        this.setLayoutManager(layoutManager);
        adapter = new ItemAdapter();
        this.setAdapter(adapter);
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.
                    item_gallery_profile, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            MediaEntity item = null;
            try {
                // A position outside the list throws inside this try and leaves item null. The
                // holder then returns unbound, still showing its previous image and listener.
                if (items != null) {
                    item = items.get(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (item == null) {
                return;
            }

            String path = item.path;
            GlideLoader.with(getContext()).load(path)
                    .placeholder(R.drawable.im_image_default)
                    .into(holder.imageView);
            // The listener is replaced on every bind, so a recycled cell reports the entity it
            // currently shows. With a null delegate, taps do nothing.
            final MediaEntity clicked = item;
            holder.itemContainer.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (delegate != null) {
                        delegate.onItemClick(v, clicked);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ViewGroup itemContainer;
            ImageView imageView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // Expects the item_gallery_profile layout to contain views with ids item and img.
                itemContainer = itemView.findViewById(R.id.item);
                imageView = itemView.findViewById(R.id.img);
            }
        }
    }
}
