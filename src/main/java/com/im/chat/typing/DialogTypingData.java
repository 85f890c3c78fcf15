/*
 * Holds who is typing in one dialog: typingMap keeps each user's own state and typingList the
 * order in which users last typed, most recent last. After each change the dialog-level action and
 * display text are recomputed from them, and TypingManager reads existTyping to decide whether to
 * keep the dialog.
 */
package com.im.chat.typing;

import com.zenlenix.database.Conversation;
import com.im.chat.message.imMsgCenter.MsgActionEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DialogTypingData extends BaseTypingData {

    private final List<Long> typingList = new ArrayList<>();
    private final Map<Long, UserTypingData> typingMap = new ConcurrentHashMap<>();
    private final Conversation conversation;
    private final boolean isGroup;
    private final long ownerUid;

    public DialogTypingData(long ownerUID, Conversation conversation, boolean isGroup, long timestamp) {
        super(timestamp);
        this.ownerUid = ownerUID;
        this.conversation = conversation;
        this.isGroup = isGroup;
    }

    public void addTyping(long uid, MsgActionEnum action, long timestamp) {
        // A user's record is made on first typing and then reused, so later events only update it.
        UserTypingData userData = typingMap.get(uid);
        if (userData == null) {
            userData = new UserTypingData(uid, timestamp);
            typingMap.put(uid, userData);
        }
        // 更新
        setTimestamp(timestamp);
        userData.setTimestamp(timestamp);
        userData.setActionType(action);
        // 重新调整顺序
        typingList.remove(Long.valueOf(uid));
        // Removing and re-adding moves the user to the end. Example: list [5, 7] and user 5 types
        // again gives [7, 5].
        typingList.add(Long.valueOf(uid));
        // 更新群的信息
        final MsgActionEnum showHintAction = typingList.size() > 1 ? MsgActionEnum.Typing : action;
        // With two or more typing users the dialog shows the generic Typing action; with one it
        // shows that user's action.
        setActionType(showHintAction);
        // Computed after the action is set, so the text reflects the new list and action.
        String text = TypingHelper.getTypingDisplayText(ownerUid, this);
        setTypingText(text);
    }

    public boolean existTyping() {
        return typingList.size() > 0;
    }

    public ArrayList getAllTyping() {
        return new ArrayList<>(typingMap.values());
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getDialogId() {
        return conversation.getNormalizedDialogId();
    }

    public List<Long> getTypingList() {
        return new ArrayList<>(typingList);
    }

    public UserTypingData getUserTypingData(long uid) {
        return typingMap.get(uid);
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void removeTyping(long uid) {
        // In a group only this user is dropped and the others keep typing.
        if (isGroup) {
            typingMap.remove(Long.valueOf(uid));
            typingList.remove(Long.valueOf(uid));
            // When exactly one user remains, the dialog takes that user's action again, in place
            // of the generic Typing shown for several.
            if (typingList.size() == 1) {
                long v = typingList.get(0);
                UserTypingData data = typingMap.get(v);
                if (data != null) {
                    setTypingType(data.getTypingType());
                    setActionType(data.getActionType());
                }
            }
            String text = TypingHelper.getTypingDisplayText(ownerUid, this);
            setTypingText(text);
        } else {
            // Outside a group the uid is not checked: any removal clears all state and resets
            // action, type and text.
            typingMap.clear();
            typingList.clear();
            setActionType(MsgActionEnum.Cancel);
            setTypingType(TYPING_TYPE_NONE);
            setTypingText("");
        }
    }
}
