/*
 * Binds a GalleryMediaManager to a MediaView for a media picker whose item click runs a QR scan.
 * The manager's listener forwards selection and data changes to the view. The view's click
 * listener looks up the bean at the clicked position, decodes its file into a bitmap and passes it
 * to QrCodeHandler along with the returnResult flag given to the constructor.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.base.Pair2;
import com.im.common.media.file.BitmapUtils;
import com.im.common.qrcode.QrCodeHandler;

import java.util.List;

public class GalleryPanel {
    
    public GalleryMediaManager mediaManager;
    public MediaView mediaView;

    public GalleryPanel(Context context, final int startType, boolean showCamera, Pair2<Boolean, String> singleCheckText, final boolean returnResult) {
        // The listener below dereferences mediaView, which is assigned only after this constructor
        // returns, so the manager must not fire onSelectionChanged or onDataChanged while it is
        // being built.
        mediaManager = new GalleryMediaManager(startType, showCamera, null, singleCheckText, new GalleryMediaManager.GalleryListener() {
            @Override
            public void onSelectionChanged(int index, boolean isChecked) {
                GalleryPanel.this.mediaView.notifyCheckChanged();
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
                GalleryPanel.this.mediaView.refresh();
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
                // Ignores clicks while a scan is still in progress, so a click does not start
                // another scan on top of a running one.
                if (QrCodeHandler.isProcessing()) {
                    return;
                }
                VideoImageBean bean = GalleryPanel.this.mediaManager.getBeanAt(position);
                if (bean == null) {
                    return;
                }
                Bitmap bitmap = BitmapUtils.decodeScaledFile(bean.getPath(), 800);
                QrCodeHandler.scanBitmap(true, bitmap, returnResult);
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
