/*
 * Keeps a local copy of the shared MediaManager's bucket list, limited to images when imageOnly is
 * set and unfiltered otherwise. register() subscribes to MediaManager.INSTANCE and copies the
 * buckets at once if loading has already finished. Later load events copy them again through the
 * same listener. Each non-empty copy notifies the panel listener so the view can redraw.
 * unregister() drops the subscription, and the position accessors read only from the local copy.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import com.im.common.media.MediaEntity;
import com.im.common.media.MediaManager;

import java.util.ArrayList;
import java.util.List;

public class MediaListLoader {

    private List<MediaManager.BucketBean> items = new ArrayList<>();

    private DataChangeListener panelListener;
    private MediaManager.LoadListener loadListener;
    private MediaEntity.MediaType mediaType;

    interface DataChangeListener {
        void onDataChanged();
    }

    public MediaListLoader(boolean imageOnly, DataChangeListener listener) {
        this.panelListener = listener;
        // A null type is passed to getBucketList as the "all media" filter; imageOnly narrows it
        // to IMAGE.
        this.mediaType = null;
        if (imageOnly) {
            this.mediaType = MediaEntity.MediaType.IMAGE;
        }
        loadListener = new MediaManager.LoadListener() {
            @Override
            public void onMediaLoaded() {
                List<MediaManager.BucketBean> items = MediaManager.INSTANCE.getBucketList(mediaType);
                applyItems(items);
            }
        };
    }

    private void applyItems(List<MediaManager.BucketBean> items) {
        // A null or empty result keeps the previous buckets and sends no change notification.
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        if (panelListener != null) {
            panelListener.onDataChanged();
        }
    }


    public void register() {
        MediaManager manager = MediaManager.INSTANCE;
        manager.registerLoadListener(loadListener);

        // Copies existing buckets right away when the manager reports loading finished, instead of
        // waiting for the next listener callback.
        if (manager.getLoadFinished()) {
            applyItems(manager.getBucketList(mediaType));
        }

    }

    public void unregister() {
        MediaManager.INSTANCE.unRegisterLoadListener(loadListener);
    }

    public String getItemTitleWithSize(int position) {
        MediaManager.BucketBean item = getItem(position);
        if (item != null) {
            // Example: a bucket named Camera with length 12 gives "Camera(12)".
            return item.getBucketName() + "(" + item.getLength() + ")";
        }
        return "";
    }

    public String getItemTitle(int position) {
        MediaManager.BucketBean item = getItem(position);
        if (item == null) {
            return "";
        }
        return item.getBucketName();
    }

    public String getItemLocation(int position) {
        MediaManager.BucketBean item = getItem(position);
        if (item == null) {
            return "";
        }
        // The location text is the name of the bucket's first entry.
        return item.getFirstData().getName();
    }

    public MediaManager.BucketBean getItem(int position) {
        return items.get(position);
    }

    public List<MediaManager.BucketBean> getItems() {
        return items;
    }


    public int getItemCount() {
        return items.size();
    }

}
