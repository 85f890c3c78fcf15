/*
 * Shows the recent-items tab of the emoji panel as one grid of titled sections. setRecents splits
 * the Recent list into emojis and stickers, pads the emoji section so a delete key sits at the end
 * of its first row, and hands the flattened items to the adapter. RecentAdapter picks a holder per
 * item type, and a span lookup on a 40-span grid sizes titles, emojis and stickers. Each section
 * title has a button that clears that category's recents through RecentEmojiStickerManager.
 */
package com.im.chat.emot.widget.emoji.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseApplication;
import com.im.R;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.widget.emoji.EmojiItem;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.holder.EmojiHolder;
import com.im.chat.emot.widget.emoji.holder.ImageEmojiHolder;
import com.im.chat.emot.widget.emoji.holder.StickerHolder;
import com.im.chat.emot.widget.emoji.holder.TitleHolder;
import com.im.common.adapter.BaseViewHolder2;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class RecentView extends AbsVPView<EmojiItem, EmojiPanelConfig> {
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_EMOJI = 1;
    private static final int VIEW_TYPE_STICKER = 2;
    private static final int VIEW_TYPE_CUSTOM_EMOJI = 4;

    public RecentView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        recyclerView = new AnimEmojiRecyclerview(getContext());
        recyclerView.setHasFixedSize(true);
        // 40 spans fit both cell sizes used below: emojis take 5 spans (8 per row) and stickers
        // take 8 spans (5 per row).
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5 + 35));
        adapter = new RecentAdapter();
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);
        addView(recyclerView, LayoutParamsFactory.createWithMargins(-1, -1, Gravity.TOP, BaseLayout.getDp8(), 0, BaseLayout.getDp8(), 0));
    }

    @Override
    public void setData(Object value) {
        setRecents(value);
    }

    /**
     * The argument must be a List of Recent; a null returns early and keeps the current items.
     * Entries that are neither Recent.Emoji nor Recent.Sticker are skipped.
     */
    void setRecents(Object recents) {
        List<Recent> recents1 = (List<Recent>) recents;
        if (recents1 == null) {
            return;
        }

        // Items are cleared before grouping, so a list with no emojis or stickers gives the
        // adapter an empty list.
        items.clear();

        ArrayList<EmojiItem> emojis = new ArrayList<>();
        ArrayList<EmojiItem> stickers = new ArrayList<>();

        for (Recent recent : recents1) {
            if (recent instanceof Recent.Emoji) {
                emojis.add(new EmojiItem((Recent.Emoji) recent));
            } else if (recent instanceof Recent.Sticker) {
                stickers.add(new EmojiItem((Recent.Sticker) recent));
            }
        }

        if (!emojis.isEmpty()) {
            //emoji title
            EmojiItem title = new EmojiItem();
            title.title = BaseApplication.getInstance().getString(R.string.chat_emoji_title);

            items.add(title);

            // Fills the first emoji row up to seven cells so the delete key lands on the eighth.
            // For 3 emojis, dummyCount is 8 - 3 - 1 = 4, giving 7 entries. With 7 emojis no
            // dummies are added, and with 8 or more the row is already full.
            if (emojis.size() < 8) {
                int dummyCount = 8 - emojis.size() - 1;//-1 is delete

                if (dummyCount > 0) {
                    for (int i = 0; i < dummyCount; i++) {
                        EmojiItem dummy = new EmojiItem();
                        dummy.isDeletable = true;

                        emojis.add(dummy);
                    }
                }
            }

            EmojiItem delete = new EmojiItem();
            delete.isPinned = true;
            delete.emojiText = "/DEL";

            // Index 7 is always valid: padding leaves at least 7 entries. With 8 or more emojis,
            // the eighth and later emojis move one cell right so delete stays the last cell of the
            // first row.
            emojis.add(7, delete);

            items.addAll(emojis);
        }

        if (!stickers.isEmpty()) {
            EmojiItem title = new EmojiItem();
            title.title = BaseApplication.getInstance().getString(R.string.chat_sticker_title);

            items.add(title);

            // Stickers get a title but no padding or delete key.
            items.addAll(stickers);
        }

        // adapter is only created in initViews, so data set before that is kept in items but not
        // pushed to the adapter.
        if (adapter != null) {
            adapter.setData2(items);
        }
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    private class RecentAdapter extends EmojiBaseAdapter<EmojiItem> {

        @Override
        public @NonNull BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseViewHolder2 holder;

            switch (viewType) {
                case VIEW_TYPE_TITLE -> {
                    holder = new RecentTitleHolder(
                            createView(R.layout.view_holder_category_title, parent));
                }

                case VIEW_TYPE_EMOJI -> holder = EmojiHolder
                        .create(parent.getContext(), emojiPopupWindow, popupWidth, popupHeight, true, delegate);

                case VIEW_TYPE_STICKER -> holder = StickerHolder.create(parent.getContext(),
                        touchListener,
                        true, delegate);
                case VIEW_TYPE_CUSTOM_EMOJI -> holder = ImageEmojiHolder.create(parent.getContext(), null, delegate);

                default -> throw new IllegalArgumentException("unknown type: " + viewType);
            }

            return holder;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

            if (lm instanceof GridLayoutManager) {
                GridLayoutManager gl = (GridLayoutManager) lm;

                gl.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Titles span the whole row. Any view type not listed gets 0 spans, though
                        // getItemViewType only returns the listed ones.
                        return switch (getItemViewType(position)) {
                            case VIEW_TYPE_TITLE -> gl.getSpanCount();

                            case VIEW_TYPE_EMOJI, VIEW_TYPE_CUSTOM_EMOJI -> 5;

                            case VIEW_TYPE_STICKER -> 8;

                            default -> 0;
                        };
                    }
                });
            }
        }

        @Override
        public long getItemId(int position) {
            // Stable ids come from each EmojiItem's hashCode(), so their stability depends on how
            // EmojiItem implements it.
            return items.get(position).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            // The order of checks matters: a non-empty title wins, then the sticker flag, then
            // customEmoji. Anything else, including the delete key and dummies, is a plain emoji
            // cell.
            EmojiItem item = items.get(position);

            if (!TextUtils.isEmpty(item.title)) {
                return VIEW_TYPE_TITLE;
            }

            if (item.isSticker) {
                return VIEW_TYPE_STICKER;
            }

            return item.customEmoji != null ? VIEW_TYPE_CUSTOM_EMOJI : VIEW_TYPE_EMOJI;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        private class RecentTitleHolder extends TitleHolder {

            RecentTitleHolder(View view) {
                super(view);
            }

            @Override
            public void bind(int position, EmojiItem item) {
                super.bind(position, item);

                // The delete button is always made visible on recent-section titles, and its
                // listener is set again on every bind.
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(v -> onTitleClick(item, v));
            }

            private void onTitleClick(EmojiItem item, View view) {
                // The category to clear is chosen by comparing the title text with the two
                // localized title strings; a title matching neither clears nothing.
                if (itemView.getContext().getString(R.string.chat_sticker_title).equals(item.title)) {
                    RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).clearRecentSticker();
                } else if (itemView.getContext().getString(R.string.chat_emoji_title).equals(item.title)) {
                    RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).clearRecentEmoji();
                }
            }
        }
    }
}
