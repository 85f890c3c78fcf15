/*
 * Click listener for the empty-folder holder that passes each click to ClickHelper.safeClick with
 * itself as listener; doClick asks the holder to open a new folder.
 */
package com.im.chat.recent.adapter;

import android.view.View;

import com.im.common.widget.ClickHelper;
import com.im.common.widget.SafeClickListener;

public final class ItemClickListener implements SafeClickListener {
    public final ConversationFolderAdapter.FolderEmptyHolder holder;

    public ItemClickListener(ConversationFolderAdapter.FolderEmptyHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void doClick(View v) {
        holder.openNewFolder(v);
    }

    @Override
    public void onClick(View view) {
        ClickHelper.safeClick(this, view);
    }
}
