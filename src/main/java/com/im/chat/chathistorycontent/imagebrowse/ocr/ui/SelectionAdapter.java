/*
 * Base adapter that DragSelectRecyclerView requires: selectItem is called for each position a drag
 * reaches, and toggleItem for the item where a horizontal drag starts.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected volatile int mFirstPosition = 0;
    protected volatile int mLastPosition = 0;
    protected abstract void selectItem(int position);
    protected abstract void toggleItem(int position);

    protected volatile boolean mEnabled = true;
}
