/*
 * Tracks whether the input box is in the none, emoji or ait state and drives an InputViewCallback
 * as that changes. switchState picks its actions from the current and target states: it sets input
 * text from the item, toggles FeatureFlagsKt, sets an input type and may request a layout. It then
 * stores the new state and refreshes. reset and clearIfMatched both return to STATE_NONE and clear
 * the input. setListener must be called first, because switchState ignores requests while no
 * listener is set.
 */
package com.im.chat.chatwindow.helper.input.msg;

import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.common.media.FeatureFlagsKt;

public class InputStateManager {

    public static final int STATE_NONE = 0;
    public static final int STATE_EMOJI = 1;
    public static final int STATE_AIT = 2;

    public interface InputViewCallback {
        void refresh();
        void setInputText(CharSequence text, boolean isMove);
        void clearInput();
        void setInputType(int inputType);
        void requestLayout();
    }

    /**
     * Starts as STATE_NONE.
     */
    private int state = 0;
    private InputViewCallback listener;

    /**
     * From STATE_NONE nothing happens and clearInput is not called.
     */
    public void reset() {
        if (state == STATE_AIT || state == STATE_EMOJI) {
            if (listener != null) {
                listener.clearInput();
            }
            state = STATE_NONE;
        }
    }

    public boolean isNone(){
        return state == STATE_NONE;
    }

    public boolean isAit(){
        return state == STATE_AIT;
    }

    /**
     * Compares the text with item.getTimeText(), or with "" when item is null. It clears only in
     * STATE_AIT when both the ait content and the markdown spans match, and returns true only
     * then. The state resets even without a listener.
     */
    public boolean clearIfMatched(CharSequence charSequence, ChatMessageItem item) {
        CharSequence preText = "";
        if (item != null) {
            preText = item.getTimeText();
        }
        if (state == STATE_AIT && AitHelper.isAitEqual(charSequence, preText) &&
                MarkdownSpanUtils.hasSameSpans(charSequence, preText)) {
            if (listener != null) {
                listener.clearInput();
            }
            state = STATE_NONE;
            return true;
        }
        return false;
    }

    public boolean isEmoji(){
        return state == STATE_EMOJI;
    }

    public void setListener(InputViewCallback listener) {
        this.listener = listener;
    }

    /**
     * 切换输入框状态
     * @param newState       需要切换的目标状态
     * @param item        当前msg引用
     * @param updateContent  是否需要更新输入框内容
     */
    public void switchState(int newState, ChatMessageItem item, boolean updateContent) {
        // Returning here also skips the state update, so the requested switch is lost.
        if (listener == null) {
            return;
        }

        // Set only when moving into or out of STATE_NONE; switches between emoji and ait, or into
        // the same state, skip requestLayout.
        boolean requestLayout = false;

        if (newState == STATE_EMOJI) {
            if (state == STATE_NONE) {
                FeatureFlagsKt.setEnabled(true);
                requestLayout = true;
            } else if (state == STATE_AIT) {
                FeatureFlagsKt.setEnabled(false);
            }
            // Emoji to emoji changes no flag and only resets the input type.
            listener.setInputType(Integer.MAX_VALUE);
        } else if (newState == STATE_AIT) {
            if (state == STATE_NONE) {
                requestLayout = true;
                if (updateContent && listener != null) {
                    if (item != null) {
                        // A null item empties the input instead of keeping the old text.
                        listener.setInputText(item.getTimeText(), false);
                    } else {
                        listener.setInputText("", false);
                    }
                }
            } else if (state == STATE_AIT) {
                if (updateContent && listener != null) {
                    if (item != null) {
                        listener.setInputText(item.getTimeText(), false);
                    } else {
                        listener.setInputText("", false);
                    }
                }
            } else if (state == STATE_EMOJI) {
                FeatureFlagsKt.setEnabled(true);
                if (updateContent) {
                    if (item != null) {
                        listener.setInputText(item.getTimeText(), false);
                    } else {
                        listener.setInputText("", false);
                    }
                }
            }
            // Chosen on every switch into STATE_AIT, whatever the previous state: 4096 for text
            // messages, 1024 otherwise or when item is null.
            if (item != null && item.getMsgType() == MsgTypeEnum.text) {
                listener.setInputType(4096);
            } else {
                listener.setInputType(1024);
            }
        } else if (newState == STATE_NONE) {
            if (state == STATE_AIT) {
                if (updateContent && listener != null) {
                    listener.setInputText("", true);
                }
                requestLayout = true;
            } else if (state == STATE_EMOJI) {
                FeatureFlagsKt.setEnabled(true);
                requestLayout = true;
            }
            listener.setInputType(Integer.MAX_VALUE);
        }

        // Updated after the callbacks, so a callback that calls isAit or isEmoji during the switch
        // still sees the old state.
        state = newState;
        if (requestLayout) {
            listener.requestLayout();
        }
        // Runs on every switch, including a switch to the state already held.
        listener.refresh();
    }
}
