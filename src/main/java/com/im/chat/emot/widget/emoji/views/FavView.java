/*
 * Shows favourite stickers as a 5-column grid headed by a full-width title row. setData rebuilds
 * the shared items list as one title item followed by one EmojiItem per StickerInfo, then hands it
 * to the adapter with a diff. The adapter returns view type 0 for items with a title and 2 for the
 * rest. The span lookup makes type-0 rows fill all columns while stickers take one column each.
 */
package com.im.chat.emot.widget.emoji.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.EmojiItem;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.holder.StickerHolder;
import com.im.chat.emot.widget.emoji.holder.TitleHolder;
import com.im.common.adapter.BaseViewHolder2;

import java.util.List;

public class FavView extends AbsVPView<EmojiItem, EmojiPanelConfig> {
    public FavView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        this.initRecyclerView();
        // Five stickers per row, and one row is prefetched.
        final LinearLayoutManager mgr = new GridLayoutManager(this.getContext(), 5);
        mgr.setInitialPrefetchItemCount(5);
        this.recyclerView.setLayoutManager(mgr);
        this.adapter = new FavAdapter();
        this.adapter.setHasStableIds(true);
        this.recyclerView.setAdapter(this.adapter);
        this.addView(this.recyclerView, LayoutParamsFactory.createSizeGravityWithMargins(-1, -1.0f, 48, 8.0f, 0.0f, 8.0F, 0.0F));
    }

    @Override
    public void setData(Object o) {
        // Unchecked cast: a non-List argument throws ClassCastException, and null leaves the
        // current items unchanged.
        List<StickerInfo> stickers = (List<StickerInfo>) o;
        if (null == stickers) {
            return;
        }
        this.items.clear();
        // Its non-empty title makes this item view type 0, the full-width header.
        EmojiItem title = new EmojiItem();
        title.title = getResources().getString(R.string.sticker_favorite);
        this.items.add(title);
        for(StickerInfo sticker : stickers) {
            this.items.add(new EmojiItem(sticker));
        }
        // The adapter is null until initViews runs, so earlier calls only fill items.
        if (null != this.adapter) {
            this.adapter.setDataWithDiff(this.items);
        }
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    private class FavAdapter extends EmojiBaseAdapter<EmojiItem> {
        @Override
        public long getItemId(int pos) {
            // Ids come from the item's hashCode, so items that are equal under hashCode share an
            // id.
            return FavView.this.items.get(pos).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: items [title, s1, s2] give types 0, 2, 2.
            if (TextUtils.isEmpty(FavView.this.items.get(position).title)) {
                return 2;
            }
            return 0;
        }

        @Override
        public @NonNull
        BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new TitleHolder(this.createView(R.layout.view_holder_category_title, parent));
                case 2:
                    return StickerHolder.create(parent.getContext(), FavView.this.touchListener, false, FavView.this.delegate);
                // Unreachable from getItemViewType, which returns only 0 or 2.
                default:
                    throw new IllegalArgumentException("unknown type: " + viewType);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
            // The lookup is installed only for a GridLayoutManager, which initViews provides.
            if (mgr instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) mgr;
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanIndex(int position, int spanCount) {
                        return super.getSpanIndex(position, spanCount);
                    }

                    // Title rows take the full width
                    @Override
                    public int getSpanSize(int position) {
                        // With 5 spans, a title takes all 5 and each sticker takes 1, so every
                        // sticker row holds up to 5.
                        return FavAdapter.this.getItemViewType(position) == 0 ? layoutManager.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
