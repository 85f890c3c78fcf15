/*
 * Base RecyclerView adapter over a list of clipboard clip items, shared by the file and media
 * pickers. Subclasses bind rows and decide what counts as selected. The base owns the list, the
 * per-item visible flag used as the checked state, and the reporting of selection counts to an
 * optional SelectionListener. setItems may be called from any thread and switches to the main
 * thread before swapping the list. Each swap also re-reads SendOptions from the listener, so the
 * listener must be set before items arrive for those options to be filled.
 */
package com.im.chat.chatwindow.widgets.panels.input.adapters;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.chat.chatwindow.widgets.panels.input.customUi.UriListView;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUriListAdapter extends RecyclerView.Adapter {
    /**
     * updateItems assigns the caller's list as-is, so the adapter and the caller work on the same
     * list object.
     */
    protected List<ClipboardHelper.ClipItem> items = new ArrayList<>();
    protected SelectionListener selectionListener;
    /**
     * Taken from the listener on each items update. It stays null until setItems runs with a
     * listener attached.
     */
    protected SendOptions sendOptions;

    /**
     * Reports the full list size as the selected count without checking the visible flags.
     */
    private void updateItems(List<ClipboardHelper.ClipItem> clipItems) {
        items = clipItems;
        notifyDataSetChanged();

        if (selectionListener != null) {
            selectionListener.onSelectedCountChanged(items.size());
            sendOptions = selectionListener.getSendOptions();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Stores the checked state in the item's visible flag, then recounts every visible item from
     * scratch, so the count stays right even if other flags changed elsewhere. Example: three
     * items with two visible; unchecking one of them reports 1. The row to refresh is found with
     * indexOf, which goes by ClipItem equality.
     */
    protected void setItemChecked(ClipboardHelper.ClipItem item, boolean isChecked) {
        item.visible = isChecked;

        int count = 0;
        for (ClipboardHelper.ClipItem clipItem : items) {
            if (clipItem.visible) {
                count++;
            }
        }

        if (selectionListener != null) {
            selectionListener.onSelectedCountChanged(count);
        }

        notifyItemChanged(items.indexOf(item));
    }

    /**
     * Inflates without attaching to the parent, as RecyclerView requires for holder views. The
     * parent is still passed so that its layout params apply.
     */
    protected View inflateLayout(int layoutId, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(layoutId, viewGroup, false);
        return view;
    }

    public void setItems(final List<ClipboardHelper.ClipItem> clipItems) {
        // Adapter updates must happen on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateItems(clipItems);
                }
            });
        } else {
            updateItems(clipItems);
        }

    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Callbacks into the host panel: selection counts, the empty case, per-item permission checks,
     * a step run before preview that ends in a CopyCallback, and the send target.
     */
    public interface SelectionListener {
        boolean isSelectionEnabled();

        void onSelectedCountChanged(int count);

        void onEmptySelection();

        boolean canSelect(app.item.Item targetData);

        void runAfterCheck(UriListView.CopyCallback callback);

        void hideLoading();

        SendOptions getSendOptions();
    }

    /**
     * Where the eventual send goes. MediaSelectAdapter forwards these fields to the image browser.
     */
    public static class SendOptions {
        public String dialogId = null;
        public boolean inDiscussion = false;
        public boolean inSchedule = false;
    }

    public abstract List<ClipboardHelper.ClipItem> getSelectedItems();
}
