/*
 * Shows the media of one album as a grid of thumbnails and lets the user pick at most one item.
 * The delegate's getMediaList is handed a MediaManager callback, and each result refills
 * mediaEntities and the matching previewBeans list used by the full-screen browser. setColumnCount
 * must run before setDelegate, because both result handlers call the adapter that setColumnCount
 * creates. Tapping an item's check area toggles the single selection, redraws the visible check
 * icons through a "select" payload and tells the delegate. Tapping the item itself opens
 * ImageBrowseActivity, which maps each browsed item back to a visible grid cell for its
 * transition.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.baselib.utils.Logger;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.bean.VideoImageBean;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.callback.ImageBrowseCallback;
import com.dorlalor.im.chat.chatwindow.helper.input.ViewClickListener;
import com.im.common.glide.GlideLoader;
import com.dorlalor.im.common.media.MediaEntity;
import com.dorlalor.im.common.media.MediaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryScanView extends RecyclerView {

    /**
     * getMediaList is called once, from setDelegate, with the callback that fills the grid;
     * onSelectionChanged is called after each tap on a check area.
     */
    public interface ScanDelegate {

        void getMediaList(MediaManager.MediaListCallback callback);

        void onSelectionChanged();

    }


    private ScanDelegate delegate;
    /**
     * getSelectPath reads element 0 as the selected path, and the click handler clears the list
     * before adding, so it holds at most one entry.
     */
    private MediaManager.SelectedList selectedList = new MediaManager.SelectedList();
    private GridLayoutManager layoutManager;
    private GalleryAdapter adapter;
    /**
     * Built in the same pass as mediaEntities, but null entities are left out; the browser pages
     * through this list.
     */
    private List<VideoImageBean> previewBeans = new ArrayList<>();
    private List<MediaEntity> mediaEntities = new ArrayList<>();
    private ImagePreviewHelper previewHelper = new ImagePreviewHelper();
    /**
     * Image view of the selected cell, which the group snapshots into a bitmap. A full bind
     * updates it, and so does a tap on a check area; a payload-only bind does not.
     */
    private View selectView;



    public GalleryScanView(Context context) {
        super(context);
    }

    /**
     * Returns null when nothing is selected; GalleryScanViewGroup uses that null to hide its
     * confirm button.
     */
    public String getSelectPath(){
        return selectedList.isEmpty() ? null : selectedList.get(0);
    }

    public View getSelectView(){
        return selectView;
    }



    /**
     * Created in setDelegate; detaching unregisters it from the MediaManager singleton, so results
     * no longer reach this view.
     */
    private MediaManager.MediaListCallback mediaListener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaManager.getInstance().removeListener(mediaListener);
    }

    /**
     * Builds the callback and asks the delegate for media at once. If the adapter does not exist
     * yet, the NullPointerException from notifyDataSetChanged is caught, and onMediaLoadedResult
     * returns false.
     */
    public void setDelegate(ScanDelegate delegate) {
        this.delegate = delegate;

        mediaListener = new MediaManager.MediaListCallback() {
            @Override
            protected boolean onMediaLoadedResult(List<MediaEntity> list) {
                try {
                    mediaEntities.clear();
                    mediaEntities.addAll(list);
                    previewBeans.clear();
                    if(!mediaEntities.isEmpty()){
                        Iterator<MediaEntity> iterator = mediaEntities.iterator();
                        if(null!=iterator) {
                            while (iterator.hasNext()) {
                                MediaEntity entity = iterator.next();
                                if (null==entity){
                                    continue;
                                }
                                previewBeans.add(new VideoImageBean(entity, 4));
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();

                    return true;
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onMediaLoaded(int mediaFirstIndex, List<MediaEntity> newMedias) {
                try {
                    mediaEntities.clear();
                    mediaEntities.addAll(newMedias);
                    previewBeans.clear();
                    if(!mediaEntities.isEmpty()){
                        Iterator<MediaEntity> iterator = mediaEntities.iterator();
                        if(null!=iterator) {
                            while (iterator.hasNext()) {
                                MediaEntity entity = iterator.next();
                                if (null==entity){
                                    continue;
                                }
                                previewBeans.add(new VideoImageBean(entity, 4));
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaCleared() {

            }

        };

        delegate.getMediaList(mediaListener);
    }

    /**
     * Each call creates a fresh layout manager and adapter. notifySelectionChanged reads this
     * layoutManager, and the media callbacks use this adapter.
     */
    public void setColumnCount(int count) {
        layoutManager = new GridLayoutManager(getContext(), count);
        setLayoutManager(layoutManager);

        adapter = new GalleryAdapter();
        setAdapter(adapter);
    }

    public GalleryScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryScanView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads mediaEntities directly, so the item count always equals that list's size.
     */
    private class GalleryAdapter extends Adapter<GalleryAdapter.GalleryViewHolder> {

        class GalleryViewHolder extends ViewHolder {

            ViewGroup itemContainer;

            ImageView imageView;

            ImageView checkView;

            FrameLayout clickCheckView;

            public GalleryViewHolder(View itemView) {
                super(itemView);

                itemContainer = itemView.findViewById(R.id.item);
                imageView = itemView.findViewById(R.id.img);
                checkView = itemView.findViewById(R.id.check);
                clickCheckView = itemView.findViewById(R.id.click_check);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                bindSelection(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {

            // An index out of range or a null entry ends the bind early, so a recycled holder
            // keeps its old image and listeners.
            MediaEntity entity = null;
            try {
                if (null != mediaEntities) {
                    entity = mediaEntities.get(position);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(null==entity) return;

            String imgUrl;

            // A video shows its thumbPath, and a missing or zero-length file is only logged. An
            // image shows its own path, and any other type loads null.
            if(entity.type.equals(MediaEntity.MediaType.Video)){
                String imgPath = entity.thumbPath;
                imgUrl = imgPath;
                if (!TextUtils.isEmpty(imgPath)) {
                    File file = new java.io.File(imgPath);
                    if (!file.exists() || file.length() <= 0) {
                        Logger.warn("GalleryShowView", "video thumb not exists " + imgPath + "  " + file.exists() + "   " + file.length());
                    }
                } else {
                    Logger.warn("GalleryShowView", "video thumb not exists " + imgPath);
                }
            }
            else if(entity.type.equals(MediaEntity.MediaType.Image)){
                imgUrl = entity.path;
            }else {
                imgUrl = null;
            }

            GlideLoader.with(getContext()).load(imgUrl).placeholder(R.drawable.im_image_default).into(holder.imageView);


            // Holders are recycled, so selectView is cleared only when the view it points to is
            // rebound to an unselected item. It is not cleared for every unselected bind.
            if (selectedList.isSelected(entity)) {
                holder.checkView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_album_select_bg));
                selectView = holder.imageView;
            } else {
                holder.checkView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_album_unselect_bg_));
                if (selectView == holder.imageView) {
                    selectView = null;
                }
            }

            // Effectively final copy, so the anonymous listener can capture it.
            MediaEntity finalEntity = entity;
            holder.clickCheckView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedList == null) {
                        return;
                    }

                    // Tapping the selected item deselects it and leaves nothing selected.
                    // Selecting another item clears the list first, so the old choice is replaced.
                    if (selectedList.isSelected(finalEntity)) {
                        selectedList.setSelected(false,finalEntity);
                        selectView = null;
                    } else {
                        selectedList.clear();
                        selectedList.setSelected(true, finalEntity);
                        selectView = holder.imageView;
                    }

                    // Redraws every visible cell, so the cell that lost the selection also loses
                    // its check mark.
                    notifySelectionChanged();

                    if (delegate != null) {
                        delegate.onSelectionChanged();
                    }
                }
            });

            holder.itemContainer.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // position is captured when the cell is bound and is used as the start index
                    // into previewBeans.
                    previewHelper.openPreview(v, position);
                }
            });
        }

        /**
         * Uses the same lookup guards as the full bind but only swaps the check drawable; it
         * leaves selectView alone.
         */
        public void bindSelection(@NonNull GalleryViewHolder holder, int position) {

            MediaEntity entity = null;
            try {
                entity = mediaEntities.get(position);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(null==entity) return;

            if (selectedList==null){
                return;
            }

            if (selectedList.isSelected(entity)) {
                holder.checkView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_album_select_bg));
            } else {
                holder.checkView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_album_unselect_bg_));
            }
        }

        // Refreshes only the check state of the visible items.
        void notifySelectionChanged() {
            // Example: with items 8 to 19 on screen, this becomes notifyItemRangeChanged(8, 12,
            // "select").
            int begin = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();

            notifyItemRangeChanged(begin, end - begin + 1, "select");
        }

        @Override
        public int getItemCount() {
            return mediaEntities.size();
        }

        @NonNull
        @Override
        public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item_gallery_scan layout must contain the ids item, img, check and click_check,
            // which the holder looks up.
            return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_scan, parent, false));
        }
    }


    /**
     * Opens the browser over previewBeans and, for the shared transition, finds the grid cell that
     * matches the item being browsed.
     */
    private class ImagePreviewHelper {


        private void openPreview(View v, int position) {
            ImageBrowseActivity.start(getContext(), previewBeans, position, false, v, null, new ImageBrowseCallback() {
                @Override
                public View getTransitionView(Object data) {
                    // With null data or an empty file path, there is no transition view. Otherwise
                    // the first bean with the same path wins, so duplicate paths resolve to the
                    // earliest cell.
                    if (data == null) return null;
                    VideoImageBean bean = (VideoImageBean) data;
                    if (TextUtils.isEmpty(bean.getFilePath())) {
                        return null;
                    }

                    int realIndex = -1;
                    for(int i = 0; i< previewBeans.size(); ++i){
                        VideoImageBean entity = previewBeans.get(i);
                        if(entity.getFilePath().equals(bean.getFilePath())){
                            realIndex = i;
                            break;
                        }
                    }

                    if (realIndex == -1) {
                        return null;
                    }

                    GalleryAdapter.GalleryViewHolder holder = null;
                    try {
                        holder = (GalleryAdapter.GalleryViewHolder) findViewHolderForLayoutPosition(realIndex);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (holder == null) {
                        return null;
                    }
                    // A holder is used only if its itemView is a current child of this
                    // RecyclerView, that is, laid out on screen. Otherwise null is returned and
                    // there is no transition.
                    boolean visible = false;
                    for (int i = 0; i < getChildCount(); ++i) {
                        if (getChildAt(i) == holder.itemView) {
                            visible = true;
                            break;
                        }
                    }

                    if (visible == false) {
                        return null;
                    }

                    return holder.itemContainer;
                }
            });
        }
    }

}
