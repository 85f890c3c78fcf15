/*
 * Typing state shared by dialog-level and per-user records: an action, its category, a timestamp
 * and display text. Fields are volatile, so a value written on one thread is seen by readers on
 * another.
 */
package com.im.chat.typing;

import com.zenlenix.utils.LogUtils;
import com.im.chat.message.imMsgCenter.MsgActionEnum;

import java.io.Serializable;

public abstract class BaseTypingData implements Cloneable, Serializable {
    public final static int TYPING_TYPE_NONE = 0;
    public final static int TYPING_TYPE_UPLOADING = 1;
    public final static int TYPING_TYPE_INPUTTING = 2;
    protected volatile MsgActionEnum actionType;
    protected volatile int typingType; // -> 0: none; 1: sending file; 2: inputting
    private volatile long timestamp;
    private volatile String typingText;

    public BaseTypingData(long timestamp) {
        this.timestamp = timestamp;
    }

    public MsgActionEnum getActionType() {
        return actionType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTypingText() {
        return typingText;
    }

    public int getTypingType() {
        return typingType;
    }

    /**
     * Also overwrites typingType with the action's category, so a value set earlier with
     * setTypingType is replaced.
     */
    public void setActionType(MsgActionEnum actionType) {
        this.actionType = actionType;
        typingType = TypingHelper.getActionCategory(actionType);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTypingText(String typingText) {
        this.typingText = typingText;
    }

    public void setTypingType(int typingType) {
        this.typingType = typingType;
    }

    /**
     * A shallow copy made by Object.clone; if CloneNotSupportedException is thrown it is logged
     * and null is returned.
     */
    @Override
    public BaseTypingData clone() {
        BaseTypingData result = null;
        try {
            result = (BaseTypingData) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.logException(e);
        }
        return result;
    }
}
