/*
 * Shows the device's albums as a two-column grid under a title bar with a back area and a "select
 * album" title. The host supplies an AlbumListener via setDelegate, which hands back a
 * MediaManager.MediaListCallback through getShowData; each load or update replaces the shared
 * mediaList and refreshes the adapter. Tapping an album passes its bucketName to onBucketSelected,
 * and the back area calls finish. When the view leaves the window, that callback is removed from
 * MediaManager.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.baselib.utils.DimenUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.helper.input.ViewClickListener;
import com.im.common.glide.GlideLoader;
import com.dorlalor.im.common.media.MediaEntity;
import com.dorlalor.im.common.media.MediaManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryView extends FrameLayout {

    public interface AlbumListener {

        void finish();

        void getShowData(MediaManager.MediaListCallback listener);

        void onBucketSelected(String bucketName);
    }

    /**
     * The same callback instance given to the delegate is kept here so onDetachedFromWindow can
     * unregister it; null until setDelegate runs with a non-null delegate.
     */
    private MediaManager.MediaListCallback listener;
    private AlbumListener delegate;

    private RecyclerView recyclerView;
    private MediaAdapter adapter;
    /**
     * The adapter's only data source; callbacks refill it in place with clear and addAll, so the
     * list object the adapter reads never changes.
     */
    private List<MediaEntity> mediaList = new ArrayList<>();

    public GalleryView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GalleryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GalleryView(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the callback handed out in setDelegate so MediaManager stops delivering data
        // to this view.
        MediaManager.getInstance().removeListener(listener);
    }

    public void setDelegate(AlbumListener delegate) {
        if (delegate == null) {
            return;
        }
        this.delegate = delegate;
        // The callback is stored in listener within the same expression that passes it to
        // getShowData.
        this.delegate.getShowData(this.listener = new MediaManager.MediaListCallback() {
            @Override
            public void onLoaded(int position, List<MediaEntity> data) {
                // Any exception during the refresh is printed and swallowed; the position argument
                // is not used.
                try {
                    mediaList.clear();
                    mediaList.addAll(data);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected boolean onUpdated(List<MediaEntity> data) {
                // Returns true when the list was replaced and the adapter notified, false if that
                // threw.
                boolean result = true;
                try {
                    mediaList.clear();
                    mediaList.addAll(data);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                return result;
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The title bar is added before the RecyclerView, so the list draws above it; the list's top
     * margin of 49+7dp keeps it below the bar.
     */
    private void initView() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        initTitleBar();
        initRecyclerView();
    }

    private void initRecyclerView() {
        final Context context = getContext();
        recyclerView = new RecyclerView(context);
        final int spanNum = 2;
        final int spacing = DimenUtils.getPixelSize(R.dimen.dp_8);
        // Each cell gets half the spacing on both sides: with 8dp, spacingHalf = 8*1/2 = 4dp, so
        // neighbouring cells are 8dp apart and outer cells sit 4dp inside the 11dp side margins.
        // Integer division rounds down on an odd pixel value.
        final int spacingHalf = spacing * 1 / spanNum;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanNum));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                          @NonNull View view,
                          @NonNull RecyclerView parent,
                          @NonNull RecyclerView.State state) {
                outRect.left = spacingHalf;
                outRect.right = spacingHalf;
                // The top offset is the full spacing, 8dp with the example above, added above
                // every cell including the first row.
                outRect.top = spacingHalf * 2;
            }
        });
        recyclerView.setAdapter(adapter = new MediaAdapter());
        int horizontalPadding = DimenUtils.getPixelSize(R.dimen.dp_11);
        int topPadding = DimenUtils.getPixelSize(R.dimen.dp_49) + DimenUtils.getPixelSize(R.dimen.dp_7);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = horizontalPadding;
        params.topMargin = topPadding;
        params.rightMargin = horizontalPadding;
        // Bottom margin of one spacing plus 7dp, e.g. 8+7 = 15dp.
        params.bottomMargin = spacingHalf * 2 + DimenUtils.getPixelSize(R.dimen.dp_7);
        addView(recyclerView, params);
    }

    private void initTitleBar() {
        final Context context = getContext();

        FrameLayout titleLayout = new FrameLayout(context);
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.getPixelSize(R.dimen.dp_49));
        params.gravity = Gravity.TOP;
        addView(titleLayout, params);

        View backView = new View(context);
        // The back tap target is a transparent 49dp-wide strip at the left, spanning the bar's
        // height; the arrow image drawn over it is not clickable itself.
        params = new LayoutParams(DimenUtils.getPixelSize(R.dimen.dp_49), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        titleLayout.addView(backView, params);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.finish();
                }
            }
        });

        ImageView backImageView = new ImageView(context);
        backImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_back_arrow));
        params = new LayoutParams(DimenUtils.getPixelSize(R.dimen.dp_12), DimenUtils.getPixelSize(R.dimen.dp_19));
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = DimenUtils.getPixelSize(R.dimen.dp_15);
        titleLayout.addView(backImageView, params);

        TextView titleView = new TextView(context);
        titleView.setText(context.getString(R.string.media_select_album));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getPixelSize(R.dimen.dp_17));
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.title_font_main));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        titleLayout.addView(titleView, params);
    }

    /**
     * Binds one album per row: a thumbnail loaded with a placeholder, the bucket name and the size
     * of its albumPhotoList, shown as 0 when that list is null.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

        class MediaViewHolder extends RecyclerView.ViewHolder {

            ViewGroup itemContainer;
            ImageView image;
            TextView name;
            TextView size;

            public MediaViewHolder(View itemView) {
                super(itemView);
                itemContainer = itemView.findViewById(R.id.item);
                image = itemView.findViewById(R.id.img);
                name = itemView.findViewById(R.id.name);
                size = itemView.findViewById(R.id.size);
            }
        }

        @Override
        @NonNull
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                  int viewType) {
            return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryView.MediaAdapter.MediaViewHolder holder, int position) {
            MediaEntity media = null;
            // The lookup is guarded, so an out-of-range position leaves media null and the holder
            // keeps whatever it showed before.
            try {
                if (mediaList != null) {
                    media = mediaList.get(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (media == null) {
                return;
            }

            GlideLoader.with(getContext())
                    .load(media.path)
                    .placeholder(R.drawable.im_image_default)
                    .into(holder.image);
            holder.name.setText(media.bucketName);
            List<MediaEntity> list = media.albumPhotoList;
            int size = list != null ? list.size() : 0;
            holder.size.setText(String.valueOf(size));
            // Copied to a final local so the click listener captures this album and not a later
            // binding.
            final MediaEntity selected = media;
            holder.itemContainer.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (delegate != null) {
                        delegate.onBucketSelected(selected.bucketName);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads mediaList directly, so the count always matches what the last callback wrote.
            return mediaList.size();
        }
    }

}
