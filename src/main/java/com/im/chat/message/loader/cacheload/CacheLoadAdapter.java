/*
 * Base RecyclerView adapter that draws its rows from one list of MultiItem values, taking each
 * row's view type from the item and handing the item to the holder's bind.
 */
package com.im.chat.message.loader.cacheload;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CacheLoadAdapter<T extends CacheLoadAdapter.CacheViewHolder, M extends com.im.common.adapter.MultiItem>
        extends RecyclerView.Adapter<T> {

    private List<M> items;

    public CacheLoadAdapter(@NonNull List<M> items) {
        // Keeps the caller's list itself, so later changes to it show up in the counts and
        // bindings.
        this.items = items;
    }

    public abstract class CacheViewHolder extends RecyclerView.ViewHolder {

        public CacheViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(@NonNull M object);
    }

    @Override
    public final void onBindViewHolder(@NonNull T holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).getItemType();
    }
}
