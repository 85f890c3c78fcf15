/*
 * Converts pin list entries into top-bar UI items, decodes image bytes, and posts an event telling
 * a dialog's top pin bar to refresh.
 */
package com.im.chat.topbarpin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlenix.utils.EventBus;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.chat.topbarpin.ui.TopBarPinItem;

import java.util.ArrayList;
import java.util.List;

public class TopBarPinHelper {

    /**
     * Null or empty input returns null without decoding; BitmapFactory also returns null for bytes
     * it cannot decode.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap = null;
        if (data != null && data.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * Returns null for a null item; otherwise copies the dialog id, server message id and message
     * into a new item.
     */
    public static TopBarPinItem toUiModel(PinListItem item) {
        TopBarPinItem topbarPinItem = null;
        List<TopBarPinItem> items = new ArrayList<>();
        if (item != null) {
            topbarPinItem = new TopBarPinItem(item.getDialogId(), item.getMsgServerId(), item.getMessage());
        }
        return topbarPinItem;
    }

    /**
     * Returns an empty list for null input and keeps the input order otherwise.
     */
    public static List<TopBarPinItem> toUiModels(List<PinListItem> items) {
        List<TopBarPinItem> topbarPinItems = new ArrayList<>();
        if (items != null) {
            for (PinListItem item : items) {
                TopBarPinItem topbarPinItem = new TopBarPinItem(item.getDialogId(), item.getMsgServerId(), item.getMessage());
                topbarPinItems.add(topbarPinItem);
            }
        }
        return topbarPinItems;
    }

    public static void postNeedUpdateEvent(String dialogId, long userId) {
        // The current time in milliseconds plus the class's string form, so each post gets its own
        // topic string.
        final String topic = System.currentTimeMillis() + String.valueOf(TopBarPinHelper.class);
        EventBus.Event event = new EventBus.Event(userId);
        // Subscribers listen on the dialog id followed by this suffix; the user id goes into the
        // event's constructor.
        event.target = dialogId + "-UI-TOPBAR_PIN_NEED_UPDATE";
        event.topic = topic;
        EventBus.getInstance().post(event);
    }
}
