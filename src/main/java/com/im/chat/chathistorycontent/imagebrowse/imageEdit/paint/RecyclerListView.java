package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for plain lists: its adapters tell which rows take taps
 * ({@link ItemAdapter#isEnabled}), and rows are held in {@link ItemViewHolder}s.
 */
public class RecyclerListView extends RecyclerView {

    public RecyclerListView(Context context) {
        super(context);
    }

    public abstract static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /** Whether the row shown by this holder responds to taps. */
        public abstract boolean isEnabled(RecyclerView.ViewHolder holder);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
