/*
 * Binds a GalleryMediaManager to a MediaView for picking a single photo. Manager callbacks forward
 * selection and data changes to the view. A click on an item reports the file path of the bean at
 * that position to the PhotoSelectListener given to the constructor.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.view.View;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.base.Pair2;

import java.util.List;

public class PhotoGalleryPanel {
    
    public GalleryMediaManager mediaManager;
    public MediaView mediaView;

    public interface PhotoSelectListener {
        void onPhotoSelected(String filePath);
    }

    public PhotoGalleryPanel(Context context, int startType, boolean showCamera, Pair2<Boolean, String> singleCheckText, final PhotoSelectListener listener) {
        // The listener uses mediaView, which is assigned only after this call returns, so the
        // manager must not fire these callbacks during its own construction.
        mediaManager = new GalleryMediaManager(startType, showCamera, null, singleCheckText, new GalleryMediaManager.GalleryListener() {
            @Override
            public void onSelectionChanged(int index, boolean isChecked) {
                PhotoGalleryPanel.this.mediaView.notifyCheckChanged();
            }

            @Override
            public void updateEdit() {
            }

            @Override
            public void onMediaReady() {
                GalleryListenerDefaults.onDefaultEvent(this);
            }

            @Override
            public void onDataChanged() {
                PhotoGalleryPanel.this.mediaView.refresh();
            }

            @Override
            public List getCurrentBeans() {
                return GalleryListenerDefaults.getDefaultBeans(this);
            }
        });
        mediaView = new MediaView(context, mediaManager, new MediaView.MediaActionListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (v == null) {
                    return;
                }
                VideoImageBean bean = PhotoGalleryPanel.this.mediaManager.getBeanAt(position);
                // A position with no bean, or a missing listener, ends the click silently.
                if (bean != null && listener != null) {
                    listener.onPhotoSelected(bean.getPath());
                }
            }

            @Override
            public void onSelectionChanged() {
            }

            @Override
            public boolean isSelectable() {
                return MediaActionDefaults.isSelectable(this);
            }
        });
    }
}
