package com.dorlalor.im.chat.chatwindow.beans;

import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.chat.recent.ConversationManager;
import com.dorlalor.im.chat.recent.SessionTypeHelper;
import com.dorlalor.im.main.CurrentUserHelper;

import java.io.Serializable;

/**
 * Session state built from a database Conversation, either by its constructor or by ChatConfig
 * copying fields. Fields are package-private so ChatConfig can write them directly.
 */
public class ConversationConfig implements  Serializable {
    long begin_id;
    long last_id;
    long last_sub_id;
    String dialog_id;
    String session_id;
    String subTitle;
    String title;
    SessionTypeEnum session_type;
    boolean trusted;
    boolean isLeft;
    boolean isMyStorage;
    boolean mute;
    String refId;
    String refType;
    boolean secured;
    int unReadCount;
    long lastFirstUnreadMessageId;
    long lastReadInMessageId;
    long lastReadOutMessageId;
    long lastVisibleAnchorMessageId;
    long lastVisibleAnchorMessageSubId;
    com.dorlalor.baselib.database.Conversation conversation;
    public ConversationConfig() {
    }
    public long getBeginId() {
        return begin_id;
    }
    public String getDialogId() {
        return dialog_id;
    }
    public String getDialog_id() {
        return dialog_id;
    }
    public long getLastFirstUnreadMessageId() {
        return lastFirstUnreadMessageId;
    }
    public long getLastId() {
        return last_id;
    }

    public long getLastReadInMessageId() {
        return lastReadInMessageId;
    }
    public long getLastReadOutMessageId() {
        return lastReadOutMessageId;
    }

    public long  getLastVisibleAnchorMessageId(){
        return lastVisibleAnchorMessageId;
    }

    public long  getLastVisibleAnchorMessageSubId(){
        return lastVisibleAnchorMessageSubId;
    }

    public long getLast_sub_id() {
        return last_sub_id;
    }
    public String getRefId() {
        return refId;
    }
    public String getRefType() {
        return refType;
    }
    /**
     * Returns 0 when there is no backing conversation.
     */
    public int getSelfDestructTime(){
      return   conversation==null?0:conversation.getSelfDestructTime();
    }

    public String getSession_id() {
        return session_id;
    }

    public SessionTypeEnum getSession_type() {
        return session_type;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }
    public int getUnReadCount() {
        return unReadCount;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isMyStorage() {
        return isMyStorage;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isTrusted() {
        return trusted;
    }
    public void setBegin_id(long begin_id) {
        this.begin_id = begin_id;
    }
    public void setDialog_id(String dialog_id) {
        this.dialog_id = dialog_id;
    }
    /**
     * Returns early when the id equals the stored lastFirstUnreadMessageId. Otherwise it updates
     * state and calls ConversationManager keyed by dialog_id, so dialog_id should be set before
     * calling.
     */
    public void setLastFirstUnreadMessageId(long messageId){
        if (lastFirstUnreadMessageId==messageId){
            return;
        }
        lastFirstUnreadMessageId = messageId;
        ConversationManager.getInstance().setConversationLastUpdate(dialog_id,messageId);
    }
    public void setLastReadInMessageId(long lastReadInMessageId) {
        this.lastReadInMessageId = lastReadInMessageId;
    }

    public void setLastReadOutMessageId(long lastReadOutMessageId) {
        this.lastReadOutMessageId = lastReadOutMessageId;
    }
    /**
     * Skips only when both message id and sub id are unchanged. On any change it stores both
     * values and pushes the read state to ConversationManager under dialog_id.
     */
    public void setLastVisibleAnchorMessageId(long messageId,long subId){
        if (lastVisibleAnchorMessageId ==messageId&&lastVisibleAnchorMessageSubId ==subId){
            return;
        }
        lastVisibleAnchorMessageId = messageId;
        lastVisibleAnchorMessageSubId = subId;
        ConversationManager.getInstance().updateLastReadState(dialog_id,messageId,subId);
    }



    public void setLast_id(long last_id) {
        this.last_id = last_id;
    }
    public void setLast_sub_id(long last_sub_id) {
        this.last_sub_id = last_sub_id;
    }
    public void setLeft(boolean left) {
        isLeft = left;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
    public void setMyStorage(boolean myStorage) {
        isMyStorage = myStorage;
    }
    public void setRefId(String refId) {
        this.refId = refId;
    }
    public void setRefType(String refType) {
        this.refType = refType;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setSession_type(SessionTypeEnum session_type) {
        this.session_type = session_type;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    /**
     * The conversation must be non-null because it is dereferenced at once. subTitle is not set
     * and stays null.
     */
    public ConversationConfig(com.dorlalor.baselib.database.Conversation conversation){
        this.conversation=conversation;
        dialog_id =conversation.getDialogId();
        this.begin_id=conversation.getBeginId();
        this.last_id =conversation.getLastId();
        this.last_sub_id =conversation.getLastSubId();
        this.lastFirstUnreadMessageId=conversation.getLastFirstUnreadMessageId();
        this.lastReadOutMessageId =conversation.getLastReadOutMessageId();
        this.lastReadInMessageId =conversation.getLastReadInMessageId();
        this.lastVisibleAnchorMessageId = conversation.getLastVisibleAnchorMessageId();
        this.lastVisibleAnchorMessageSubId = conversation.getLastVisibleAnchorMessageSubId();

        // Concatenation turns the session id into text, e.g. 42 becomes "42", matching how
        // ChatConfig compares it with the user id.
        this.session_id =""+conversation.getSessionId();
        this.session_type = SessionTypeHelper.getSessionType(conversation);

        this.title=conversation.getTitle();
        this.trusted= conversation.isTrusted();
        this.refId=conversation.getRefId();
        this.refType=conversation.getRefType();
        this.isLeft =conversation.isLeft();
        this.mute =conversation.isMute();
        // Marks the user's own storage when the session id equals the current user's id.
        this.isMyStorage = conversation.getSessionId() == CurrentUserHelper.getUserId();
        this.unReadCount=conversation.getUnreadCount();
        this.secured =conversation.isSecured();

    }
}
