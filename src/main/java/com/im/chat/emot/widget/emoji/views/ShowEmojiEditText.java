package com.im.chat.emot.widget.emoji.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.MdEditText;

/**
 * Input field with an emoji/keyboard toggle icon. While the icon shows, tapping it flips between
 * the emoji panel and the keyboard and tells the delegate; the icon is the emoji one while the
 * keyboard is in use and the keyboard one while the emoji panel is.
 */
public class ShowEmojiEditText extends MdEditText {

    /**
     * The host that owns the emoji panel and the keyboard.
     */
    public interface EmojiToggleDelegate {
        /**
         * Back was pressed before the IME saw it; true means the host handled it.
         */
        boolean onBackPressed();

        /**
         * While true, taps on the toggle icon are ignored.
         */
        boolean isAnimating();

        /**
         * @param show true when the emoji panel is to show and the keyboard to hide
         */
        void onToggleEmoji(boolean show);
    }

    private EmojiToggleDelegate delegate;
    private boolean showEmoji;
    private boolean showDrawable;
    private boolean showDrawableAtEnd;
    @DrawableRes
    private int emojiDrawableRes = R.drawable.icon_share_dialog_emoji;
    @DrawableRes
    private int keyboardDrawableRes = R.drawable.icon_share_dialog_keyboard;

    public ShowEmojiEditText(Context context) {
        super(context);
    }

    public ShowEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(EmojiToggleDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isShowEmoji() {
        return showEmoji;
    }

    public void setShowEmoji(boolean showEmoji) {
        this.showEmoji = showEmoji;
        updateToggleDrawable();
    }

    public boolean isShowDrawable() {
        return showDrawable;
    }

    public void setShowDrawable(boolean showDrawable) {
        this.showDrawable = showDrawable;
        updateToggleDrawable();
    }

    public void setShowDrawableAtEnd(boolean showDrawableAtEnd) {
        this.showDrawableAtEnd = showDrawableAtEnd;
        updateToggleDrawable();
    }

    public void setEmojiDrawableRes(@DrawableRes int emojiDrawableRes) {
        this.emojiDrawableRes = emojiDrawableRes;
        updateToggleDrawable();
    }

    public void setKeyboardDrawableRes(@DrawableRes int keyboardDrawableRes) {
        this.keyboardDrawableRes = keyboardDrawableRes;
        updateToggleDrawable();
    }

    private void updateToggleDrawable() {
        Drawable icon = null;
        int res = showEmoji ? keyboardDrawableRes : emojiDrawableRes;
        if (showDrawable && res != 0) {
            icon = ContextCompat.getDrawable(getContext(), res);
        }
        if (showDrawableAtEnd) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }
    }

    private boolean isOnToggleDrawable(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable icon = showDrawableAtEnd ? drawables[2] : drawables[0];
        if (icon == null) {
            return false;
        }
        int iconWidth = icon.getBounds().width() + getCompoundDrawablePadding();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // The end side is the right side in left-to-right layouts.
        boolean onRight = showDrawableAtEnd != rtl;
        float x = event.getX();
        return onRight ? x >= getWidth() - getPaddingRight() - iconWidth : x <= getPaddingLeft() + iconWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showDrawable && event.getAction() == MotionEvent.ACTION_UP && isOnToggleDrawable(event)) {
            if (delegate != null && !delegate.isAnimating()) {
                setShowEmoji(!showEmoji);
                delegate.onToggleEmoji(showEmoji);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && delegate != null && delegate.onBackPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
