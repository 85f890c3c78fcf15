/*
 * Adapter for RowCustomEmojiPack rows. Each row shows the pack's name, its emoji count and cover,
 * an add icon when the adapter is selectable, and a remove button when the pack is already added.
 * Add and remove both call UserStickerManager.addOrRemoveCustomEmojiPack and show a
 * RadialProgressView spinner in the row until its callback runs. The callback then restores the
 * row only if it still shows the same pack. Because bind asks the manager whether a pack is still
 * being processed, a row recycled mid-operation redraws the spinner. Tapping a row toggles its
 * checkbox in edit mode, or otherwise opens a preview dialog for the pack.
 */
package com.im.chat.emot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenlenix.customView.RadialProgressView;
import com.zenlenix.database.RowCustomEmojiPack;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.widget.AbsShowDialog;
import com.im.chat.emot.widget.ShowCustomEmojiDialog;
import com.im.chat.emot.widget.StickerDialogParams;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;
import java.util.Objects;

public class StickerPackAdapter extends StickerSetActivity.SelectableItemAdapter<RowCustomEmojiPack, StickerPackAdapter.PackViewHolder> {
    public StickerPackAdapter(Context context, List<RowCustomEmojiPack> list, boolean selectable) {
        super(context, list, selectable);
    }

    @NonNull
    @Override
    public PackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_set_item, parent, false);
        return new PackViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PackViewHolder holder, int position) {
        holder.bind(items.get(position));
        // The last row's divider is INVISIBLE rather than GONE, so it keeps its space. Example:
        // with 3 items, position 2 hides its divider and positions 0 and 1 show theirs.
        holder.dividerView.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        // The id is the pack's int hashCode widened to long.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows.
        return items == null ? 0 : items.size();
    }

    public void updateData(List<RowCustomEmojiPack> list) {
        // A null list is ignored and the current rows stay. Otherwise the list reference is
        // swapped and every row is redrawn.
        if (list == null) return;
        items = list;
        notifyDataSetChanged();
    }

    public class PackViewHolder extends StickerSetActivity.SelectableItemAdapter<RowCustomEmojiPack, StickerPackAdapter.PackViewHolder>.SelectableViewHolder {

        public PackViewHolder(View itemView) {
            super(itemView);

            removeButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    rootGroup.scrollToStart();
                    int position = getAdapterPosition();
                    // getAdapterPosition is negative while the holder is detached from the data.
                    // The upper bound guards against updateData having swapped in a shorter list.
                    if (position < 0 || position >= items.size()) return;
                    RowCustomEmojiPack pack = items.get(position);
                    // A null entry is reported as a failed removal, and no request is sent.
                    if(pack == null){
                        PopTipUtils.showToastRes(R.string.setting_stickerpacket_remove_failed, true);
                        return;
                    }

                    // The spinner shows until the callback runs. The callback restores the row,
                    // if it still shows this pack, whether or not the removal succeeded.
                    updatePackState(pack, true);
                    //移除表情包
                    UserStickerManager.getInstance(CurrentUser.getUserId()).addOrRemoveCustomEmojiPack(pack, false, (isSuccess, message) -> {
                        restorePackState(pack);
                        if(!isSuccess){
                            PopTipUtils.showToastRes(R.string.setting_stickerpacket_remove_failed, true);
                            return;
                        }
                    });
                }
            });
        }

        /**
         * Called on every bind, so the click handlers are reattached each time the holder is
         * reused.
         */
        private void bindListeners() {
            //贴纸条目
            contentGroup.setOnClickListener(this::onItemClick);
            //添加
            operateIcon.setOnClickListener(this::onAddClick);

        }

        /**
         * The position is read again when the callback runs, because the holder may have been
         * recycled to another pack in the meantime. Example: pack A at row 3 starts removing, the
         * list changes so row 3 now shows pack B; B's row is left alone, and A's row, wherever it
         * is rebound, gets its state from isOperating in bind.
         */
        private void restorePackState(RowCustomEmojiPack pack) {
            // Only restore the row if it still shows the same pack.
            int position = getAdapterPosition();
            if (position < 0 || position >= items.size()) return;
            RowCustomEmojiPack current = items.get(position);
            if (current != null && Objects.equals(current.getPackId(), pack.getPackId())) {
                updatePackState(current, false);
            }
        }

        /**
         * Does nothing unless itemView is a FrameLayout. The spinner is created once per holder
         * (19dp, theme color) and is added only when it has no parent, since adding a view that
         * already has a parent throws. It sits in a 23dp box centered vertically at the end of
         * contentGroup with a 15dp right margin.
         */
        private void updatePackState(RowCustomEmojiPack pack, boolean isOperating){
            if(itemView == null || !(itemView instanceof FrameLayout)) return;
            if(isOperating) {
                if(progressView == null) {
                    progressView = new RadialProgressView(itemView.getContext());
                    progressView.setSize(BaseAndroidUtilities.dp(19));
                    progressView.setProgressColor(SettingManager.getInstance(sessionId).getThemeColor());
                }
                if(progressView.getParent() == null) {
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(BaseAndroidUtilities.dp(23), BaseAndroidUtilities.dp(23));
                    layoutParams.rightMargin = BaseAndroidUtilities.dp(15);
                    // 约束到父布局
                    layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    contentGroup.addView(progressView, layoutParams);
                }
                if(selectable) {
                    operateIcon.setVisibility(View.GONE);
                }
                // While the request runs, the remove button is hidden, and so is the add icon when
                // selectable, so neither can start a second request.
                removeButton.setVisibility(View.GONE);
            } else {
                contentGroup.removeView(progressView);
                // The remove button reappears only for added packs; for other packs, the
                // visibility set earlier is left as it is.
                if(pack.isAdd()) removeButton.setVisibility(View.VISIBLE);
                if(selectable) {
                    operateIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        private void onItemClick(View v) {
            // In edit mode a tap only toggles the checkbox. Outside it, a tap opens the preview
            // dialog.
            if (isEditMode()) {
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                int position = getAbsoluteAdapterPosition();
                if (position < 0 || position >= items.size()) return;

                // The dialog's selection and send callbacks are empty, so picking or sending an
                // emoji in it has no effect here; it is anchored to the decor view of the
                // adapter's context.
                new ShowCustomEmojiDialog(itemView.getContext(), items.get(position), "")
                        .showForEmoji(null, new StickerDialogParams(true, false),
                                new AbsShowDialog.SendListener<RowCustomEmojiPack.RowCustomEmoji>() {

                                    @Override
                                    public void onSelected(RowCustomEmojiPack.RowCustomEmoji emoji) {

                                    }

                                    @Override
                                    public void onSend(RowCustomEmojiPack.RowCustomEmoji emoji, boolean isNew, boolean isAsFile, boolean isLoop) {

                                    }

                                    @Override
                                    @Nullable
                                    public View getAnchorView() {
                                        return com.im.common.ktx.ViewUtils.getDecorView(context);
                                    }
                                });
            }
        }

        private void onAddClick(View v) {
            // The tag is written in bind: null when not selectable, otherwise the pack's isAdd
            // value. So a null tag or an already-added pack ends the click here.
            if (v.getTag() == null) return;
            boolean isAdd = (boolean) v.getTag();
            if (isAdd) {
                //已添加
                return;
            }

            //添加
            int position = getAbsoluteAdapterPosition();
            if (position < 0 || position >= items.size()) return;
            RowCustomEmojiPack pack = items.get(position);

            // Same spinner-then-restore sequence as removal. On failure only a toast is shown, and
            // the add icon is restored by restorePackState.
            updatePackState(pack, true);
            //添加表情包
            UserStickerManager.getInstance(CurrentUser.getUserId()).addOrRemoveCustomEmojiPack(pack, true, (isSuccess, message) -> {
                //取消正在操作
                restorePackState(pack);
                if(!isSuccess){
                    PopTipUtils.showShortToast(context.getResources().getString(R.string.setting_stickerpacket_add_failed), true);
                    return;
                }
            });
        }

        @Override
        protected void bind(RowCustomEmojiPack pack) {
            // super.bind runs first; the text, icons and spinner state for this pack are then set
            // over the base binding.
            super.bind(pack);
            //标题
            nameText.setText(pack.getName());
            //贴纸数量
            contentText.setText(pack.getAvailableEmojis().size() + " " + context.getResources().getString(R.string.chat_emoji_title).toLowerCase());
            //添加按钮
            if (selectable) {
                if(pack.isAdd()){
                    operateIcon.setImageResource(R.drawable.common_add_finish);
                    ViewUtils.setImageTint(operateIcon, Integer.MAX_VALUE);
                } else {
                    operateIcon.setImageResource(R.drawable.common_green_add);
                    ViewUtils.setImageTint(operateIcon, SettingManager.getInstance(sessionId).getThemeColor());
                }
                // Stores the added state that onAddClick reads to decide whether to start an add.
                operateIcon.setTag(pack.isAdd());
            } else {
                // A transparent image and a null tag make the icon blank and its clicks no-ops
                // when the adapter is not selectable.
                operateIcon.setImageResource(R.color.transparent);
                operateIcon.setTag(null);
            }
            // Set before updatePackState so that, for a pack still being processed, the operating
            // state hides the button again.
            removeButton.setVisibility(pack.isAdd() ? View.VISIBLE : View.GONE);
            //添加/移除操作状态
            updatePackState(pack, UserStickerManager.getInstance(CurrentUser.getUserId()).isOperating(pack.getPackId()));
            //封面
            RowCustomEmojiPack.RowCustomEmoji coverEmoji = pack.getCover();
            // Without a cover the row shows the default sticker drawable and clears the tag. With
            // a cover, the tag holds the cover's pack id.
            if(coverEmoji == null) {
                avatarView.setTag(null);
                avatarView.setImageResource(R.drawable.sticker_default);
            } else {
                avatarView.setTag(coverEmoji.getPackId());
                avatarView.setCustomEmoji(coverEmoji);
            }
            //绑定点击事件
            bindListeners();

            // Recycled rows can keep their previous scroll offset, so each bind resets the row to
            // its origin.
            itemView.scrollTo(0, 0);
        }
    }

}
