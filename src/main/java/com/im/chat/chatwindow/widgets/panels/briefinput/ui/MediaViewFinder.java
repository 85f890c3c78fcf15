/*
 * Finds the item view in the horizontal media strip whose gallery bean has the same file path as
 * the given bean. It checks only the children currently attached to the strip and returns null
 * when no child matches.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider;

class MediaViewFinder implements ViewProvider {

    final  MediaPanelCallback callback;

    MediaViewFinder(MediaPanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getView(Object data) {
        // Null, or any object that is not a VideoImageBean, returns null at once.
        if (data == null || !(data instanceof VideoImageBean)) {
            return null;
        }

        String targetPath = ((VideoImageBean) data).getFilePath();

        // Only attached children are searched, so a bean that is scrolled out of view returns
        // null.
        for (int i = 0; i < callback.panel.mediaView.getChildCount(); i++) {
            View child = callback.panel.mediaView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder holder = callback.panel.mediaView.getChildViewHolder(child);
                if (holder != null) {
                    // getAdapterPosition can be negative while layout is changing. The range check
                    // skips those holders and any position past the end of the gallery's beans.
                    int pos = holder.getAdapterPosition();
                    if (pos >= 0 && pos < callback.panel.gallery.getBeans().size()) {
                        VideoImageBean bean = callback.panel.gallery.getBeanAt(pos);
                        // The first matching child wins. Because the bean's own path is compared
                        // with equals, a null target path never matches.
                        if (bean != null && !TextUtils.isEmpty(bean.getFilePath()) && bean.getFilePath().equals(targetPath)) {
                            return holder.itemView;
                        }
                    }
                }
            }
        }
        return null;
    }

}
