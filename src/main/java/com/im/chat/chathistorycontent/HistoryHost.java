/*
 * Host callbacks for a history list: dialog key, context, mode flags, refresh and load-finished
 * notice.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;

public interface HistoryHost {
    void refreshData();

    String getDialogKey();

    Context getContext();

    boolean isSelectMode();

    boolean isSearchMode();

    void onLoadFinished();
}
