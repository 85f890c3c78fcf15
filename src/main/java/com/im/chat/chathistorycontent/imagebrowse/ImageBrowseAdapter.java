/*
 * Feeds a RecyclerView strip of square media thumbnails, each with a check circle that marks the
 * item as selected. The adapter keeps its own list of MediaUpdateInfo items and searches
 * VideoImageBean entries from the shared ImageBrowseState so that an edited image can be shown in
 * place of the original. A thumbnail comes from the edited image, the original path, or the first
 * frame pulled from a video. The item view's tag records which path was last loaded, so a rebind
 * can skip a reload. Check taps are capped at ten selected items and reported through
 * ItemSelectionListener, while updateItemSelection applies selection changes made elsewhere and
 * uses a payload for partial rebinds.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.common.glide.GlideUtils;
import com.im.common.media.ImageDisplayHelper;
import com.im.common.widget.imageview.RectangleImageView;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowseAdapter extends RecyclerView.Adapter<ImageBrowseAdapter.ImageViewHolder> {

    /**
     * Owner callbacks: onItemChecked receives the file path and its new selected state, and only
     * after a check tap that was accepted; onItemClicked receives the tapped item itself.
     */
    interface ItemSelectionListener {
        void onItemChecked(String media, boolean checked);
        void onItemClicked(ImageBrowseActivity.MediaUpdateInfo info);
    }

    /**
     * Caches the row's views, found once when the row layout is inflated, so a bind does not
     * search the view tree again.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        RectangleImageView picView;
        FrameLayout mediaItemView;
        CheckCircleView checkView;
        FrameLayout checkContainer;
        FrameLayout mediaContainer;

        public ImageViewHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.iv_pic);
            mediaItemView = itemView.findViewById(R.id.fl_media_item);
            checkView = itemView.findViewById(R.id.iv_check);
            checkContainer = itemView.findViewById(R.id.fl_check);
            mediaContainer = itemView.findViewById(R.id.fl_media_container);
        }
    }

    /**
     * Searched by file path in findVideoBean to learn whether an item has an edited image and
     * where that image is.
     */
    private List<VideoImageBean> videoBeans;

    /**
     * setItems refills this list rather than replacing it, so the field is never null and adds
     * here do not touch the caller's list; the MediaUpdateInfo objects are shared, so toggling
     * enabled is visible to anyone else holding them.
     */
    private List<ImageBrowseActivity.MediaUpdateInfo> items = new ArrayList<>();
    /**
     * Selection cap checked by isSelectionFull before a check tap may turn an item on.
     */
    private final int maxSelect = 10;
    private ItemSelectionListener listener;

    public ImageBrowseAdapter(List<ImageBrowseActivity.MediaUpdateInfo> items, ItemSelectionListener listener) {
        setItems(items);
        this.listener = listener;
        // The bean list is read once here from the shared ImageBrowseState. Edited-image lookups
        // use it.
        videoBeans = ImageBrowseState.getInstance().getBeans();
    }

    /**
     * Returns the first bean whose file path equals path, or null when path is null or empty or
     * when no bean matches.
     */
    private VideoImageBean findVideoBean(String path) {
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        for (int i = 0; i < videoBeans.size(); i++) {
            VideoImageBean media = videoBeans.get(i);
            String loopPath = media.getFilePath();
            if (path.equals(loopPath)) {
                return media;
            }
        }
        return null;
    }

    /**
     * Counts enabled items and asks whether one more would pass the cap: with 9 selected, 9 + 1 >
     * 10 is false and the tap is allowed; with 10 selected, 11 > 10 is true and it is refused.
     */
    private boolean isSelectionFull() {
        int selectCount = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).enabled) {
                ++selectCount;
            }
        }
        return selectCount + 1 > maxSelect;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * A null list is ignored and the old contents stay; no change notification is sent here, so
     * the caller must trigger a redraw.
     */
    public void setItems(List<ImageBrowseActivity.MediaUpdateInfo> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        for(ImageBrowseActivity.MediaUpdateInfo info : items) {
            this.items.add(info);
        }
    }

    /**
     * When info is given, its filePath and enabled override the path and selected arguments; with
     * a null info only an item already in the list can be updated.
     */
    public void updateItemSelection(ImageBrowseActivity.MediaUpdateInfo info, boolean selected, String path) {
        if(info != null) {
            path = info.filePath;
            selected = info.enabled;
        }
        boolean newItem = true;
        for (int i = 0; i < items.size(); i++) {
            ImageBrowseActivity.MediaUpdateInfo item = items.get(i);
            if (!TextUtils.isEmpty(path) && path.equals(item.filePath)) {
                newItem = false;
                if (selected != item.enabled) {
                    item.enabled = selected;
                    // A changed selection sends payload 2, which routes to the payload overload of
                    // onBindViewHolder for a partial rebind; an unchanged one requests a full
                    // rebind.
                    notifyItemChanged(i, 2);
                } else {
                    notifyItemChanged(i);
                }
                break;
            }
        }
        // A path that is not in the list is appended only when info is present, since a bare path
        // gives no item to add.
        if (newItem && info != null) {
            items.add(info);
            notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Skips binding when the list is empty or the position lies past its end.
        if (items == null || items.size() == 0 || position > items.size()) {
            return;
        }
        // Forces the media container into a dp_86 square on every bind, whatever size the layout
        // declares.
        ViewGroup.LayoutParams layoutParams = holder.mediaContainer.getLayoutParams();
        int itemSize = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_86);
        layoutParams.width = layoutParams.height = itemSize;

        final ImageBrowseActivity.MediaUpdateInfo info = items.get(position);
        // For an edited item, an edited image recorded on the matching bean wins; otherwise the
        // file path itself is shown.
        if(info.isEdited) {
            String loadUrl = info.filePath;
            VideoImageBean fileBean = findVideoBean(loadUrl);
            // The tag is set to filePath in both edited branches, so a later bind of the same item
            // without an edited image sees a matching tag and skips reloading.
            if(fileBean != null && fileBean.isEdited() && !TextUtils.isEmpty(fileBean.getmEditImagePath())) {
                loadUrl = fileBean.getmEditImagePath();
                ImageDisplayHelper.display(holder.picView,loadUrl, 0, R.drawable.im_image_default);
                holder.itemView.setTag(info.filePath);
            } else {
                if(holder.itemView.getTag() == null || !holder.itemView.getTag().equals(info.filePath)) {
                    ImageDisplayHelper.display(holder.picView,info.filePath, 0, R.drawable.im_image_default);
                    holder.itemView.setTag(info.filePath);
                }
            }
        } else {
            // Non-edited items are keyed by originalPath; a tag equal to it means that image is
            // already on screen.
            if (holder.itemView.getTag() != null && holder.itemView.getTag().equals(info.originalPath)) {
                //if the original media has been loaded into the itemView, no need to process.
            } else {
                // With no original path the item is treated as a video. No tag is set in that
                // branch, so each full bind extracts the frame again, at 200 dp square, and loads
                // the bitmap without disk caching.
                if (!TextUtils.isEmpty(info.originalPath)) {
                    ImageDisplayHelper.display(holder.picView, info.originalPath, 0, R.drawable.im_image_default);
                    holder.itemView.setTag(info.originalPath);
                } else {
                    //grab first frame from a video clip.
                    VideoUtil.extractFrames(info.filePath, 1, BaseAndroidUtilities.dp(200), BaseAndroidUtilities.dp(200), new VideoUtil.FrameCallback() {
                        @Override
                        public void onFrame(int index, Bitmap bitmap) {
                            GlideUtils.withAppContext(holder.picView.getContext()).load(bitmap)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(holder.picView);
                        }
                    });
                }
            }
        }

        // The listeners below capture this bind's info object, so a tap always acts on the item
        // most recently bound to the holder.
        holder.checkContainer.setVisibility(View.VISIBLE);
        holder.checkView.setSelected(info.enabled);
        holder.checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set when the cap refuses a tap, so the listener is not told of a change that did
                // not happen.
                boolean selectionIgnored = false;
                if (info.enabled) {
                    holder.checkView.setSelected(false);
                    info.enabled = !info.enabled;
                } else {
                    // Only turning an item on is capped; turning one off always succeeds.
                    boolean selectionFull = isSelectionFull();
                    if (!selectionFull) {
                        holder.checkView.setSelected(true);
                        info.enabled = !info.enabled;
                    } else {
                        PopTipUtils.showShortToastRes(R.string.media_max);
                        selectionIgnored = true;
                    }
                }
                if (!selectionIgnored && listener != null) {
                    listener.onItemChecked(info.filePath, info.enabled);
                }
            }
        });

        // A thumbnail tap is handed to the listener without touching the selection.
        holder.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(info);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload, not only 2, takes this path: it reloads the edited image if the
        // bean has one and refreshes the check state, but leaves the container size and click
        // listeners as set by the last full bind.
        if (payloads != null && payloads.size() > 0) {

            ImageBrowseActivity.MediaUpdateInfo info = items.get(position);
            VideoImageBean fileBean = findVideoBean(info.filePath);
            if(fileBean != null && fileBean.isEdited() && !TextUtils.isEmpty(fileBean.getmEditImagePath())) {
                String newUrl = fileBean.getmEditImagePath();
                ImageDisplayHelper.display(holder.picView,newUrl, 0, R.drawable.im_image_default);
                holder.itemView.setTag(info.filePath);
            }

            holder.checkView.setSelected(info.enabled);
        } else {
            // With no payload, the base class falls back to the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_browse_album, parent, false);
        return new ImageViewHolder(itemView);
    }

    /**
     * Same as setItems, with no notification sent.
     */
    public void refreshItems(List<ImageBrowseActivity.MediaUpdateInfo> items) {
        setItems(items);
    }
}
