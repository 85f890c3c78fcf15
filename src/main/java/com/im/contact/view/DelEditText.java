/*
 * Provides an emoji-aware edit field that can hand hardware or IME delete key presses to a
 * listener instead of deleting text. While attached to a window it registers with EmojiUtils2 for
 * updates. Every filter set on it is wrapped by EmojiUtils2, except in layout-editor mode. Its
 * input connection is wrapped so that a delete key-down goes to the listener when one is set.
 */
package com.im.contact.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.view.CustomEmojiEditText;

public class DelEditText extends CustomEmojiEditText implements EmojiUpdateListener {

    private OnDeleteListener deleteListener;

    public DelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelEditText(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        if (!isInEditMode()){
            EmojiUtils2.addUpdateListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs){
        // Wraps the default connection so key events from the keyboard pass through sendKeyEvent
        // below.
        return new DeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()){
            EmojiUtils2.removeUpdateListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Reassigns the current text to itself so it is processed again, then restores the cursor
     * position captured before the reset.
     */
    @Override
    public void onUpdate2() {
        Editable text = getText();
        int selectionEnd = getSelectionEnd();
        if (!TextUtils.isEmpty(text)){
            setText(text);
        }
        setSelection(selectionEnd);
    }

    @Override
    public void setFilters(final InputFilter[] filters) {
        if (isInEditMode()){
            super.setFilters(filters);
        }else{
            // The wrapped filters receive this view as well as the caller's filters.
            super.setFilters(EmojiUtils2.wrapFilters(filters, this));
        }
    }

    private class DeleteInputConnection extends InputConnectionWrapper {

        public DeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Passes through unchanged, so IME deletions made through this call never reach the
            // listener.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the key-down is intercepted. The matching key-up still goes to the target.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent
                    .KEYCODE_DEL) {
                if (deleteListener != null) {
                    deleteListener.onDelete();
                    // Consumes the event, so the default character deletion does not happen.
                    // Without a listener, the key falls through to normal deletion.
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
