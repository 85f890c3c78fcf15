/*
 * Shows one sticker cell. The holder's own view is a StickerCustomEmojiView, measured as a square,
 * loaded with the item's sticker and tagged with that StickerInfo. A click reads the tag back,
 * fills in the file path if it is missing, and passes the sticker to the delegate. It also flags
 * whether the screen is the scheduled-message activity.
 */
package com.im.chat.emot.widget.emoji.holder;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.emot.widget.emoji.EmojiItem;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.common.adapter.BaseViewHolder2;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class StickerHolder extends BaseViewHolder2<EmojiItem> {

    private StickerCustomEmojiView stickerView;
    private boolean isRecent;
    private AbsVPView.EmojiViewDelegate listener;
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View.OnTouchListener touchListener;

    private StickerHolder(View itemView) {
        super(itemView);
        this.stickerView = (StickerCustomEmojiView) itemView;
        this.stickerView.setOnClickListener(v -> onStickerClick(v));
    }

    /**
     * The path is filled through GlobalStickerLoader only when it is empty, so stickers that
     * already carry a path are sent as they are. isTimerEnable is true only when the view's
     * context is a ScheduledMessageActivity.
     */
    private void onStickerClick(View v) {
        Object tag = v.getTag(R.id.tag_sticker_key);
        if (tag instanceof StickerInfo) {
            if (this.listener != null) {
                StickerInfo sticker = (StickerInfo) tag;
                if (TextUtils.isEmpty(sticker.getPath())) {
                    GlobalStickerLoader.fillStickerPaths(sticker);
                }
                boolean isTimerEnable = v.getContext() instanceof ScheduledMessageActivity;
                this.listener.onStickerSelected(this.stickerView, sticker, isTimerEnable);
            }
        }
    }

    public static StickerHolder create(Context context, View.OnTouchListener touchListener, boolean isRecent, AbsVPView.EmojiViewDelegate listener) {
        StickerCustomEmojiView stickerCustomEmojiView = new StickerCustomEmojiView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int size = MeasureSpec.getSize(widthMeasureSpec);
                int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
                super.onMeasure(spec, spec);
            }
        };

        // The cell fills the column width with 4dp side margins and an 8dp bottom gap, and its
        // corners are rounded by 4dp.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(BaseAndroidUtilities.dp(4), 0, BaseAndroidUtilities.dp(4), BaseAndroidUtilities.dp(8));
        stickerCustomEmojiView.setCorner(BaseAndroidUtilities.dp(4));
        stickerCustomEmojiView.setLayoutParams(lp);
        StickerHolder stickerHolder = new StickerHolder(stickerCustomEmojiView);

        stickerHolder.touchListener = touchListener;
        stickerHolder.isRecent = isRecent;
        stickerHolder.listener = listener;
        return stickerHolder;
    }

    @Override
    public void bindData(int position, EmojiItem item) {
        this.stickerView.loadSticker(item.sticker, true);
        this.stickerView.setTag(R.id.tag_sticker_key, item.sticker);
        // The touch listener is reapplied on each bind, so a listener set through
        // setOnTouchListener takes effect at the next bind.
        this.stickerView.setOnTouchListener(this.touchListener);
    }

    /**
     * Changes only the stored listener. The view keeps its current listener until bindData runs
     * again.
     */
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void initView(View itemView) {

    }
}
