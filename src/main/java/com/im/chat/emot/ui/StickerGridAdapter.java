/*
 * RecyclerView adapter for a sticker grid that can start with a "+" tile. The item count and the
 * view types depend on canAddMore, which is false in selection mode or once the list holds 120
 * stickers. In selection mode a tap toggles the sticker's entry in the selected set. Otherwise a
 * tap opens a one-sticker preview dialog. Every change to the selection reports the new count to
 * the StickerGridListener. removeSelected deletes the chosen stickers from the list and returns
 * them, while setSelectionMode and clearSelection reset the selection and rebind the grid.
 */
package com.im.chat.emot.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseApplication;
import com.dorlalor.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.widget.AbsShowDialog;
import com.im.chat.emot.widget.PreviewHelper;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.chat.emot.widget.StickerDialogParams;
import com.im.common.ktx.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerViewHolder> {

    /**
     * The header is the "+" tile, and it is only ever produced at position 0 while canAddMore
     * holds.
     */
    private static final int TYPE_HEADER = 0;   //header 表示 添加按钮
    private static final int TYPE_STICKER = 1;  //不是 header 表示是表情渲染的部分

    /**
     * While true, checkboxes are shown, taps toggle selection, and the "+" tile disappears because
     * canAddMore returns false.
     */
    private boolean selectionMode = false;
    private final List<StickerInfo> stickers = new ArrayList<>();
    /**
     * Stickers picked in selection mode. Membership follows StickerInfo's equals and hashCode, so
     * adding the same sticker twice does not raise the count.
     */
    private final Set<StickerInfo> selected = new HashSet<>();
    /*最大添加数量*/
    private static final int MAX_STICKER_COUNT = 120;
    private final StickerGridListener listener;
    private final PreviewHelper previewHelper;

    public StickerGridAdapter(StickerGridListener listener, PreviewHelper previewHelper) {
        this.listener = listener;
        this.previewHelper = previewHelper;
    }

    /**
     * 返回：是否可以添加
     * 当处于编辑模式，返回false；当表情数量达到120，返回false
     */
    private boolean canAddMore() {
        // Example: outside selection mode with 119 stickers this is true and getItemCount gives
        // 120. At 120 stickers it is false and the count stays 120.
        return !isSelectionMode() && stickers.size() < MAX_STICKER_COUNT;
    }

    /**
     * Wraps the one sticker in a new pack and shows it in a ShowStickerDialog anchored on the
     * decor view. A null sticker shows nothing. Both send callbacks are empty, so the dialog only
     * previews.
     */
    public static void showPreview(Context ac, StickerInfo info, PreviewHelper helper) {
        if (info == null) {
            return;
        }
        StickerPackInfo pack = new StickerPackInfo();
        pack.setStickers(Collections.singletonList(info));
        final ShowStickerDialog dialog = new ShowStickerDialog(ac, pack, "");
        StickerDialogParams params = new StickerDialogParams(false, true, false, false, true);
        params.setMultiSelect(true);
        // On dismiss, touch blocking on the helper is turned off. Callers must therefore pass a
        // non-null helper, because dismissPreview dereferences it.
        dialog.setOnDismissListener((dialogInterface) -> dismissPreview(helper, dialogInterface));
        dialog.showWithParams(info, params, new AbsShowDialog.SendListener<StickerInfo>() {
            @Nullable
            @Override
            public View getAnchorView() {
                // 返回：顶层DecorView
                return ViewUtils.getDecorView(ac);
            }

            @Override
            public void onSelected(StickerInfo data) {

            }

            @Override
            public void onSend(StickerInfo resource, boolean isGif, boolean isSmallEmoji, boolean sendAsFile) {

            }
        });
    }

    /**
     * 点击+号按钮时调用。
     * @param v 被点击的button：+
     */
    private void onAddClick(View v) {
        if (listener != null) {
            listener.onAddClicked();
        }
    }

    /**
     * 为“加号”按钮创建Drawable：圆角矩形背景加上十字。
     * @param iv “加号”按钮
     * @param holder 按钮所在的ViewHolder，决定Drawable的尺寸
     */
    private void drawPlaceholder(ImageView iv, final StickerViewHolder holder) {
        // This drawable takes its size from the holder's measured item view. It only has a real
        // size after layout, which is why onBindViewHolder posts this call.
        iv.setImageDrawable(new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.parseColor("#1a909399"));
                // The background is a rounded rectangle covering the whole tile, with a corner
                // radius of getDp9.
                int radius = BaseLayout.getDp9();

                // 画圆角矩形：
                canvas.drawRoundRect(0, 0, getIntrinsicWidth(), getIntrinsicHeight(), radius, radius, paint);
                // 画十字架：
                paint.setColor(Color.parseColor("#979797"));
                // r is passed as both corner radii of each bar of the cross.
                int r = BaseLayout.getDp100();
                // Horizontal
                canvas.drawRoundRect(
                        BaseLayout.getDp24(),
                        getIntrinsicHeight() - BaseLayout.getDp2() >> 1,
                        getIntrinsicWidth() - BaseLayout.getDp24(),
                        getIntrinsicHeight() + BaseLayout.getDp2() >> 1,
                        r, r, paint);
                // Vertical
                canvas.drawRoundRect(
                        getIntrinsicWidth() - BaseLayout.getDp2() >> 1,
                        BaseLayout.getDp24(),
                        getIntrinsicWidth() + BaseLayout.getDp2() >> 1,
                        getIntrinsicHeight() - BaseLayout.getDp24(),
                        r, r, paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                // TRANSLUCENT because the background colour has partial alpha.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public int getIntrinsicHeight() {
                // Before the item view is measured this returns 0, and the tile draws at zero
                // size.
                return holder.itemView.getMeasuredHeight();
            }

            @Override
            public int getIntrinsicWidth() {
                return holder.itemView.getMeasuredWidth();
            }
        });
    }

    /**
     * Always returns true, so the long press is consumed and no ordinary click follows it.
     */
    private boolean onItemLongClick(StickerViewHolder holder, View v) {
        if (listener != null) {
            listener.onItemLongClicked(holder);
        }
        return true;
    }

    /**
     * Outside selection mode the preview also triggers a long-press haptic, and
     * FLAG_IGNORE_GLOBAL_SETTING makes it fire even if system haptics are off.
     */
    private void onItemClick(ImageView checkbox, StickerInfo sticker, StickerViewHolder holder, View v) {
        if (isSelectionMode()) {
            toggleSelection(checkbox, sticker);
        } else {
            showPreview(holder.itemView.getContext(), sticker, previewHelper);
            holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void onCheckboxClick(ImageView checkbox, StickerInfo sticker, View v) {
        toggleSelection(checkbox, sticker);
    }

    private static void dismissPreview(PreviewHelper helper, DialogInterface dialogInterface) {
        helper.setTouchBlocked(false);
    }

    private void refresh() {
        // A full rebind is needed because checkbox state, checkbox visibility and the "+" tile can
        // all change at once.
        notifyDataSetChanged();
    }

    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionCountChanged(selected.size());
        }
    }

    /**
     * Updates the tapped checkbox directly instead of rebinding, then reports the new count.
     */
    private void toggleSelection(ImageView checkbox, StickerInfo sticker) {
        if (selected.contains(sticker)) {
            checkbox.setSelected(false);
            selected.remove(sticker);
        } else {
            checkbox.setSelected(true);
            selected.add(sticker);
        }
        notifySelectionChanged();
    }

    public void selectAll() {
        // The set ignores duplicates, so calling this again leaves the count at stickers.size().
        selected.addAll(stickers);
        refresh();
        notifySelectionChanged();
    }

    /**
     * Either direction discards the current selection. The rebind shows or hides the checkboxes
     * and removes or restores the "+" tile.
     */
    public void setSelectionMode(boolean multiSelectMode) {
        this.selectionMode = multiSelectMode;
        selected.clear();
        refresh();
        notifySelectionChanged();
    }

    /**
     * Copies the entries into the adapter's own list. The selected set is left as it is, so it may
     * still hold stickers that are no longer listed.
     */
    public void setStickers(List<? extends StickerInfo> newStickers) {
        stickers.clear();
        stickers.addAll(newStickers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // 若列表为空，返回0
        if (stickers.isEmpty()) {
            return 0;
        }
        // 获取表情数量，若可以继续添加，则在列表头部多一个+按钮
        return stickers.size() + (canAddMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // 列表头，是一个“+号按钮”
        return (canAddMore() && position == 0) ? TYPE_HEADER : TYPE_STICKER;
    }

    public void clearSelection() {
        selected.clear();
        refresh();
        notifySelectionChanged();
    }

    /**
     * Returns the live internal list. Changes made through it are not followed by any adapter
     * notification.
     */
    public List<StickerInfo> getStickers() {
        return stickers;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * 绑定具体的生成对应位置的表情
     * @param holder the ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set
     * @param rawPos The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int rawPos) {
        // 是一个+号按钮
        if (holder.itemView instanceof ImageView) {
            // Only the "+" holder has a bare ImageView as its itemView. Sticker holders are
            // inflated layouts that contain child views.
            ImageView itemView = (ImageView) holder.itemView;
            itemView.setOnClickListener(this::onAddClick);
            // Posted so that drawing happens after layout, when getMeasuredWidth and
            // getMeasuredHeight are no longer 0.
            holder.itemView.post(() -> drawPlaceholder(itemView, holder));
            return;
        }

        // 计算位置（有+号按钮时减去它占的位置）
        int myPos = rawPos - (canAddMore() ? 1 : 0);

        // 获取对应位置的表情
        StickerInfo sticker = stickers.get(myPos);

        // 显示表情样式
        StickerCustomEmojiView emojiView = holder.itemView.findViewById(R.id.iv_sticker);
        emojiView.setCorner(BaseLayout.getDp4());

        // 找到checkbox
        ImageView checkbox = holder.itemView.findViewById(com.zenlenix.R.id.checkbox);

        emojiView.setSticker(sticker);
        emojiView.setOnLongClickListener(v -> onItemLongClick(holder, v));
        // These lambdas capture this bind's sticker and checkbox. Each rebind replaces them, so a
        // recycled holder never acts on an earlier sticker.
        emojiView.setOnClickListener(v -> onItemClick(checkbox, sticker, holder, v));

        // ------- 为表情编辑，修改checkbox可见性，及加上selected状态。 ------
        checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Checked state is restored from the selected set, because a recycled view may still show
        // another sticker's state.
        checkbox.setSelected(selected.contains(sticker));
        checkbox.setOnClickListener(v -> onCheckboxClick(checkbox, sticker, v));
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 若不是添加表情按钮，走这里
        if (viewType == TYPE_STICKER) {
            // 载入单个表情的布局
            View emotItem = LayoutInflater.from(parent.getContext())
                    .inflate(com.im.R.layout.view_holder_fav, parent, false);

            // Builds the checkbox image for each new sticker holder. The selected state is a white
            // circle under a check icon tinted with the user's theme color, and every other state
            // uses the unchecked drawable.
            Resources res = BaseApplication.getInstance().getResources();

            // 勾选框选中时的背景。
            GradientDrawable normalDrawable = new GradientDrawable();
            // 为GradientDrawable设置形状，
            // 圆形为：GradientDrawable.OVAL；
            // 矩形为：GradientDrawable.RECTANGLE；
            normalDrawable.setShape(GradientDrawable.OVAL);

            // 为GradientDrawable设置填充颜色
            normalDrawable.setColor(Color.WHITE);

            // 从指定位置获取彩色图片
            Drawable checkDrawable = res.getDrawable(com.im.R.drawable.im_contact_checkbox_checked_green);

            // 将图片着色为主题色
            checkDrawable.setTint(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

            // A StateListDrawable uses the first state that matches. The empty state array matches
            // everything, so it has to be added after the selected state.
            StateListDrawable selectedDrawable = new StateListDrawable();
            // 这里整了一个状态列表
            selectedDrawable.addState(new int[]{android.R.attr.state_selected},
                    new LayerDrawable(new Drawable[]{normalDrawable, checkDrawable})
            );

            selectedDrawable.addState(new int[]{}, emotItem.getResources()
                    .getDrawable(com.im.R.drawable.iv_fav_sticker_checkbox_unchecked));

            // 勾选框
            ImageView cb = emotItem.findViewById(com.zenlenix.R.id.checkbox);
            cb.setImageDrawable(selectedDrawable);

            return new StickerViewHolder(emotItem);
        }

        // The "+" tile passes the width spec for both dimensions, so it is square and exactly as
        // wide as its column.
        ImageView view = new AppCompatImageView(parent.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        int padding = BaseLayout.getDp5();
        view.setPadding(padding, padding, padding, padding);
        return new StickerViewHolder(view);
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        StickerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Removes each selected sticker from the list, where List.remove drops only the first equal
     * entry. It then returns a copy of the removed set and clears the selection. With nothing
     * selected it returns an empty set without rebinding or notifying.
     */
    public Set<StickerInfo> removeSelected() {
        if (selected.isEmpty()) {
            return Collections.emptySet();
        }
        for (StickerInfo sticker : selected) {
            stickers.remove(sticker);
        }
        final HashSet<StickerInfo> retSet = new HashSet<>(selected);
        selected.clear();
        refresh();
        notifySelectionChanged();
        return retSet;
    }

    /**
     * Callbacks for a tap on the "+" tile, a long press on a sticker, and each change in the
     * selection count.
     */
    public interface StickerGridListener {
        void onAddClicked();

        void onItemLongClicked(StickerViewHolder holder);

        void onSelectionCountChanged(int selectionCount);
    }
}
