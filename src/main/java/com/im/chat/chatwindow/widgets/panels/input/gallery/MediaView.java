/*
 * Shows the gallery's media items in a four-column grid, with data and selection state from
 * GalleryMediaManager and taps and selection changes reported to a MediaActionListener. refresh()
 * rebinds the whole grid on the main thread, recomputes the per-year marks of an optional
 * VerticalSeekbar on a background executor, and shows or hides the empty hint. notifyCheckChanged
 * and notifySpoilerChanged rebind only the visible cells through the payload path. The grid and
 * seekbar drive each other: scrolling the grid sets the seekbar progress, and dragging the seekbar
 * scrolls the grid and shows the date of the item at that point. The data provider is registered
 * while the view is attached to a window and unregistered on detach.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.ktx.ViewKtxKt;
import com.im.common.spoilers.mediaspoiler.SpoilerHelper;
import com.im.common.spoilers.mediaspoiler.SpoilerImageView;
import com.im.setting.manager.Performance;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MediaView extends FrameLayout {
    /**
     * Key for the executor that runs updateSeekbarMarks; the same tag is used both to drop pending
     * work and to submit new work.
     */
    private static final String MEDIA_DATE_TAG = "TAG_MEDIA_DATE";

    static {
        // Runs once at class load, so the executor for this tag is prepared before any instance
        // submits mark calculations to it.
        ExecutorsManager.preloadExecutor(MEDIA_DATE_TAG,1);
    }

    /**
     * Both payload values take the same path in the adapter: any non-empty payload list leads to
     * updateCheckState, which redraws the check and the image.
     */
    private final static Integer PAYLOAD_CHECK = 1;
    private final static Integer PAYLOAD_SPOILER = 2;

    private ERecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private MediaActionListener listener;
    private GalleryMediaManager dataProvider;

    private RecyclerView.OnScrollListener scrollListener;

    private NoDataHintView emptyHintView;
    private VerticalSeekbar seekbar;
    /**
     * Both flags are read from Performance once in the constructor and checked on each bind.
     * showVideoDuration false hides the video view. autoPlayGif false makes GIFs load with the
     * second loadImage argument set to true.
     */
    private volatile boolean showVideoDuration = true;
    private volatile boolean autoPlayGif = true;

    /**
     * Recomputes the seekbar year marks off the main thread. Pending tasks for the tag are removed
     * first, so a burst of refresh() calls leaves only the latest calculation queued.
     */
    private void updateSeekbarMarks() {
        ExecutorsManager.removeTasks(MEDIA_DATE_TAG);
        ExecutorsManager.submitSingleRunnable(MEDIA_DATE_TAG, new Runnable() {
            @Override
            public void run() {
                // Count media per year, then map each year to its share of the grid rows
                List<VideoImageBean> tempList = dataProvider.getBeans();
                LinkedHashMap<Integer, Integer> yearMap_inputForHashMap = new LinkedHashMap<>();
                if (tempList != null && tempList.size() > 0) {
                    // The time is multiplied by 1000 before formatting, so getTime() is treated as
                    // seconds. The year follows the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                    for (VideoImageBean temp : tempList) {
                        int year_inputForHashMap = Integer.valueOf(sdf.format(temp.getTime() * 1000L));
                        // LinkedHashMap keeps years in the order they first appear in the bean
                        // list, and the marks below are built in that same order.
                        if (yearMap_inputForHashMap.containsKey(year_inputForHashMap)) {
                            int numNow_inputForHashMap = yearMap_inputForHashMap.get(year_inputForHashMap) + 1;
                            yearMap_inputForHashMap.put(year_inputForHashMap, numNow_inputForHashMap);
                        } else {
                            yearMap_inputForHashMap.put(year_inputForHashMap, 1);
                        }
                    }
                }
                // Null or empty data returns here and leaves the seekbar's previous marks
                // untouched.
                if (yearMap_inputForHashMap.size() <= 0) {
                    return;
                }
                int spanCount_updateSeekbarMarks = recyclerView.getSpanCount();
                // A partial last row is rounded up: 9 items in 4 columns give 2 full rows plus a
                // remainder of 1, so 3 rows.
                int yearTotalRows = tempList.size() / spanCount_updateSeekbarMarks;
                int yearNowTotalRest = tempList.size() % spanCount_updateSeekbarMarks;
                yearTotalRows += ((yearNowTotalRest > 0 ? 1 : 0));
                int yearNowLastRestOfRow = 0;
                LinkedHashMap<Integer, Float> markWithStartingPercent = new LinkedHashMap<>();
                for (Map.Entry<Integer, Integer> temp : yearMap_inputForHashMap.entrySet()) {
                    // Items left over from the previous year's partial row carry into this year.
                    // Example with 4 columns and years of 6 then 3 items (3 rows): the first year
                    // gives 6/4 = 1 row with 2 left, stored as 1/3; the second gives (3+2)/4 = 1
                    // row with 1 left, also 1/3. A year that completes no row gets no mark, and
                    // its items carry forward.
                    int yearNowShouldAddRows = (temp.getValue() + yearNowLastRestOfRow) / spanCount_updateSeekbarMarks;
                    yearNowLastRestOfRow = (temp.getValue() + yearNowLastRestOfRow) % spanCount_updateSeekbarMarks;
                    if (yearNowShouldAddRows > 0) {
                        markWithStartingPercent.put(temp.getKey(), yearNowShouldAddRows * 1.0F / yearTotalRows);
                    }
                }
                // The seekbar is null when the view was built without the vertical seekbar flag.
                if (markWithStartingPercent.size() > 0 && seekbar != null) {
                    seekbar.setYearPercentages(markWithStartingPercent);
                }
            }
        });
    }

    /**
     * Draws the thumbnail and the video view. A selected item in selectable mode shows the spoiler
     * file instead of the thumbnail and hides the video view. Both bind paths call this last, so
     * its videoView visibility overrides the one set in bindMediaItem.
     */
    private void bindItemView(MediaViewHolder holder, int position) {
        VideoImageBean tempBean = dataProvider.getBeanAt(position);
        boolean isBlur = listener.isSelectable() && dataProvider.isSelectedAt(position);
        String showFilePath = isBlur ? SpoilerHelper.getSpoilerFilePath(tempBean) : dataProvider.getThumbPathAt(position);
        holder.spoilerImage.setSpoilerState(isBlur);
        holder.spoilerImage.loadImage(showFilePath, tempBean.getIsGif() && !autoPlayGif);
        holder.videoView.setVisibility(showVideoDuration && dataProvider.isImageAt(position) && !isBlur ? VISIBLE : GONE);
        SpoilerHelper.log("MediaView.onBind() showFilePath" + showFilePath);
    }

    /**
     * Only the first vararg element is read. If it is absent or false, no seekbar, no seekbar
     * listener and no scroll listener are created.
     */
    public MediaView(Context context, GalleryMediaManager dataProvider, MediaActionListener listener, boolean... needVerticalSeekBar) {
        super(context);
        this.dataProvider = dataProvider;
        this.listener = listener;
        this.showVideoDuration = Performance.isFlagEnabled(1);
        this.autoPlayGif = Performance.isFlagEnabled(2);
        // The grid is added before any seekbar, so the seekbar, added second, is drawn above it.
        initRecyclerView(context);
        if (needVerticalSeekBar != null && needVerticalSeekBar.length > 0 && needVerticalSeekBar[0]) {
            initSeekbar();
        }
    }

    private void initRecyclerView(Context context) {
        recyclerView = new ERecyclerView(context);
        // Forwards the grid's scroll fraction to the seekbar, when one exists.
        recyclerView.setStateListener(new ERecyclerView.ScrollListener() {
            @Override
            public void onScroll(float percent) {
                if (seekbar != null) {
                    seekbar.setProgress(percent);
                }
            }
        });
        // Four columns with 1dp gaps between cells.
        RecyclerViewHelper.setupGrid(recyclerView, 4, ApplicationUtil.getDimensionInt(R.dimen.dp_1));
        adapter = new RecyclerView.Adapter<MediaViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
                bindMediaItem(holder, position);
            }

            @Override
            public void onBindViewHolder(@NonNull MediaViewHolder holder, int position, @NonNull List<Object> payloads) {
                // An empty payload list means a full rebind, which the base class routes to the
                // two-argument onBindViewHolder. Any payload only refreshes the check state and
                // the image.
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads);
                } else {
                    updateCheckState(holder, position);
                }
            }

            @Override
            public void onViewRecycled(@NonNull MediaViewHolder holder) {
                if (getContext() != null && getContext() instanceof Activity) {
                    if (!((Activity) getContext()).isFinishing()) {
                        ((Activity) getContext()).isDestroyed();
                    }
                }
            }

            @Override
            public int getItemCount() {
                // The count is read straight from the provider, so after changing its data, call
                // refresh() to keep the adapter in step.
                return dataProvider.getCount();
            }

            @NonNull
            @Override
            public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
                return new MediaViewHolder(view);
            }
        };
        recyclerView.setAdapter(adapter);
        // -1 is MATCH_PARENT for both width and height.
        this.addView(recyclerView, -1, -1);
    }

    private void initSeekbar() {
        seekbar = new VerticalSeekbar(getContext());
        // Added after the grid, so it draws on top and fills the same bounds.
        this.addView(seekbar, -1, -1);
        seekbar.setListener(new VerticalSeekbar.ProgressListener() {
            @Override
            public void onProgressChanged(float seekbarNowPercent, float sectionNowRawPercent) {
                // The seekbar fraction scrolls the grid, while the raw section fraction picks the
                // item whose date is shown.
                recyclerView.scrollToFraction(seekbarNowPercent);
                setTimeStr2SeekView(sectionNowRawPercent);
            }
        });
        // The listener is created once and reused; onAttachedToWindow re-adds it after a detach.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Hiding is scheduled when the grid comes to rest and cancelled when the user
                    // starts dragging it again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        seekbar.scheduleHide();
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        seekbar.cancelHide();
                    }
                }

            };
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Full bind of one cell: click handling, check box, video view and duration, then
     * bindItemView. The click reports the position captured at this bind; refresh() rebinds every
     * cell through notifyDataSetChanged.
     */
    private void bindMediaItem(MediaViewHolder holder, final int position) {
        ViewKtxKt.setOnSingleLifecycleClickListener(holder.itemContainer, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
                return null;
            }
        });
        // The check box is shown and wired only when the provider reports isSendOriginal();
        // otherwise it is hidden.
        if (dataProvider.isSendOriginal()) {
            holder.checkView.setVisibility(VISIBLE);
            holder.checkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View current) {
                    // Passes the state the box should take next. The listener hears about it only
                    // when toggleSelection returns true.
                    if (dataProvider.toggleSelection(dataProvider.getPathAt(position), !holder.checkView.isChecked())) {
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                }
            });

            if (dataProvider.isSelectedAt(position)) {
                // These three modes show a plain tick; other modes pass getSelectedIndexAt's value
                // to setCheck. updateCheckState repeats this rule, so both must change together.
                if (dataProvider.getMode() == GalleryMediaManager.MODE_SCHEDULE||dataProvider.getMode() == GalleryMediaManager.MODE_PRIVATE||dataProvider.getMode()==GalleryMediaManager.MODE_ALBUM) {
                    holder.checkView.setCheck(true);
                } else {
                    holder.checkView.setCheck(dataProvider.getSelectedIndexAt(position));
                }
            } else {
                holder.checkView.setCheck(false);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        boolean selected = listener.isSelectable() && dataProvider.isSelectedAt(position);
        boolean isImage = dataProvider.isImageAt(position);
        // isImageAt gates the video view and the duration here. A selected item in selectable mode
        // gets a null path and a hidden video view.
        holder.videoView.setTag(position);
        holder.videoView.setVisibility(isImage && !selected ? VISIBLE : GONE);
        holder.videoView.setPath(isImage && !selected ? dataProvider.getPathAt(position) : null);
        holder.playContainer.setVisibility(isImage ? VISIBLE : GONE);
        // Other cells get an empty string, so a recycled holder does not keep a previous duration.
        holder.timeText.setText(isImage ? ChatImageUtils.formatMediaTime(dataProvider.getDurationAt(position), false) : "");
        bindItemView(holder, position);
    }

    /**
     * Maps a raw seekbar fraction to an adapter position and shows that bean's time on the
     * seekbar. It is called only from the seekbar listener, so seekbar is set here. Negative or
     * out-of-range positions are ignored, which leaves the last date shown.
     */
    private void setTimeStr2SeekView(float rawPercent) {
        int visiblePresentItemPosition = recyclerView.findPositionForFraction(rawPercent);
        List<VideoImageBean> tempList = dataProvider.getBeans();
        if (visiblePresentItemPosition >= 0 && tempList != null && tempList.size() > visiblePresentItemPosition) {
            seekbar.setDateTimestamp(tempList.get(visiblePresentItemPosition).getTime());
        }
    }

    /**
     * An inner class, so each holder keeps a reference to the enclosing MediaView. Its views are
     * looked up once from R.layout.item_media.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        ViewGroup itemContainer;
        SpoilerImageView spoilerImage;
        CheckView checkView;
        ViewGroup playContainer;
        TextView timeText;
        AutoView videoView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item);
            spoilerImage = itemView.findViewById(R.id.spoiler_img);
            checkView = itemView.findViewById(R.id.check);
            playContainer = itemView.findViewById(R.id.play);
            timeText = itemView.findViewById(R.id.time);
            videoView = itemView.findViewById(R.id.video);
        }
    }

    /**
     * Payload bind: re-applies the check rule from bindMediaItem and redraws the image. Click
     * listeners, duration text and the play container are left as they were.
     */
    private void updateCheckState(MediaViewHolder holder, int position) {
        if (dataProvider.isSelectedAt(position)) {
            if (dataProvider.getMode() == GalleryMediaManager.MODE_SCHEDULE||dataProvider.getMode() == GalleryMediaManager.MODE_PRIVATE||dataProvider.getMode()==GalleryMediaManager.MODE_ALBUM) {
                holder.checkView.setCheck(true);
            } else {
                holder.checkView.setCheck(dataProvider.getSelectedIndexAt(position));
            }
        } else {
            holder.checkView.setCheck(false);
        }
        bindItemView(holder, position);
    }

    /**
     * isSelectable decides whether selected items show the spoiler image and hide the video view.
     */
    interface MediaActionListener {
        boolean isSelectable();

        void onItemClick(View view, int position);

        void onSelectionChanged();
    }

    /**
     * The hint is created on first request, centred over the grid, and after that only its
     * visibility changes. Hiding it before it exists does nothing.
     */
    public void showEmptyHint(boolean needToShow) {
        if (needToShow) {
            if (emptyHintView == null) {
                emptyHintView = new NoDataHintView(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                addView(emptyHintView, params);
            }
            emptyHintView.setVisibility(VISIBLE);
        } else {
            if (emptyHintView != null) {
                emptyHintView.setVisibility(GONE);
            }
        }
    }

    public RecyclerView.ViewHolder getChildViewHolder(View view) {
        return recyclerView.getChildViewHolder(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with onDetachedFromWindow. The scroll listener is removed before
        // it is added again because RecyclerView keeps duplicates. initSeekbar already added it in
        // the constructor, so without the removal the hide calls would fire twice.
        dataProvider.register();
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dataProvider.unregister();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    public void refresh() {
        // Adapter and view updates must happen on the main thread, so calls from other threads
        // post the same three steps there.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    updateSeekbarMarks();
                    showEmptyHint(dataProvider.getCount() == 0);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
            updateSeekbarMarks();
            showEmptyHint(dataProvider.getCount() == 0);
        }
    }

    public void notifyCheckChanged() {
        GridLayoutManager layoutManager_adapter = (GridLayoutManager) recyclerView.getLayoutManager();
        // Only the visible range is notified. Example: first visible 8 and last 19 give 19 + 1 - 8
        // = 12 items starting at 8.
        int updateStartItem_adapter = layoutManager_adapter.findFirstVisibleItemPosition();
        int updateLenth_adapter = layoutManager_adapter.findLastVisibleItemPosition() + 1 - layoutManager_adapter.findFirstVisibleItemPosition();
        adapter.notifyItemRangeChanged(updateStartItem_adapter, updateLenth_adapter, MediaView.PAYLOAD_CHECK);
    }

    public void notifySpoilerChanged() {
        // Uses the same range as notifyCheckChanged. The spoiler payload goes through the same
        // updateCheckState path.
        GridLayoutManager layoutManager_adapter = (GridLayoutManager) recyclerView.getLayoutManager();
        int updateStartItem_adapter = layoutManager_adapter.findFirstVisibleItemPosition();
        int updateLenth_adapter = layoutManager_adapter.findLastVisibleItemPosition() + 1 - layoutManager_adapter.findFirstVisibleItemPosition();
        adapter.notifyItemRangeChanged(updateStartItem_adapter, updateLenth_adapter, MediaView.PAYLOAD_SPOILER);
    }
}
