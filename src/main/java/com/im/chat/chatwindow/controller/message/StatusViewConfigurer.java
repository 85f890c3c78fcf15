/*
 * Prepares a message status view: resets its state from the left-direction flag, adds the status
 * icon only for right-aligned messages, then sets the time, which needs the binder to be a
 * MessageItemModel or the cast throws.
 */
package com.im.chat.chatwindow.controller.message;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelStatusView;

public final class StatusViewConfigurer {

    @NonNull
    public static ModelStatusView configure(ViewBinder.TypeApply apply, @NonNull ViewBinder binder, @NonNull ModelStatusView view) {
        view.updateState(false, binder.isDirectLeft());
        if (binder.isDirectRight()) {
            view.updateStatusIcon(binder);
        }
        view.updateTime((MessageItemModel) binder);
        return view;
    }
}
