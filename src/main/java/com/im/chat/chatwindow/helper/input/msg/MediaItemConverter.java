/*
 * Turns picked media beans into send items for a chat target, choosing a file item, an image item
 * or a video item for each bean. The single-bean entry wraps its argument in a one-element list
 * and delegates to the list conversion, so both paths follow the same rules.
 */
package com.im.chat.chatwindow.helper.input.msg;

import com.im.chat.chathistorycontent.bean.VideoImageBean;

import app.item.Item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: Converts media VideoImageBean items into SendItem objects.
 */

public class MediaItemConverter {

    /**
     * Returns the first converted item, or null when the bean is null or produced nothing, e.g. a
     * bean whose type is neither image nor video.
     */
    public static MessageSender.SendItem toMediaItem(final VideoImageBean mediaItem, final boolean forceFile, Item target) {
        if (mediaItem != null) {
            List<VideoImageBean> mediaItems = new ArrayList<>();
            mediaItems.add(mediaItem);
            List<MessageSender.SendItem> temp = toMediaItems(mediaItems, forceFile, target);
            if (temp != null && temp.size() > 0) {
                return temp.get(0);
            }
        }
        return null;
    }

    public static List<MessageSender.SendItem> toMediaItems(List<VideoImageBean> mediaItems, final boolean forceFile, Item target) {
        // Null or empty input yields null rather than an empty list.
        if (mediaItems == null || mediaItems.isEmpty()) {
            return null;
        }

        List<MessageSender.SendItem> items = new ArrayList<>();
        MessageSender.SendItem item = null;
        Iterator<VideoImageBean> it = mediaItems.iterator();
        if (it == null) {
            return null;
        }
        while (it.hasNext()) {
            VideoImageBean mediaItem = it.next();
            // When forceFile is true or bit 0x10000 of target.index is set, every bean becomes a
            // file item whatever its type, and that result is added without a null check.
            if (forceFile || (target.index & 0x10000) > 0) {
                item = MessageSender.newVideoFileItem(mediaItem, target);
                items.add(item);
                continue;
            }
            // Beans of any other type fall through and are dropped, so [image, video, other]
            // without forcing gives two items.
            if (mediaItem.getFileType() == VideoImageBean.TYPE_IMAGE) {
                item = MessageSender.newImageItem(mediaItem, target);
                if (item != null) {
                    items.add(item);
                }
                continue;
            }
            if (mediaItem.getFileType() == VideoImageBean.TYPE_VIDEO) {
                item = MessageSender.newMediaItem(mediaItem, target);
                if (item != null) {
                    items.add(item);
                }
                continue;
            }
        }
        return items;
    }
}
