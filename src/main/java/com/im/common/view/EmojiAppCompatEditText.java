/*
 * Edit text that draws emoji through EmojiUtils2: it wraps the transformation method and input
 * filters, re-renders its text when emoji data updates, and deletes a whole emoji on a single
 * backspace. Any key listener set from outside is held inside one delegate that stays installed,
 * so the caller's listener runs first and emoji delete runs only when that listener does not
 * consume the key.
 */
package com.im.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;

public class EmojiAppCompatEditText extends CustomEmojiEditText implements EmojiUpdateListener {

    /**
     * Initialized before the constructor bodies run, so initEmojiSupport can install it.
     */
    KeyListenerDelegate keyListener = new KeyListenerDelegate();

    public EmojiAppCompatEditText(Context context) {
        super(context);
        initEmojiSupport();
    }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmojiSupport();
    }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEmojiSupport();
    }

    private class KeyListenerDelegate implements View.OnKeyListener {
        View.OnKeyListener delegate;

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (delegate != null && delegate.onKey(v, keyCode, event)) {
                return true;
            } else {
                return handleEmojiDelete(keyCode, event);
            }
        }

        public void setOnKeyListener(View.OnKeyListener listener) {
            delegate = listener;
        }
    }

    private boolean handleEmojiDelete(int keyCode, KeyEvent event) {
        if (isInEditMode()) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int selEndIndex = getSelectionEnd();
            if (getSelectionStart() == selEndIndex) {
                // EmojiUtils2 returns the emoji length before the cursor or -1 for none, which
                // falls back to the normal delete. With the cursor at 10 and a 4 character emoji,
                // characters 6 to 10 are removed, and Math.max keeps the start at 0 or more.
                int emojiLen = EmojiUtils2.getEmojiLengthBefore(getText(), selEndIndex);
                if (emojiLen != -1) {
                    Editable text = getText();
                    text.delete(Math.max(selEndIndex - emojiLen, 0), selEndIndex);
                    return true;
                }
            }
        }
        return false;
    }

    private void initEmojiSupport() {
        if (isInEditMode()) {
            return;
        }
        TransformationMethod transformationMethod = getTransformationMethod();
        // Password views keep their own transformation so their text stays masked.
        if (transformationMethod != null && !(transformationMethod instanceof PasswordTransformationMethod)) {
            if (!isInEditMode()) {
                setTransformationMethod(EmojiUtils2.wrapTransformationMethod(transformationMethod));
            }
        }
        // Goes through super so the delegate is installed directly, without becoming its own inner
        // listener.
        super.setOnKeyListener(keyListener);
        setEmojiCompatEnabled(false);
    }

    /**
     * AppCompat's own emoji handling (AppCompatTextView#setEmojiCompatEnabled, appcompat 1.4+) is not in
     * the appcompat 1.3.1 this build links: there the view never runs EmojiCompat, so it is already off.
     */
    public void setEmojiCompatEnabled(boolean enabled) {
    }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            return;
        }
        EmojiUtils2.addUpdateListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (isInEditMode()) {
            return;
        }
        EmojiUtils2.removeUpdateListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        if (isInEditMode()) {
            return;
        }
        super.setFilters(EmojiUtils2.wrapFilters(filters, this));
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Installing the delegate itself is ignored, so it never becomes its own inner listener
        // and loops.
        if (keyListener == l) {
            return;
        }
        keyListener.setOnKeyListener(l);
        super.setOnKeyListener(keyListener);
    }

    @Override
    public void onUpdate2() {
        // The selection is saved first because setText resets it; setting the text to itself makes
        // it pass through the wrapped transformation and filters again.
        int pos = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        setText(getText());
        setSelection(pos, selectionEnd);
    }

}
