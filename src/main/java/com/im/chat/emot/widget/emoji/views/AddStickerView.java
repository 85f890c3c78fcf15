package com.im.chat.emot.widget.emoji.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.customView.RadialProgressView;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.widget.AbsShowDialog;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.chat.emot.widget.StickerDialogParams;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.ktx.ViewUtils;
import com.im.common.util.ViewTintUtils;
import com.im.setting.manager.SettingManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lists trending sticker packs, with an add/remove toggle on each row. Long-press preview is
 * disabled here.
 */
public class AddStickerView extends AbsVPView<StickerPackInfo, EmojiPanelConfig> {

    private ShowStickerDialog activeDialog;
    /**
     * True until the first sticker list has been loaded; packs flagged by
     * {@link StickerPackInfo#isPending()} are dropped from that first list.
     */
    private boolean pendingFilter;

    public AddStickerView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Set here rather than by initializer: initViews() runs during the super constructor, and
        // an initializer would overwrite this afterwards.
        pendingFilter = true;
        recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StickerAdapter();
        // Stable ids come from getItemId(), so pack ids are expected to be unique within items.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, LayoutParamsFactory.createSize(-1, -1.0F));
        loadStickers();
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    @Override
    public void setData(Object stickerSet) {
        // Any non-StickerPackInfo argument fails the cast, and null is ignored. A known pack id
        // only updates its pending flag and rebinds that one row. An unknown one is appended and
        // the list is re-sorted.
        StickerPackInfo packInfo = (StickerPackInfo) stickerSet;
        if (packInfo == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPackId() == packInfo.getPackId()) {
                items.get(i).setPending(packInfo.isPending());
                adapter.notifyItemChanged(i);
                found = true;
                break;
            }
        }
        if (!found) {
            items.add(packInfo);
            // Ascending by pack id with nulls first, so new packs land in id order rather than at
            // the end.
            Collections.sort(items, AddStickerView::compareStickers);
            adapter.setData2(items);
        }
    }

    private void loadStickers() {
        GlobalStickerLoader.getTrendingStickerPacks(this::onStickersLoaded);
    }

    /**
     * A null list leaves the current items untouched. On the first load the given list is filtered
     * in place, so it must be mutable. Every load replaces items wholesale, in the loader's order.
     */
    private void onStickersLoaded(List<StickerPackInfo> stickers) {
        if (stickers == null) return;
        if (pendingFilter) {
            // First load: drop packs whose isPending() flag is set.
            pendingFilter = false;
            Iterator<StickerPackInfo> iterator = stickers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isPending()) iterator.remove();
            }
        }
        items.clear();
        items.addAll(stickers);
        adapter.setData2(items);
    }

    public class StickerAdapter extends EmojiBaseAdapter<StickerPackInfo> {

        @androidx.annotation.NonNull
        @Override
        public BaseViewHolder2 onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_stickers_item, parent, false));
        }

        @Override
        public long getItemId(int position) {
            // Falls back to the position as the id for a null slot.
            return items.get(position) != null ? items.get(position).getPackId() : position;
        }

        private class StickerViewHolder extends BaseViewHolder2<StickerPackInfo> {
            private StickerCustomEmojiView avatar;
            private ImageView actionIcon;
            private RadialProgressView progressView;
            private TextView countText;
            private View bottomLine;
            private TextView nameText;

            StickerViewHolder(@androidx.annotation.NonNull View view) {
                super(view);
            }

            /**
             * Sets click listeners for the avatar (preview) and the add/remove icon.
             */
            private void bindClickListeners(StickerPackInfo pack) {
                // Rebound on every bind. The avatar captures this pack, while the action icon
                // resolves its pack from the adapter position at click time.
                avatar.setOnClickListener(v -> showPreviewDialog(pack, v));
                actionIcon.setOnClickListener(this::onActionClicked);
            }

            /**
             * Opens the sticker preview dialog for the given pack.
             * Any currently open dialog is dismissed first.
             */
            private void showPreviewDialog(StickerPackInfo pack, View view) {
                if (activeDialog != null && activeDialog.isShowing()) {
                    activeDialog.dismiss();
                }
                if (AddStickerView.this.getBaseUI() == null) return;
                activeDialog = new ShowStickerDialog(getContext(), pack, delegate.getDialogId());
                // Opens with no sticker selected; tapping a sticker shows it in the same dialog.
                activeDialog.showWithParams(null, new StickerDialogParams(true, true, true, false, true), new AbsShowDialog.SendListener<StickerInfo>() {
                    @Override
                    @Nullable
                    public View getAnchorView() {
                        return ViewUtils.getDecorView(StickerViewHolder.this.itemView.getContext());
                    }

                    @Override
                    public void onSelected(StickerInfo sticker) {
                        activeDialog.showData(sticker);
                    }

                    @Override
                    public void onSend(StickerInfo sticker, boolean notify, boolean silent, boolean scheduled) {
                        AddStickerView.this.sendSticker(sticker, notify, silent, scheduled);
                    }
                });
            }

            /**
             * Handles the result of a remove operation.
             * On success: resets the icon to green+ and marks the view as "not added".
             */
            private void onRemoveResult(Boolean success, String error) {
                // Setting the tag to FALSE makes the next tap add the pack again.
                showProgress(false);
                if (success) {
                    actionIcon.setImageResource(R.drawable.common_green_add);
                    ViewTintUtils.setImageTint(actionIcon, SettingManager.getInstance(stamp).getThemeColor());
                    actionIcon.setTag(Boolean.FALSE);
                } else {
                    PopTipUtils.showShortToast(AddStickerView.this.getResources().getString(R.string.setting_stickerpacket_remove_failed));
                }
            }

            /**
             * Handles the result of an add operation.
             * On success: resets the icon to the "already added" state and marks the view as "added".
             */
            private void onAddResult(Boolean success, String error) {
                showProgress(false);
                if (success) {
                    actionIcon.setImageResource(R.drawable.common_add_finish);
                    ViewTintUtils.setImageTint(actionIcon, Integer.MAX_VALUE);
                    actionIcon.setTag(Boolean.TRUE);
                } else {
                    PopTipUtils.showShortToast(AddStickerView.this.getResources().getString(R.string.setting_stickerpacket_add_failed));
                }
            }

            /**
             * Called when the user taps the add/remove icon.
             * The current tag state determines whether to add or remove:
             *   - true  (already added) → removes the pack
             *   - false (not yet added) → adds the pack
             * Shows a progress indicator while the operation runs, then calls
             * {@link #onAddResult} or {@link #onRemoveResult} with the outcome.
             */
            private void onActionClicked(View view) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                StickerPackInfo pack = items.get(position);
                showProgress(true);
                // The tag is the Boolean written by bindData() from isPending(), so it is present
                // on any bound row.
                if ((Boolean) actionIcon.getTag()) {
                    UserStickerManager.getInstance(stamp).addOrRemoveStickerPack(pack, false,
                            (success, error) -> {
                                if (isBoundTo(pack)) onRemoveResult(success, error);
                            });
                } else {
                    UserStickerManager.getInstance(stamp).addOrRemoveStickerPack(pack, true,
                            (success, error) -> {
                                if (isBoundTo(pack)) onAddResult(success, error);
                            });
                }
            }

            /**
             * True while this holder still shows the given pack.
             */
            private boolean isBoundTo(StickerPackInfo pack) {
                Object tag = avatar.getTag();
                return tag != null && tag.equals(pack.getPackId());
            }

            /**
             * Shows or hides the progress indicator.
             * The progress view is only added to the constraint layout once and reused on
             * subsequent calls by toggling its parent/removal state.
             */
            private void showProgress(boolean visible) {
                // Rows that are not a ConstraintLayout never show a spinner, and the icon is left
                // as is.
                if (!(itemView instanceof ConstraintLayout)) {
                    return;
                }
                if (visible) {
                    if (progressView == null) {
                        progressView = new RadialProgressView(itemView.getContext());
                        progressView.setSize(BaseLayout.getDp19());
                        progressView.setProgressColor(SettingManager.getInstance(stamp).getThemeColor());
                    }
                    if (progressView.getParent() == null) {
                        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(BaseLayout.getDp23(), BaseLayout.getDp23());
                        // Anchor to the parent (id 0) and to the bottom divider line
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.bottomToTop = R.id.view_bottom_line;
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.rightMargin = BaseLayout.getDp22();
                        ((ConstraintLayout) itemView).addView(progressView, layoutParams);
                    }
                    actionIcon.setVisibility(INVISIBLE);
                } else {
                    ((ConstraintLayout) itemView).removeView(progressView);
                    actionIcon.setVisibility(VISIBLE);
                }
            }

            /**
             * Populates the view with pack data from {@code item} at the given {@code position}.
             *
             * <ul>
             *   <li>Sets the initial add/remove icon color and tag based on {@link StickerPackInfo#isPending()}</li>
             *   <li>Loads the default sticker image into the avatar</li>
             *   <li>Shows or hides the progress spinner based on {@link UserStickerManager#isOperating}</li>
             *   <li>Wires up click listeners via {@link #bindClickListeners}</li>
             * </ul>
             *
             * @param position index of the item within the adapter
             * @param item     the sticker pack to display
             */
            @Override
            public void bindData(int position, StickerPackInfo item) {
                // Icon and tag follow isPending() on every bind. The state set by
                // onAddResult/onRemoveResult lasts only until the row is bound again, unless the
                // pack's flag is updated as setData() does.
                if (item.isPending()) {
                    actionIcon.setImageResource(R.drawable.common_add_finish);
                    ViewTintUtils.setImageTint(actionIcon, Integer.MAX_VALUE);
                } else {
                    actionIcon.setImageResource(R.drawable.common_green_add);
                    ViewTintUtils.setImageTint(actionIcon, SettingManager.getInstance(stamp).getThemeColor());
                }
                avatar.setTag(item.getPackId());
                avatar.setSticker(item.getDefaultSticker());
                actionIcon.setTag(item.isPending());
                countText.setText(item.getStickerCount() + " " + AddStickerView.this.getResources().getQuantityString(R.plurals.setting_sticker_count, item.getStickerCount()));
                nameText.setText(item.getName());
                // The divider is hidden on the final row, e.g. at position 3 of 4 items.
                boolean isLast = position == StickerAdapter.this.getItemCount() - 1;
                bottomLine.setVisibility(isLast ? INVISIBLE : VISIBLE);
                // Recycled rows pick up the spinner from the manager while an add/remove for that
                // pack is still running.
                showProgress(UserStickerManager.getInstance(stamp).isOperating(item.getPackId()));
                bindClickListeners(item);
            }

            @Override
            public void initView(View view) {
                actionIcon = view.findViewById(R.id.iv_add);
                avatar = view.findViewById(R.id.sev_show);
                countText = view.findViewById(R.id.tv_count);
                nameText = view.findViewById(com.zenlenix.R.id.tv_name);
                bottomLine = view.findViewById(R.id.view_bottom_line);
            }
        }
    }

    /**
     * Orders packs by ascending pack id. A null pack is placed before a non-null one.
     */
    private static int compareStickers(StickerPackInfo s1, StickerPackInfo s2) {
        if (s1 == null) {
            return -1;
        } else if (s2 == null) {
            return 1;
        } else {
            return Long.compare(s1.getPackId(), s2.getPackId());
        }
    }
}
