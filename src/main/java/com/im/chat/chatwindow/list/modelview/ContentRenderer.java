/*
 * Contract for the part that measures and draws a message's inner view of type T, builds its
 * context menu, binds it to a cell and reports its leading and trailing space.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.util.Size;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.menu.MenuItemBuilder;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;

interface ContentRenderer<T extends MessageInnerView> {
    /**
     * Must return a non-null size worked out from the list's width and height specs.
     */
    @NonNull
    Size measureContent(
            int chatListWidthSpec,
            int chatListHeightSpec,
            @NonNull T activityWindow
    );

    void drawContent(
            Canvas canvas,
            @NonNull T activityWindow
    );

    MenuItemBuilder createMenu(
            ChatMainView chatView,
            ChatMessageCell cell,
            MessageItemModel vm,
            T binder
    );

    void bindCell(@NonNull MessageItemModel renderCell);

    int getTrailingSpace(boolean stylePriOn);

    int getLeadingSpace(boolean styleSecOn);
}
