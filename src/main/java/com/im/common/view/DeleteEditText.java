/*
 * Edit text whose input connection turns a soft keyboard's single-character backward delete into a
 * DEL key press and release, so the key listener installed by EmojiAppCompatEditText can remove a
 * whole emoji in one step.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.annotation.NonNull;

/**
 * 将软键盘的向前删除操作转换为退格键事件
 */
public class DeleteEditText extends EmojiAppCompatEditText {
    public DeleteEditText(Context context) {
        super(context);
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Every connection the base creates is wrapped; the wrapper forwards all calls except the
        // one delete case.
        return new DeleteInputConnection(inputConnection, true);
    }

    /**
     * Key down and key up are sent in order; if the down event is not accepted, the up is skipped
     * and the delete reports false.
     */
    private static class DeleteInputConnection extends InputConnectionWrapper {
        DeleteInputConnection(@NonNull InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A purely backward delete of one character becomes a single DEL press, so it
            // deletes one character, or one emoji via the key listener. Other deletes keep the
            // default behaviour.
            if (beforeLength == 1 && afterLength == 0) {
                // 模拟删除操作
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Plain pass-through, so the DEL events built above reach the wrapped connection
            // unchanged.
            return super.sendKeyEvent(event);
        }
    }
}
