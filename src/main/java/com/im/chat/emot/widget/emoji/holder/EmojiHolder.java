/*
 * Binds one emoji cell in the panel grid. The holder's own view is an EmojiClickTextView that
 * shows nothing, a backspace icon for the "/DEL" marker, or the emoji text with a skin-tone popup.
 * Clicking a plain emoji cell sends the emoji string, stored as the view tag, to the delegate's
 * onQueryChanged.
 */
package com.im.chat.emot.widget.emoji.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.emot.widget.EmojiClickTextView;
import com.im.chat.emot.widget.EmojiPopupWindow;
import com.im.chat.emot.widget.emoji.EmojiItem;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.common.adapter.BaseViewHolder2;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class EmojiHolder extends BaseViewHolder2<EmojiItem> {

    private EmojiClickTextView textView;
    private int itemWidth;
    private int itemHeight;
    private AbsVPView.EmojiViewDelegate listener;
    private boolean isRecent;
    private int position;

    private EmojiHolder(@NonNull View infService) {
        super(infService, false, false);
        this.textView = (EmojiClickTextView) infService;
        this.textView.setOnClickListener(v -> onItemClick(v));
    }

    private int getItemPosition() {
        return this.position;
    }

    /**
     * Only cells bound with emoji text carry a String tag. Empty cells have their tag cleared, so
     * clicks on them are ignored.
     */
    private void onItemClick(View itemView) {
        Object tag = itemView.getTag();
        if (tag instanceof String) {
            if (this.listener != null) {
                String emoji = (String) tag;
                this.listener.onQueryChanged(emoji);
            }
        }
    }

    /**
     * Each cell gets 4dp left and right margins and an 8dp bottom margin. itemWidth and itemHeight
     * are later passed on as the skin-tone popup size when binding.
     */
    public static EmojiHolder create(Context context, EmojiPopupWindow parent, int itemWidth, int itemHeight, boolean isRecent, AbsVPView.EmojiViewDelegate listener) {
        EmojiClickTextView itemView = new EmojiClickTextView(context, parent);
        final int spacing = BaseAndroidUtilities.dp(4);
        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(spacing, 0, spacing, spacing * 2);
        itemView.setLayoutParams(lp);
        EmojiHolder emojiHolder = new EmojiHolder(itemView);
        emojiHolder.itemWidth = itemWidth;
        emojiHolder.itemHeight = itemHeight;
        emojiHolder.isRecent = isRecent;
        emojiHolder.listener = listener;
        return emojiHolder;
    }

    @Override
    public void bindData(int position, EmojiItem bean) {
        if (TextUtils.isEmpty(bean.emojiText)) {
            textView.setText("");
            textView.setTag(null);
            textView.setBackground(null);
        } else if ("/DEL".equals(bean.emojiText)) {
            textView.setIcon(R.drawable.input_panel_recent_emoji_backspace);
            textView.setDelegate(listener);
        } else {
            textView.setText(bean.emojiText);
            textView.setTag(bean.emojiText);
            textView.setPopupSize(itemWidth, itemHeight);
            textView.setSkinToneProviderAndDelegate(this::getItemPosition, listener);
            // Recent cells use their own background selector, which is chosen once per holder at
            // creation.
            textView.setBackgroundResource(isRecent ? R.drawable.selector_emoji_recent_item : R.drawable.selector_emoji_item);
        }
    }

    @Override
    public void initView(View itemView) {

    }
}
