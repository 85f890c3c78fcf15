/*
 * Typing state for one user; setting its action also fills its hint text, so the text follows the
 * latest action.
 */
package com.im.chat.typing;

import com.im.chat.message.imMsgCenter.MsgActionEnum;

public class UserTypingData extends BaseTypingData {
    private long userIDL;

    public UserTypingData(long uid, long timestamp) {
        super(timestamp);
        userIDL = uid;
    }

    public long getUserIDL() {
        return userIDL;
    }

    @Override
    public void setActionType(MsgActionEnum actionType) {
        super.setActionType(actionType);
        String text = TypingHelper.getActionHint(actionType);
        setTypingText(text);
    }
}
