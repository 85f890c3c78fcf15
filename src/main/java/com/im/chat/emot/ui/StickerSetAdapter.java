/*
 * Adapter for a list of sticker packs. Each row shows the pack's name, sticker count and cover
 * sticker, and in selectable mode an add icon whose tag carries the pack's pending flag. Adding or
 * removing a pack goes through UserStickerManager.addOrRemoveStickerPack while the row shows a
 * spinner. The async result only updates a row still bound to the same pack, and a rebind restores
 * the spinner through isOperating. Tapping a row opens the pack in a sticker dialog, or toggles
 * its checkbox in edit mode.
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
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.widget.AbsShowDialog;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.chat.emot.widget.StickerDialogParams;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.ktx.ViewUtils;
import com.im.common.util.TintUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

/**
 * 表情集列表的适配器
 */
public class StickerSetAdapter extends StickerSetActivity.SelectableItemAdapter<StickerPackInfo, StickerSetAdapter.StickerSetViewHolder> {
    public StickerSetAdapter(Context context, List<StickerPackInfo> items, boolean selectable) {
        super(context, items, selectable);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }


    // 绑定具体的数据显示
    @Override
    public void onBindViewHolder(@NonNull StickerSetViewHolder holder, int position) {
        holder.bind(items.get(position));
        // The last row hides its divider. INVISIBLE keeps the divider's space, so the last row is
        // as tall as the others.
        if (position == getItemCount() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public StickerSetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_set_item, parent, false);
        return new StickerSetViewHolder(view);
    }

    /**
     * 更新表情集列表
     */
    public void setStickerSets(List<StickerPackInfo> sets) {
        if (sets == null) {
            return;
        }
        // Keeps the given list itself, without copying it. Passing null leaves the current list in
        // place.
        items = sets;
        notifyDataSetChanged();
    }

    // 储存定义具体的显示内容和修改功能
    public class StickerSetViewHolder extends StickerSetActivity.SelectableItemAdapter<StickerPackInfo, StickerSetAdapter.StickerSetViewHolder>.SelectableViewHolder {
        public StickerSetViewHolder(View itemView) {
            super(itemView);

            // 绑定删除表情集的事件
            removeButton.setOnClickListener(new DebouncedClickListener() {
                private void onRemoveResult(StickerPackInfo pack, Boolean result, String msg) {
                    // End loading
                    if (isBoundTo(pack)) {
                        setLoading(pack, false);
                    }
                    if (!result) {
                        PopTipUtils.showToastRes(R.string.setting_stickerpacket_remove_failed, true);
                    }
                }

                @Override
                protected void onSafeClick(View v) {
                    rootGroup.scrollToStart();
                    // Get pack
                    int position = getAdapterPosition();
                    // The position can be -1 while the adapter is updating, and then the click is
                    // ignored.
                    if (position < 0 || position >= items.size()) {
                        return;
                    }
                    StickerPackInfo pack = items.get(position);
                    if (pack == null) {
                        PopTipUtils.showToastRes(R.string.setting_stickerpacket_remove_failed, true);
                        return;
                    }
                    // Show loading
                    setLoading(pack, true);
                    // The spinner is shown before the request starts. onRemoveResult hides it
                    // again and shows a toast if removal failed.
                    UserStickerManager.getInstance(CurrentUser.getUserId()).addOrRemoveStickerPack(pack, false, (res, msg) -> onRemoveResult(pack, res, msg));
                }
            });
        }

        private void bindClicks() {
            // Group clicks
            contentGroup.setOnClickListener(this::onItemClick);
            // Add
            operateIcon.setOnClickListener(this::onAddButtonClick);
        }

        private void setLoading(StickerPackInfo pack, boolean loading) {
            // Loading state is only shown when the item view is a FrameLayout. For any other view
            // this method does nothing.
            if (itemView != null && itemView instanceof FrameLayout) {
                if (loading) {
                    // The spinner is created once per holder and reused on later calls.
                    if (progressView == null) {
                        progressView = new RadialProgressView(itemView.getContext());
                        progressView.setSize(BaseAndroidUtilities.dp(19));
                        progressView.setProgressColor(SettingManager.getInstance(sessionId).getThemeColor());
                    }

                    // Attached only when it has no parent, so repeated loading calls never add it
                    // twice. It sits in a 23dp box pinned to the end and centred vertically.
                    if (progressView.getParent() == null) {
                        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(BaseAndroidUtilities.dp(23), BaseAndroidUtilities.dp(23));
                        params.rightMargin = BaseAndroidUtilities.dp(15);
                        params.endToEnd = params.topToTop = params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        contentGroup.addView(progressView, params);
                    }

                    if (selectable) {
                        operateIcon.setVisibility(View.GONE);
                    }
                    // Both action controls are hidden while a request runs.
                    removeButton.setVisibility(View.GONE);
                } else {
                    contentGroup.removeView(progressView);

                    // When loading ends, the remove button comes back only for pending packs, as
                    // in bind.
                    if (pack.isPending()) {
                        removeButton.setVisibility(View.VISIBLE);
                    }

                    if (selectable) {
                        operateIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        private void onItemClick(View v) {
            // 编辑模式下，切换表情集的勾选状态
            if (isEditMode()) {
                checkBox.setChecked(!checkBox.isChecked());
                return;
            }
            int pos = getAbsoluteAdapterPosition();
            if (pos < 0 || pos >= items.size()) {
                return;
            }
            // 显示StickerInfo
            final ShowStickerDialog dialog = new ShowStickerDialog(itemView.getContext(), items.get(pos), "");
            StickerDialogParams params = new StickerDialogParams(
                    true,
                    true,
                    false,
                    false,
                    true
            );
            // Opens with no initial sticker. A sticker chosen inside the dialog is then shown in
            // that same dialog through onSelected.
            dialog.showWithParams(null, params, new AbsShowDialog.SendListener<StickerInfo>() {
                @Nullable
                @Override
                public View getAnchorView() {
                    return ViewUtils.getDecorView(context);
                }

                @Override
                public void onSelected(StickerInfo data) {
                    dialog.showData(data);
                }

                @Override
                public void onSend(StickerInfo resource, boolean isGif, boolean isSmallEmoji, boolean sendAsFile) {

                }
            });
        }

        private boolean isBoundTo(StickerPackInfo pack) {
            int pos = getAbsoluteAdapterPosition();
            // Compares by identity, so an equal but different pack object does not count as bound.
            return pos >= 0 && pos < items.size() && items.get(pos) == pack;
        }

        private void onAddResult(StickerPackInfo pack, Boolean result, String msg) {
            // End loading
            if (isBoundTo(pack)) {
                setLoading(pack, false);
            }
            if (!result) {
                PopTipUtils.showToastRes(R.string.setting_stickerpacket_add_failed, true);
            }
        }

        private void onAddButtonClick(View v) {
            // 添加表情集；已添加或不可选时不处理
            if (v.getTag() == null) {
                return;
            }
            if ((Boolean) v.getTag()) {
                return;
            }
            int pos = getAbsoluteAdapterPosition();
            if (pos < 0 || pos >= items.size()) {
                return;
            }
            StickerPackInfo pack = items.get(pos);
            // Show loading
            setLoading(pack, true);
            UserStickerManager.getInstance(CurrentUser.getUserId()).addOrRemoveStickerPack(pack, true, (result, msg) -> onAddResult(pack, result, msg));
        }

        @Override
        protected void bind(StickerPackInfo item) {
            super.bind(item);
            nameText.setText(item.getName());
            int count = item.getStickerCount();
            // Example: a count of 1 gives "1 " followed by the singular form of the
            // setting_sticker_count plural.
            contentText.setText(count + " " + context.getResources().getQuantityString(R.plurals.setting_sticker_count, count));

            // 操作按钮的状态
            if (selectable) {
                if (item.isPending()) {
                    operateIcon.setImageResource(R.drawable.common_add_finish);
                    TintUtils.setImageTint(operateIcon, Integer.MAX_VALUE);
                } else {
                    operateIcon.setImageResource(R.drawable.common_green_add);
                    TintUtils.setImageTint(operateIcon, SettingManager.getInstance(sessionId).getThemeColor());
                }
                // onAddButtonClick reads this tag to decide whether an add is allowed.
                operateIcon.setTag(item.isPending());
            } else {
                operateIcon.setImageResource(R.color.transparent);
                operateIcon.setTag(null);
            }

            removeButton.setVisibility(item.isPending() ? View.VISIBLE : View.GONE);

            // If a request for this pack is still running, the spinner comes back when the row is
            // rebound.
            setLoading(item, UserStickerManager.getInstance(CurrentUser.getUserId()).isOperating(item.getPackId()));

            StickerInfo stickerInfo = item.getDefaultSticker();
            if (stickerInfo == null) {
                // The tag is cleared here so a pid from an earlier binding does not stay on the
                // reused view.
                avatarView.setTag(null);
                avatarView.setImageResource(R.drawable.sticker_default);
            } else {
                avatarView.setTag(stickerInfo.getPid());
                avatarView.loadSticker(stickerInfo, false);
            }

            // Click handlers are attached again on every bind, pointing at this holder's methods.
            bindClicks();

            // Multi time binding, reset scroll
            itemView.scrollTo(0, 0);
        }

    }


}
