/*
 * Connects a bucket list loader to a bucket view. A data change in the loader refreshes the view,
 * and a bucket click passes the bucket string to the caller's BucketSelectListener.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;

public class MediaBucketHolder {

    public MediaListLoader dataSource;
    public MediaBucketView bucketView;
    public MediaBucketHolder(Context context, boolean imageOnly, final BucketSelectListener listener) {
        // With a null listener the constructor returns early, so both dataSource and bucketView
        // stay null and callers must check them before use.
        if (listener == null) {
            return;
        }
        dataSource = new MediaListLoader(imageOnly, new MediaListLoader.DataChangeListener() {
            @Override
            public void onDataChanged() {
                bucketView.refresh();
            }
        });
        bucketView = new MediaBucketView(context, dataSource, new MediaBucketView.OnBucketClickListener() {
            @Override
            public void onBucketClick(String bucket) {
                if (listener == null) {
                    return;
                }
                listener.onBucketSelected(bucket);
            }
        });

    }

    public interface BucketSelectListener {
        void onBucketSelected(String bucket);
    }
}
