/*
 * Adapter for the horizontal media strip. An optional camera tile takes position 0, followed by
 * one tile per bean from GalleryMediaManager, so every media position is shifted by one while the
 * camera tile is shown. Binding a media tile loads its thumbnail, spoiler state, video view,
 * duration and check badge, and sets click handlers that toggle selection or open the image. When
 * the selection changes between empty and non-empty, toggleCameraItem animates all visible tiles
 * between collapsed and expanded sizes through DataSource2. It then rebinds the neighbouring
 * off-screen tiles so they pick up the new size. applyItemSize gives each newly bound tile the
 * size that matches the current selection, except while an animation is running.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.widgets.panels.input.camera.SafeClickListener;
import com.im.chat.chatwindow.widgets.panels.input.gallery.AutoView;
import com.im.chat.chatwindow.widgets.panels.input.gallery.CheckView;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.spoilers.mediaspoiler.SpoilerImageView;
import com.im.setting.manager.Performance;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

public class HoriMediaViewAdapter extends RecyclerView.Adapter<HoriMediaViewAdapter.BaseViewHolder2> {

    /**
     * Number of items beyond each edge of the visible range that are rebound once a size animation
     * ends.
     */
    private static final int LOAD_COUNT = 5;
    private static final long ANIMATION_DURATION = 250;
    private static final String TAG = "horiAdapter";
    /**
     * Pixel sizes converted from dp once, when the class loads. Expanded tiles are 191 by 232 dp;
     * collapsed tiles are 84 by 84.
     */
    private static final int EXPANDED_WIDTH = BaseAndroidUtilities.dp2(191.f);
    private static final int EXPANDED_HEIGHT = BaseAndroidUtilities.dp2(232.f);
    private static final int COLLAPSED_WIDTH =
            ApplicationUtil.getDimensionInt(R.dimen.dp_84);
    private static final int COLLAPSED_HEIGHT =
            ApplicationUtil.getDimensionInt(R.dimen.dp_84);
    private static final int TYPE_CAMERA = 0x01;
    private static final int TYPE_MEDIA = 0x02;
    private GalleryMediaManager mediaSelector;
    private HoriMediaView.Callback2 callback;
    private DataSource2 dataSource;
    /**
     * While true, adapter position p maps to bean index p - 1. setCameraItemVisible changes it and
     * notifies RecyclerView.
     */
    private boolean hasCameraItem = true;
    /**
     * True while a size animation runs. applyItemSize checks it so that binds during the animation
     * do not overwrite the animated sizes.
     */
    private volatile boolean animating = false;
    /**
     * Records whether tiles are at the expanded size. toggleCameraItem uses it to skip an
     * animation toward a state already reached, and applyItemSize resyncs it after each bind.
     */
    private volatile boolean cameraExpanded = false;
    private volatile boolean videoEnabled = true;
    private volatile boolean gifAutoPlay = true;

    public HoriMediaViewAdapter(GalleryMediaManager selector, HoriMediaView.Callback2 callback,
                                DataSource2 dataSource) {
        this.mediaSelector = selector;
        this.callback = callback;
        this.dataSource = dataSource;

        // Both flags are read once, at construction, so later changes to them do not reach an
        // existing adapter.
        videoEnabled = Performance.isFlagEnabled(1);
        gifAutoPlay = Performance.isFlagEnabled(2);
    }

    /**
     * Fills one media tile from the bean at the mapped index. The click listeners re-derive the
     * index at click time rather than capturing this position.
     */
    private void bindAlbumHolder(final AlbumHolder holder, final int position) {
        boolean isGif;
        String path;
        VideoImageBean bean;
        boolean isFlagged;
        boolean isImage;
        int finalIdx;

        /* the camera item takes position 0 */
        finalIdx = hasCameraItem && position > 0 ? position - 1 : position;

        bean = mediaSelector.getBeans().get(finalIdx);

        // A non-empty edited image path is preferred over the original file path.
        if (!TextUtils.isEmpty(bean.getmEditImagePath())) {
            path = bean.getmEditImagePath();
        } else {
            path = bean.getFilePath();
        }

        // The spoiler is applied only when the feature is enabled and this item is selected.
        isFlagged = callback.isSpoilerEnabled() && mediaSelector.isSelectedAt(finalIdx);
        holder.mImageView.setSpoilerState(isFlagged);

        isGif = bean.getIsGif();

        // The second argument is true only for a GIF while GIF autoplay is off.
        holder.mImageView.loadImage(path, isGif && !gifAutoPlay);

        isImage = mediaSelector.isImageAt(finalIdx);

        // A flagged tile hides the video view. Otherwise, when videoEnabled is set, the branch
        // below decides visibility and path from isImageAt; when it is not set, the view stays
        // visible and its path is left as it was.
        holder.mVideoView.setVisibility(isFlagged ? View.GONE : View.VISIBLE);

        if (!isFlagged && videoEnabled) {
            holder.mVideoView.setTag(finalIdx);

            if (isImage) {
                holder.mVideoView.setVisibility(View.VISIBLE);
            } else {
                holder.mVideoView.setVisibility(View.GONE);
            }
            holder.mVideoView.setPath(isImage ? mediaSelector.getPathAt(finalIdx) : null);
        }

        // Duration visibility follows the same isImageAt test as the video view.
        holder.mVideoDurationView.setVisibility(isImage ? View.VISIBLE : View.GONE);
        holder.mVideoDurationView.setText(ChatImageUtils.formatMediaTime(mediaSelector.getDurationAt(
                finalIdx), false));

        // A selected item shows its order in the selection; an unselected one clears the badge.
        if (mediaSelector.isSelectedAt(finalIdx)) {
            holder.mCheckView.setCheck(mediaSelector.getSelectedIndexAt(finalIdx));
        } else {
            holder.mCheckView.setCheck(false);
        }

        holder.mCheckContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View viewId) {
                int layoutPosition;
                int idx;
                String path;
                boolean checked;

                // Uses the layout position at click time, so a recycled or shifted holder (for
                // example after the camera tile is inserted or removed) still maps to the right
                // bean.
                layoutPosition = holder.getLayoutPosition();
                idx = layoutPosition;
                if (hasCameraItem) {
                    idx--;
                }
                path = mediaSelector.getPathAt(idx);
                checked = !holder.mCheckView.isChecked();

                // The resize and the callback happen only when toggleSelection reports a change.
                // layoutPosition, which includes the camera tile, is the item kept in view during
                // the animation.
                if (mediaSelector.toggleSelection(path, checked)) {
                    toggleCameraItem(layoutPosition);
                    callback.onSelectionChanged();
                }
            }
        });

        holder.mImageView.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View viewId) {
                // Passes the bean index, not the adapter position, to the host.
                callback.onImageClick(holder.mImageView,
                        hasCameraItem ? holder.getBindingAdapterPosition() - 1 : holder.getBindingAdapterPosition());
            }
        });
    }

    private void logDebug(String msg) {
        LogUtils.error(TAG, msg);
    }

    /**
     * Runs only when the selection crosses between empty and non-empty and the tiles are not
     * already in the matching state. Expanding runs separate width and height animators in
     * parallel with the same duration and interpolator; only the height animator scrolls to pos
     * and sets the state flags. Collapsing uses a single animator whose value is written to both
     * width and height.
     */
    private void toggleCameraItem(int pos) {
        ValueAnimator widthAnimator;
        ValueAnimator heightAnimator;
        int shouldExpand = mediaSelector.getSelectedBeans().size() > 0 ? 1 : 0;

        if (shouldExpand != 0) {
            if (!cameraExpanded) {
                /* expand */
                widthAnimator = ValueAnimator.ofInt(COLLAPSED_WIDTH, EXPANDED_WIDTH);
                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int v;

                        v = (int) valueAnimator.getAnimatedValue();
                        applyLayoutSize(v, -1);
                    }
                });
                widthAnimator.setInterpolator(new DecelerateInterpolator());
                widthAnimator.setDuration(ANIMATION_DURATION);

                heightAnimator =
                        ValueAnimator.ofInt(COLLAPSED_HEIGHT, EXPANDED_HEIGHT);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int v;

                        v = (int) valueAnimator.getAnimatedValue();
                        applyLayoutSize(-1, v);

                        /* keep the clicked item in view while resizing */
                        dataSource.scrollToItem(pos);
                    }
                });
                heightAnimator.setInterpolator(new DecelerateInterpolator());
                heightAnimator.setDuration(ANIMATION_DURATION);
                heightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // cameraExpanded flips when the animation starts, so a second toggle
                        // during the same expansion sees the new state and does not start another
                        // one.
                        animating = true;
                        cameraExpanded = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animating = false;
                        // End and cancel both rebind the neighbouring off-screen tiles, so tiles
                        // scrolled in later take the final size through applyItemSize.
                        notifyRangeAfterAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        animating = false;
                        notifyRangeAfterAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                widthAnimator.start();
                heightAnimator.start();
            }
        } else if (cameraExpanded) {
            /* collapse */
            widthAnimator = ValueAnimator.ofInt(EXPANDED_HEIGHT, COLLAPSED_HEIGHT);
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int v;

                    v = (int) valueAnimator.getAnimatedValue();
                    applyLayoutSize(v, v);

                    /* keep the clicked item in view while resizing */
                    dataSource.scrollToItem(pos);
                }
            });
            widthAnimator.setInterpolator(new DecelerateInterpolator());
            widthAnimator.setDuration(ANIMATION_DURATION);
            widthAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Flips the state at start, matching the expand branch.
                    animating = true;
                    cameraExpanded = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                    notifyRangeAfterAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animating = false;
                    notifyRangeAfterAnimation();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            widthAnimator.start();
        }
    }

    /**
     * Sends the view's window position and its last measured size to the host. When called from
     * applyLayoutSize, the size is from before this frame's change.
     */
    private void reportViewBounds(View view) {
        int[] locations;
        int left;
        int top;

        locations = new int[2];
        view.getLocationInWindow(locations);
        left = locations[0];
        top = locations[1];

        callback.onViewLocated(new Point(left, top), view.getMeasuredWidth(),
                view.getMeasuredHeight());
    }

    /**
     * Rebinds up to LOAD_COUNT items before the first visible one and LOAD_COUNT after the last.
     * The visible tiles were already resized by the animation. Example: first 7 and last 10
     * refresh 2..6 and 11..15. First 2 refreshes 0..1 (count 2). First 0 gives count 0.
     */
    private void notifyRangeAfterAnimation() {
        int first;
        int last;
        int max;
        int min;

        first = dataSource.findFirstVisible();
        last = dataSource.findLastVisible();
        min = first - LOAD_COUNT;
        min = min < 0 ? 0 : min;
        max = first;
        notifyItemRangeChanged(min, max - min);

        min = last + 1;
        notifyItemRangeChanged(min, LOAD_COUNT);
    }

    /**
     * A negative w or h leaves that dimension unchanged, which lets the two expand animators each
     * drive one axis.
     */
    private void applyLayoutSize(int w, int h) {
        View view;
        ViewGroup group;
        List<ViewGroup> children;

        children = dataSource.getVisibleViews();

        for (ViewGroup child : children) {
            // The camera card's first child is its ImageView, not a ViewGroup, so only media tiles
            // take this branch. For those, children 0 and 1 of the inner group are resized.
            if (child.getChildAt(0) instanceof ViewGroup) {
                /* media view */
                group = (ViewGroup) child.getChildAt(0);
                view = group.getChildAt(0);
                /* image view */

                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (null != params) {
                    if (w >= 0) {
                        params.width = w;
                    }

                    if (h >= 0) {
                        params.height = h;
                    }
                }
                view.setLayoutParams(params);

                view = group.getChildAt(1);
                /* video view */
                params = view.getLayoutParams();
                if (null != params) {
                    if (w >= 0) {
                        params.width = w;
                    }

                    if (h >= 0) {
                        params.height = h;
                    }
                }
                view.setLayoutParams(params);
            } else {
                /* camera view */
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (null != params) {
                    if (w >= 0) {
                        params.width = w;
                    }

                    if (h >= 0) {
                        params.height = h;
                    }

                    logDebug("set cameraItem size: " + params.width + ", " + params.height);
                }
                // Reports the camera bounds before the new params are applied.
                reportViewBounds(child);
                child.setLayoutParams(params);
            }
        }
    }

    /**
     * Sizes a tile that is being bound to match the current selection: the item root for the
     * camera tile, the image and video views for a media tile. It is skipped while animating. It
     * also sets cameraExpanded to match, keeping toggleCameraItem's state check in step with what
     * is on screen.
     */
    private void applyItemSize(BaseViewHolder2 holder) {
        ViewGroup.LayoutParams params;
        boolean expand;

        if (!animating) {
            expand = mediaSelector.getSelectedCount() > 0;
            if (holder instanceof CameraViewHolder) {
                CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;

                params = cameraViewHolder.itemView.getLayoutParams();
                if (null != params) {
                    params.height = expand ? EXPANDED_HEIGHT : COLLAPSED_HEIGHT;
                    params.width = expand ? EXPANDED_WIDTH : COLLAPSED_WIDTH;
                    cameraViewHolder.itemView.setLayoutParams(params);
                }
                reportViewBounds(cameraViewHolder.itemView);
            } else if (holder instanceof AlbumHolder) {
                AlbumHolder albumHolder = (AlbumHolder) holder;
                params = albumHolder.mImageView.getLayoutParams();
                params.height = expand ? EXPANDED_HEIGHT : COLLAPSED_HEIGHT;
                params.width = expand ? EXPANDED_WIDTH : COLLAPSED_WIDTH;
                albumHolder.mImageView.setLayoutParams(params);

                params = albumHolder.mVideoView.getLayoutParams();
                params.height = expand ? EXPANDED_HEIGHT : COLLAPSED_HEIGHT;
                params.width = expand ? EXPANDED_WIDTH : COLLAPSED_WIDTH;
                albumHolder.mVideoView.setLayoutParams(params);
            }

            cameraExpanded = expand;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 beans with the camera tile shown give 11 items.
        return mediaSelector.getCount() + (hasCameraItem ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while the camera tile is shown, is the camera type.
        return hasCameraItem && position == 0 ? TYPE_CAMERA : TYPE_MEDIA;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        // The size is applied before content is bound, so a recycled holder never keeps the size
        // from its previous state.
        applyItemSize(holder);

        if (holder instanceof AlbumHolder) {
            bindAlbumHolder((AlbumHolder) holder, position);
        } else if (holder instanceof CameraViewHolder) {
            CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;

            // The click listener is set on every bind of the camera tile and forwards the click to
            // the host.
            cameraViewHolder.cameraView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    callback.onCameraClicked();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position,
                                 @NonNull List<Object> payloads) {
        int finalIdx;
        AlbumHolder albumHolder;
        String payLoad;

        // The base implementation forwards to the two-argument bind, so every call first does a
        // full bind (including applyItemSize). The payload branch below then rewrites only the
        // badge.
        super.onBindViewHolder(holder, position, payloads);

        if (payloads != null && payloads.size() > 0) {
            if (holder instanceof AlbumHolder) {
                albumHolder = (AlbumHolder) holder;

                /* only update the state */
                payLoad = (String) payloads.get(0);
                if (HoriMediaView.SELECT_STATE.equalsIgnoreCase(payLoad)) {
                    // Position 0 here is never an AlbumHolder while the camera tile is shown, so
                    // subtracting 1 cannot give -1.
                    finalIdx = hasCameraItem ? position - 1 : position;
                    if (mediaSelector.isSelectedAt(finalIdx)) {
                        albumHolder.mCheckView.setCheck(mediaSelector.getSelectedIndexAt(finalIdx));
                    } else {
                        albumHolder.mCheckView.setCheck(false);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        ViewGroup cameraItemView;
        View albumItemView;

        if (viewType == TYPE_CAMERA) {
            cameraItemView =
                    (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hori_camera_item, parent, false);
            viewHolder = new CameraViewHolder(cameraItemView);
        } else if (viewType == TYPE_MEDIA) {
            albumItemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hori_media_item, parent, false);
            viewHolder = new AlbumHolder(albumItemView);
        } else {
            // getItemViewType returns only the two known types, so this branch is not reached by
            // this adapter's own items.
            viewHolder = null;
        }
        return (BaseViewHolder2) viewHolder;
    }

    /**
     * @param visible Whether the camera item is shown as the first item
     */
    public void setCameraItemVisible(boolean visible) {
        // Does nothing when the value is unchanged. Inserting or removing at 0 shifts every media
        // position by one, matching the index mapping in the bind methods.
        if (visible != hasCameraItem) {
            hasCameraItem = visible;

            if (visible) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    public abstract static class BaseViewHolder2 extends RecyclerView.ViewHolder {
        public BaseViewHolder2(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class AlbumHolder extends BaseViewHolder2 {
        @BindView(R.id.image_view)
        SpoilerImageView mImageView;
        @BindView(R.id.video_view)
        AutoView mVideoView;
        @BindView(R.id.media_check)
        CheckView mCheckView;
        @BindView(R.id.media_check_container)
        FrameLayout mCheckContainer;
        @BindView(R.id.video_duration_tv)
        TextView mVideoDurationView;

        public AlbumHolder(@NonNull View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Not static, so the layout listener can call the adapter's reportViewBounds.
     */
    public class CameraViewHolder extends BaseViewHolder2 {
        CameraFakeView cameraView;

        public CameraViewHolder(@NonNull View cameraItemView) {
            super(cameraItemView);

            cameraView = (CameraFakeView) cameraItemView;
            cameraItemView.setClickable(false);
            // Every layout pass of the camera tile sends its window bounds to the host, in
            // addition to the reports made while sizes change.
            cameraView.setListener(new CameraFakeView.LayoutListener() {
                @Override
                public void onLaidOut() {
                    reportViewBounds(cameraView);
                }
            });
        }
    }

    /**
     * Supplied by HoriMediaView from its RecyclerView. Positions here are adapter positions, which
     * include the camera tile.
     */
    public interface DataSource2 {
        List<ViewGroup> getVisibleViews();

        int findLastVisible();

        int findFirstVisible();

        void scrollToItem(int pos);
    }
}
