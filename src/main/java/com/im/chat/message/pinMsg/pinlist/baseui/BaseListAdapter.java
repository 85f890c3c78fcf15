/*
 * Generic RecyclerView adapter that keeps a list of rows and reports each row's cached viewType.
 * It binds rows through BaseViewHolder2.bind and passes clicks and long clicks to an
 * ItemActionListener. Subclasses only create holders. setItems replaces the whole list and always
 * does the update on the main thread.
 */
package com.im.chat.message.pinMsg.pinlist.baseui;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T extends BaseListItem > extends RecyclerView.Adapter<BaseViewHolder2> {
    ItemActionListener listener  ;
    public BaseListAdapter(ItemActionListener listener) {
        this.listener = listener ;
    }


    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    public interface ItemActionListener<T extends BaseListItem> {
        void onItemLongClick(int position, T item);
        void onItemClick(int position, T item);
    }


    public List<T>  items = new ArrayList<>();


    /**
     * Returns null when pos is at or past the end of the list.
     */
    public T getItem(int pos) {
        if(items != null && items.size() > pos) {
            return items.get(pos);
        }
        return null;
    }


    public List<T> getItems() {
        return items;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the row's stored viewType field, not getViewType(), so the value fixed at
        // construction is used.
        T item = items.get(position);
        return item.viewType;
    }

    protected View inflate2(int resource, ViewGroup root) {
        LayoutInflater layoutInflater = LayoutInflater.from(root.getContext());
        return layoutInflater.inflate(resource, root, false);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {

        holder.bind(items.get(position));

        // Click handlers are attached only when a listener was given, and they are set again on
        // each bind.
        if(listener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at click time rather than captured at bind, so a row
                    // shifted by removeItem still reports its current index. NO_POSITION, returned
                    // when the holder has no adapter position, means the click is ignored.
                    int pos = holder.getAbsoluteAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    listener.onItemLongClick(pos, items.get(pos));
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAbsoluteAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClick(pos, items.get(pos));
                }
            });


        }
    }


    public void removeItem(int pos){
        if(pos >= 0 &&  items != null && items.size() > pos) {
            // A full refresh rather than notifyItemRemoved, so every visible row rebinds.
            items.remove(pos);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> yourItems) {
        // Off the main thread, the swap is posted to the UI thread, so both the list change and
        // notifyDataSetChanged happen there.
        if(!isMainThread()) {
            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(yourItems != null) {
                        // Copied so that later changes to the caller's list do not alter the
                        // adapter; null becomes an empty list.
                        items = new ArrayList<>(yourItems);
                    } else {
                        items = new ArrayList<>();
                    }

                    notifyDataSetChanged();
                }
            });
        } else {
            if(yourItems != null) {
                items = new ArrayList<>(yourItems);
            } else {
                items = new ArrayList<>();
            }

            notifyDataSetChanged();
        }
    }



}
