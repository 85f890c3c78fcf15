/*
 * Builds row holders for a mixed list of MultiItem entries, picking the holder class by view type.
 * The folder, search-result and label holders all share the SelectorCallback given at
 * construction.
 */
package com.im.search.select;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.hint.TitleHintHolder;

import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.search.select.viewhoder.FolderTypeViewHolder;
import com.im.search.select.viewhoder.LabelSelectorViewHolder;
import com.im.search.select.viewhoder.SearchResultViewHolder;

public class SelectItemAdapter extends BaseRecyclerAdapter<MultiItem> {

    private final SelectorCallback callback;

    public SelectItemAdapter(SelectorCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types 0 to 3 map to the title hint, folder type, search result and label selector
        // holders. Any other type returns null.
        if (viewType == 0) {
            return new TitleHintHolder(parent);
        } else if (viewType == 1) {
            return new FolderTypeViewHolder(callback, parent);
        } else if (viewType == 2) {
            return new SearchResultViewHolder(callback, parent);
        } else if (viewType == 3) {
            return new LabelSelectorViewHolder(callback, parent);
        }
        return null;
    }
}
