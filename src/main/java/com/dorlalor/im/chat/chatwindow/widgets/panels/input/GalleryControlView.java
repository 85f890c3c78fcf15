/*
 * Container that swaps between a cached album-list view and a freshly built grid for one album,
 * getting both from a ControlDelegate. Only one child is attached at a time. setDelegate opens the
 * all-media grid straight away, and isAtRoot drives back navigation.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorlalor.im.common.media.MediaManager;

public class GalleryControlView extends FrameLayout {

    public interface ControlDelegate {
        GalleryView createGalleryView();
        View createDetailView(String bucketName);
    }

    private GalleryView galleryView;
    private View detailView;
    private ControlDelegate delegate;


    public GalleryControlView(@NonNull Context context) {
        super(context);
    }

    public GalleryControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true only when the album list exists and no grid is showing. Otherwise it switches
     * to the album list, creating it on first use, and returns false, so repeated back presses
     * step from grid to list to exit.
     */
    public boolean isAtRoot() {
        if (galleryView == null) {
            showGalleryView();
        } else if (detailView != null){
            showGalleryView();
        } else {
            return true;
        }
        return false;
    }

    public void showGalleryView() {
        if (delegate == null) {
            return;
        }
        // Clearing detailView is what lets the next isAtRoot call treat the album list as root.
        detailView = null;
        this.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        if (galleryView == null) {
            galleryView = delegate.createGalleryView();
        }
        this.addView(galleryView, params);
    }

    public void showDetailView(String bucket) {
        if (delegate == null) {
            return;
        }
        this.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // A new grid is requested on every call; a null result leaves the container empty.
        detailView = delegate.createDetailView(bucket);
        if (detailView != null) {
            this.addView(detailView, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setDelegate(ControlDelegate delegate) {
        this.delegate = delegate;
        showDetailView(MediaManager.ALL_ALBUM);
    }
}
