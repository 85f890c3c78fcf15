/*
 * Builds a sticker picker with a tab strip of height 48 on top and a five-column grid below it,
 * shifted down by the same 48. Packs load asynchronously from UserStickerManager, and
 * applyStickers puts a pack made from the recent stickers in front of them. It then rebuilds one
 * tab per pack and shows the first. Picking a tab, from the strip or through selectTab(0), hands
 * that pack to the adapter, and tapping a cell reports the sticker and the current replace flag to
 * the listener. While attached to a window the view is registered for component callbacks and
 * passes memory signals to the GlideUtils loader.
 */
package com.im.chat.emot.widget;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.EmptyCell;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.RecyclerListView;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.StickerTabStrip;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.common.audio.widget.CircleImageView;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.common.glide.GlideUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class StickerMasksView extends FrameLayout implements ComponentCallbacks2 {

    /**
     * Receives each tapped sticker together with the replace flag in force at tap time.
     */
    public interface StickerSelectListener {
        void onStickerSelected(StickerInfo sticker, boolean replace);

        void onEmpty();
    }

    /**
     * View types returned by the adapter; EMPTY applies when there is no pack or the pack has zero
     * stickers.
     */
    private static final int VIEW_TYPE_STICKER = 0;
    private static final int VIEW_TYPE_EMPTY = 1;

    private final GridLayoutManager layoutManager;
    private final RecyclerView stickerList;
    private final StickerAdapter adapter;
    /**
     * Index 0 is the recent pack once applyStickers has run, and tab positions map one to one onto
     * this list.
     */
    private final List<StickerPackInfo> stickers = new ArrayList<>();
    private final StickerTabStrip tabStrip;

    private StickerSelectListener listener;
    private boolean replace;
    private int width;

    public StickerMasksView(Context context) {
        super(context);

        setBackgroundColor(0xff222222);

        stickerList = new RecyclerListView(context);
        stickerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        stickerList.setBackgroundColor(Color.parseColor("#333333"));
        stickerList.setLayoutManager(layoutManager = new GridLayoutManager(context, 5));
        stickerList.setPadding(0, BaseAndroidUtilities.dp(4), 0, 0);
        stickerList.setClipToPadding(false);
        adapter = new StickerAdapter(context);
        stickerList.setAdapter(adapter);

        // A top margin of 48 leaves room for the tab strip, which is added afterwards with a
        // height of 48 and so is drawn above the list.
        addView(stickerList, LayoutParamsFactory.createSizeGravityWithMargins(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.TOP, 0, 48, 0, 0));

        tabStrip = new StickerTabStrip(context);
        tabStrip.setBackgroundColor(0xff000000);
        addView(tabStrip, LayoutParamsFactory.createSizeWithGravity(
                RecyclerView.LayoutParams.MATCH_PARENT,
                48,
                Gravity.LEFT | Gravity.TOP));

        tabStrip.setListener(new StickerTabStrip.TabSelectListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        stickerList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onListScrolled();
            }
        });

        // Packs arrive later through the callback; until then stickers is empty and the adapter
        // has no pack.
        loadStickers();
    }

    private void onListScrolled() {
        // Returns NO_POSITION when the grid shows no items, as with an empty pack.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem == RecyclerView.NO_POSITION)
            return;
        onFirstVisiblePosition(firstVisibleItem);
    }

    private void onFirstVisiblePosition(int pos) {
    }

    /**
     * The flag picks the look, not the selection. Pack tabs pass true and get size 28 plus a
     * background that registers a 1 dp oval ring in the theme color under state_selected. The
     * recent tab passes false and gets size 24 with no background. Both keep an inset of 3 around
     * the image, which carries the tag "image" so callers can find it.
     */
    private FrameLayout createTabIcon(boolean isSelected) {

        int size = isSelected ? 28 : 24;
        int padding = isSelected ? 3 : 3;

        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(LayoutParamsFactory.createSizeGravityWithMargins(
                size, size,
                Gravity.CENTER, 12, 12, 12, 12));

        if (isSelected) {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setStroke(
                    BaseAndroidUtilities.dp(1),
                    SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()
            );

            StateListDrawable state = new StateListDrawable();
            state.addState(new int[]{}, null);
            state.addState(
                    new int[]{android.R.attr.state_selected},
                    bg
            );
            layout.setBackground(state);
        }

        CircleImageView avatar = new CircleImageView(getContext());
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setTag("image");
        layout.addView(
                avatar,
                LayoutParamsFactory.createSizeGravityWithMargins(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER,
                        padding, padding, padding, padding
                )
        );
        return layout;
    }

    /**
     * The recent pack is rebuilt from RecentEmojiStickerManager on every call, so here the list
     * always has at least one entry and selectTab(0) is in range. Its pending flag is set only
     * when there is at least one recent sticker. Its count is the size of the recent list; for
     * example, with no recents the count is 0, which gives an empty grid on the first tab.
     */
    private void applyStickers(List<StickerPackInfo> stickerList) {
        stickers.clear();
        List<Recent.Sticker> recentSticker = RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).getRecentStickers();
        StickerPackInfo pack = new StickerPackInfo();
        for (Recent.Sticker sticker : recentSticker) {
            pack.setPending(true);
            pack.addSticker(new StickerInfo(sticker));
        }
        pack.setStickerCount(recentSticker.size());
        stickers.add(pack);
        stickers.addAll(stickerList);
        rebuildTabs();
        selectTab(0);
    }

    private void loadStickers() {
        UserStickerManager.getInstance(CurrentUser.getUserId())
                .getMyStickerPacksAsync(this::applyStickers);
    }

    private void bindTabIcon(CircleImageView image, StickerInfo sticker) {
        if (sticker == null) return;
        image.loadSticker(sticker);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void selectTab(int pos) {
        if (stickers.isEmpty()) {
            stickerList.setVisibility(View.GONE);
        } else {
            // pos must be a valid index into stickers.
            StickerPackInfo sticker = stickers.get(pos);
            stickerList.setVisibility(View.VISIBLE);
            // The whole grid must be rebound because the adapter reads counts and items straight
            // from the pack it holds.
            adapter.setPack(sticker);
            adapter.notifyDataSetChanged();
        }
    }

    private void rebuildTabs() {
        if (tabStrip == null) return;
        tabStrip.clearTabs();
        for (int i = 0; i < stickers.size(); i++) {
            // Index 0 is the recent pack, which has no cover, so it gets a fixed drawable tinted
            // white with SRC_IN, which keeps the shape and replaces its colors.
            if (i == 0) {
                View tab = createTabIcon(false);
                ImageView image = tab.findViewWithTag("image");
                image.setImageDrawable(getResources().getDrawable(R.drawable.common_smails_recent));
                image.setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(R.color.white_final),
                        PorterDuff.Mode.SRC_IN
                ));
                tabStrip.addTab(tab);
            } else {
                View tab = createTabIcon(true);
                CircleImageView image = tab.findViewWithTag("image");
                // A null cover leaves the image empty, because bindTabIcon returns early.
                bindTabIcon(image, stickers.get(i).getCover());
                tabStrip.addTab(tab);
            }
        }
        tabStrip.scrollTo(0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal in onDetachedFromWindow so the context stops calling
        // back into a detached view.
        getContext().registerComponentCallbacks(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterComponentCallbacks(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a change in width, such as 720 to 1280 pixels after rotation, rebinds the grid, so
        // that the square cells are measured again.
        if (width != right - left) {
            width = right - left;
            refreshAdapter();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onLowMemory() {
        // Both memory callbacks pass the signal on to the image loader that GlideUtils returns for
        // this context.
        GlideUtils.withContext(getContext()).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        GlideUtils.withContext(getContext()).onTrimMemory(level);
    }

    public void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    /**
     * Serves the stickers of one pack at a time; setPack swaps the pack, and callers must notify
     * the adapter afterwards.
     */
    private class StickerAdapter extends RecyclerListView.ItemAdapter {

        private final Context context;
        private final RecyclerView.LayoutParams itemParams;
        private StickerPackInfo group;

        StickerAdapter(Context context) {
            this.context = context;
            this.itemParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            int dp8 = BaseAndroidUtilities.dp(8);
            itemParams.setMargins(dp8, dp8, dp8, dp8);
        }

        /**
         * setListener must have been called before any cell is tapped, since the listener is used
         * without a null check.
         */
        private void onStickerClicked(StickerInfo sticker, View v) {
            listener.onStickerSelected(sticker, replace);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        /**
         * Relies on getStickerCount not exceeding the size of getStickers; past the count, or with
         * no pack, it returns null.
         */
        public Object getItem(int position) {
            if (group != null && position < group.getStickerCount())
                return group.getStickers().get(position);
            return null;
        }

        @Override
        public int getItemCount() {
            return group != null ? group.getStickerCount() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return group == null || group.getStickerCount() <= 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_STICKER;
        }

        void setPack(StickerPackInfo group) {
            this.group = group;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_STICKER:
                    StickerInfo sticker = (StickerInfo) getItem(position);
                    ((StickerCustomEmojiView) holder.itemView).setSticker(sticker);
                    // The click listener is set again on every bind so that a recycled cell
                    // reports the sticker it now shows.
                    holder.itemView.setOnClickListener(v -> onStickerClicked(sticker, v));
                    break;

                case VIEW_TYPE_EMPTY:
                    ((EmptyCell) holder.itemView).setHeight(BaseAndroidUtilities.dp(82));
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case VIEW_TYPE_STICKER:
                    view = new StickerCustomEmojiView(context) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            // Passing the width spec as the height makes each sticker cell square,
                            // with its height matching the column width.
                            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                        }
                    };
                    break;

                case VIEW_TYPE_EMPTY:
                    view = new EmptyCell(context);
                    break;

                default:
                    view = new View(context);
                    break;
            }
            // Every view gets the same LayoutParams object, with 8 dp margins on all sides.
            view.setLayoutParams(itemParams);
            return new RecyclerListView.ItemViewHolder(view);
        }
    }
}
