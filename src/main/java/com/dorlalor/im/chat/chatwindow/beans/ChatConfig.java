package com.dorlalor.im.chat.chatwindow.beans;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dorlalor.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.contact.model.ContactBean;
import com.dorlalor.im.main.CurrentUserHelper;
import com.dorlalor.im.main.MyApplication;

import java.io.Serializable;

/**
 * Owns its own ConversationConfig and reads and writes its package-private fields directly, which
 * bypasses the change checks and ConversationManager calls in that class's setters. Remote
 * contact, team member and group data are kept here and feed the title.
 */
public class ChatConfig implements  Serializable {
    private ConversationConfig conversationConfig=new ConversationConfig();
    private IMTeamMember remoteTeamMember;
    private IMTeam groupData;
    private boolean search_mode;
    private String search_key;



    /**
     * Copies the given config field by field instead of keeping it, so later edits to the argument
     * are not seen here. The backing conversation object is shared, not copied.
     */
    public ChatConfig(@NonNull ConversationConfig conversationConfig){
        updateConversationConfig(conversationConfig);
    }
    public long getBeginId() {
        return conversationConfig.begin_id;
    }

    public long getBegin_id() {
        return conversationConfig.begin_id;
    }
    public ConversationConfig getConversationConfig() {
        return conversationConfig;
    }

    public String getDialogId() {
        return conversationConfig.dialog_id;
    }
    public String getDialog_id() {
        return conversationConfig.dialog_id;
    }

    public IMTeam getGroupData() {
        return groupData;
    }
    public long getLastId() {
        return conversationConfig.last_id;
    }

    public long getLastReadInMessageId() {
        return conversationConfig.lastReadInMessageId;
    }
    public long getLastReadOutMessageId() {
        return conversationConfig.lastReadOutMessageId;
    }

    public long  getLastVisibleAnchorMessageId(){
        return conversationConfig.lastVisibleAnchorMessageId;
    }

    public long  getLastVisibleAnchorMessageSubId(){
        return conversationConfig.lastVisibleAnchorMessageSubId;
    }

    public long getLast_id() {
        return conversationConfig.last_id;
    }

    public long getLast_sub_id() {
        return conversationConfig.last_sub_id;
    }

    public String getRefId() {
        return conversationConfig.refId;
    }

    public String getRefType() {
        return conversationConfig.refType;
    }

    public ContactBean getRemoteContact() {
        return remoteContact;
    }

    public IMTeamMember getRemoteTeamMember() {
        return remoteTeamMember;
    }

    public String getSearchKey() {
        return search_key;
    }

    public boolean getSearchMode() {
        return search_mode;
    }

    public String getSearch_key() {
        return search_key;
    }



    public String getSession_id() {
        return conversationConfig.session_id;
    }

    public SessionTypeEnum getSession_type() {
        return conversationConfig.session_type;
    }

    public String getSubTitle() {
        return conversationConfig.subTitle;
    }

    /**
     * Title precedence is contact display name, then team member nick, then group name. The winner
     * is written back into the config, so this getter changes state. Only the first non-null
     * source is used, even if its name is empty.
     */
    public String getTitle() {
        if (remoteContact!=null){
            conversationConfig.title =remoteContact.getDisplayName();
        }else if (remoteTeamMember!=null){
           conversationConfig.title= remoteTeamMember.getNick();
        }else if (groupData!=null){
            conversationConfig.title=groupData.getName();
        }
        // Fallback when no source gave a name. A P2P session whose id equals the current user's id
        // is the user's own storage. Any non-P2P type, including a null session type, gets the
        // group label.
        if (TextUtils.isEmpty(conversationConfig.title)){
            if (getSession_type()== SessionTypeEnum.P2P){
                // session_id is a string, so the numeric user id is turned into text before
                // comparing, e.g. 42 becomes "42".
                if (String.valueOf(CurrentUserHelper.getUserId()).equals(getSession_id())){
                    conversationConfig.title= MyApplication.getInstance().getResources().getString(R.string.my_storage);
                }else {
                    conversationConfig.title= MyApplication.getInstance().getResources().getString(R.string.contact_type_p2p);
                }
            }else {
                conversationConfig.title= MyApplication.getInstance().getResources().getString(R.string.contact_type_group);
            }
        }
        return conversationConfig.title;
    }

    public boolean isLeft() {
        return conversationConfig.isLeft;
    }

    public boolean isMyStorage() {
        return conversationConfig.isMyStorage;
    }

    public boolean isSearch_mode() {
        return search_mode;
    }

    public boolean isTrusted() {
        return conversationConfig.trusted;
    }

    public void setBegin_id(long begin_id) {
        conversationConfig.begin_id = begin_id;
    }

    public void setDialog_id(String dialog_id) {
        conversationConfig.dialog_id = dialog_id;
    }

    /**
     * Also overwrites the stored title with the group name. Passing null clears the group but
     * leaves the previous title in place.
     */
    public void setGroupData(IMTeam groupData) {
        this.groupData = groupData;
        if (conversationConfig!=null&&groupData!=null){
            conversationConfig.setTitle(groupData.getName());
        }
    }

    public void setLastFirstUnreadMessageId(long lastFirstUnreadMessageId){
       conversationConfig.setLastFirstUnreadMessageId(lastFirstUnreadMessageId);
    }

    public void setLastReadInMessageId(long lastReadInMessageId) {
        conversationConfig.lastReadInMessageId = lastReadInMessageId;
    }
    public void setLastReadOutMessageId(long lastReadOutMessageId) {
        conversationConfig.lastReadOutMessageId = lastReadOutMessageId;
    }

    public void setLastVisibleAnchorMessageId(long messageId,long subId){
        conversationConfig.setLastVisibleAnchorMessageId(messageId,subId);
    }

    public void setLast_id(long last_id) {
        conversationConfig.last_id = last_id;
    }

    public void setLast_sub_id(long last_sub_id) {
        conversationConfig.last_sub_id = last_sub_id;
    }

    public void setLeft(boolean left) {
        conversationConfig.isLeft = left;
    }

    public void setMyStorage(boolean myStorage) {
        conversationConfig.isMyStorage = myStorage;
    }

    public void setRefId(String refId) {
        conversationConfig.refId = refId;
    }

    public void setRefType(String refType) {
        conversationConfig.refType = refType;
    }
    private ContactBean remoteContact;
    /**
     * Also overwrites the stored title with the contact's display name. Passing null keeps the
     * previous title.
     */
    public void setRemoteContact(ContactBean remoteContact) {
        this.remoteContact = remoteContact;
        if (conversationConfig!=null&&remoteContact!=null){
            conversationConfig.setTitle(remoteContact.getDisplayName());
        }
    }

    /**
     * Also overwrites the stored title with the member's nick. Passing null keeps the previous
     * title.
     */
    public void setRemoteTeamMember(IMTeamMember remoteTeamMember) {
        this.remoteTeamMember = remoteTeamMember;
        if (conversationConfig!=null&&remoteTeamMember!=null){
            conversationConfig.setTitle(remoteTeamMember.getNick());
        }
    }

    public void setSearchKey(String search_key) {
        this.search_key = search_key;
    }

    public void setSearchMode(boolean search_mode) {
        this.search_mode = search_mode;
    }

    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }

    public void setSearch_mode(boolean search_mode) {
        this.search_mode = search_mode;
    }

    /**
     * Does nothing when there is no backing conversation, so the value is silently dropped.
     */
    public void setSelfDestructTime(int selfDestructTimeInts){
        if (conversationConfig!=null&&conversationConfig.conversation!=null){
            conversationConfig.conversation.setSelfDestructTime(selfDestructTimeInts);
        }
    }

    public void setSession_id(String session_id) {
        conversationConfig.session_id = session_id;
    }

    public void setSession_type(SessionTypeEnum session_type) {
        conversationConfig.session_type = session_type;
    }

    /**
     * Null or empty input is ignored, so this cannot clear an existing subtitle.
     */
    public void setSubTitle(String subTitle) {
        if (TextUtils.isEmpty(subTitle)){
            return;
        }
        conversationConfig.subTitle = subTitle;
    }

    public void setTitle(String title) {
        conversationConfig.title = title;
    }

    public void setTrusted(boolean trusted) {
        conversationConfig.trusted = trusted;
    }

    /**
     * Overwrites this config from another one without calling its setters, so no
     * ConversationManager update is made. subTitle is not copied and keeps its previous value.
     */
    public void updateConversationConfig(ConversationConfig config) {
        conversationConfig.dialog_id =config.getDialogId();
        conversationConfig.begin_id = config.getBeginId();
        conversationConfig.last_id = config.getLastId();
        conversationConfig.last_sub_id = config.getLast_sub_id();
        conversationConfig.lastReadOutMessageId = config.getLastReadOutMessageId();
        conversationConfig.lastReadInMessageId =config.getLastReadInMessageId();
        conversationConfig.lastFirstUnreadMessageId = config.getLastFirstUnreadMessageId();
        conversationConfig.lastVisibleAnchorMessageId =  config.getLastVisibleAnchorMessageId();
        conversationConfig.lastVisibleAnchorMessageSubId = config.getLastVisibleAnchorMessageSubId();
        // String concatenation turns a null session id into the text "null" rather than null.
        conversationConfig.session_id =""+ config.getSession_id();
        conversationConfig.session_type = config.getSession_type();
        conversationConfig.title = config.getTitle();
        conversationConfig.trusted = config.isTrusted();
        conversationConfig.refId = config.getRefId();
        conversationConfig.refType = config.getRefType();
        conversationConfig.isLeft = config.isLeft();
        conversationConfig.isMyStorage = config.isMyStorage();
        conversationConfig.mute = config.isMute();
        conversationConfig.unReadCount = config.getUnReadCount();
        conversationConfig.secured =config.isSecured();
        conversationConfig.conversation =config.conversation;

    }

}
