/*
 * Lets the image browser find the grid cell that shows a given bean. It scans the MediaView's
 * attached children and compares each holder's bean file path with the requested one, returning
 * null when nothing matches.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider;

class ThumbnailViewFinder implements ViewProvider {

    private final MediaClickHandler handler;

    ThumbnailViewFinder(MediaClickHandler mediaClickHandler) {
        this.handler = mediaClickHandler;
    }

    /**
     * Only attached children are searched, so a bean scrolled out of view gives null, as does null
     * data or data that is not a VideoImageBean. Matching is by file path, so a different bean
     * object with the same path still matches.
     */
    @Override
    public View getView(Object srcData) {
        View targetView = null;
        if (srcData != null && srcData instanceof VideoImageBean) {
            String mPath = ((VideoImageBean) srcData).getFilePath();
            for (int i = 0; i < handler.panel.mediaView.getChildCount(); ++i) {
                View child = handler.panel.mediaView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = handler.panel.mediaView.getChildViewHolder(child);
                    if (holder != null) {
                        int adapterPosition = holder.getAdapterPosition();
                        // A holder without a position (-1) or one past the current list is
                        // skipped, which keeps getBeanAt from throwing.
                        if (adapterPosition >= 0 && adapterPosition < handler.panel.mediaManager.getBeans().size()) {
                            VideoImageBean bean = handler.panel.mediaManager.getBeanAt(adapterPosition);
                            // A bean with an empty file path never matches, even when the
                            // requested path is empty too.
                            if (bean != null && !TextUtils.isEmpty(bean.getFilePath())
                                    && bean.getFilePath().equals(mPath)) {
                                targetView = holder.itemView;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return targetView;
    }
}
