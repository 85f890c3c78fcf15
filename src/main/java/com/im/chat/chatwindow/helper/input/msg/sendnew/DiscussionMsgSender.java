/*
 * Builds a message sender for one conversation and turns its send requests into binary send tasks.
 * Those tasks are posted on the app event bus under the current user's id. The constructor looks
 * the conversation up through the router keyed by the discussion id. If none is found, no
 * MessageSender is created and sendVideoImage does nothing. The anonymous session host gives
 * MessageSender the session id, target id, chat type and discussion flags, and routes message
 * lists back into sendMessageList. Discussion values come from a DiscussionSendInfo that may be
 * null.
 */
package com.im.chat.chatwindow.helper.input.msg.sendnew;

import app.item.Item;
import com.zenlenix.database.Conversation;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.msg.MediaItemConverter;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.discussion.entity.DiscussionSendInfo;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscussionMsgSender {
    private long discussionId;
    private DiscussionSendInfo sendInfo;
    /**
     * Stays null when the constructor finds no conversation; sendVideoImage checks it before
     * sending anything.
     */
    private MessageSender msgSender = null;
    public DiscussionMsgSender(long discussionId, String accountId,  DiscussionSendInfo sendInfo){
        this.discussionId = discussionId;
        this.sendInfo = sendInfo;

        // A null result returns early, before msgSender is built, so every later send on this
        // instance is dropped.
        Conversation conversation = ConversationRouter.getInstance(discussionId).getConversation(accountId,false);
        if(conversation==null) return;
        SessionTypeEnum sessionTypeEnum;

        // Group conversations map to Team and all others to P2P.
        if(conversation.isGroupChat()){
            sessionTypeEnum = SessionTypeEnum.Team;
        }else {
            sessionTypeEnum = SessionTypeEnum.P2P;
        }

        // Captured by the session host below, which returns these values on every call instead of
        // querying the conversation again.
        String finalSessionId = accountId;
        // The target id is the conversation's read time as a decimal string, e.g. a read time of
        // 1700 becomes "1700".
        String finalTargetId = conversation.getReadTime()+"";
        SessionTypeEnum finalSessionTypeEnum = sessionTypeEnum;

        msgSender = new MessageSender(this.discussionId);
        msgSender.setSession(new MessageSender.SessionHost() {
            @Override
            public boolean saveMessageBatches(List<MessageSender.MessageBatch> messageBatches) {
                return false;
            }

            @Override
            public String getSessionId() {
                return finalSessionId;
            }

            @Override
            public boolean isSecret() {
                // True only when sendInfo exists and its onlySend2Discussion flag is set; a null
                // sendInfo gives false.
                return sendInfo != null ? sendInfo.onlySend2Discussion : false;
            }

            @Override
            public String getTargetId() {
                return finalTargetId;
            }

            @Override
            public SessionTypeEnum getSessionType() {
                return finalSessionTypeEnum;
            }

            @Override
            public Long getDiscussionId() {
                // Returns null without sendInfo, while the send methods below use -1 as the key in
                // that case.
                return sendInfo != null ? sendInfo.discussionId : null;
            }

            @Override
            public boolean sendMsgList(List<DefaultImplMessage> msgList, int type) {
                // The list is posted to the event bus through sendMessageList, and false is then
                // reported back to MessageSender.
                sendMessageList(msgList,type);
                return false;
            }
        });
    }
    /**
     * Wraps one message in an immutable one-element list and posts it the same way sendMessageList
     * does.
     */
    private void sendSingleMessage(DefaultImplMessage msg) {
        MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
        sendMsgData.msgs = Collections.singletonList(msg);
        sendMsgData.sendInDicussion = sendInfo != null ? sendInfo.isSendInDiscussion : false;
        // The key is the discussion id from sendInfo, or -1 without it, and it is passed as both
        // id arguments of the task.
        long key = sendInfo != null ? sendInfo.discussionId : -1;

        MessageEventData.BinarySendTask task = new MessageEventData.BinarySendTask(
                sendMsgData,
                key,
                key,
        -1, "", null
        );

        AppEventPoster.postObjectEvent(
                CurrentUser.getUserId(),
                task
        );
    }
    private void sendMessageList(List<DefaultImplMessage> msgs, int flag) {
        MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
        sendMsgData.msgs = msgs;
        sendMsgData.sendInDicussion = sendInfo != null ? sendInfo.isSendInDiscussion : false;
        long key = sendInfo != null ? sendInfo.discussionId : -1;

        MessageEventData.BinarySendTask task = new MessageEventData.BinarySendTask(
                sendMsgData,
                key,
                key,
                -1, "", null
                );

        AppEventPoster.postObjectEvent(
                CurrentUser.getUserId(),
                task
        );
    }
    /**
     * Wraps the single bean in a list for MediaItemConverter and sends the items with type 9.
     * Sending happens only when the sender exists and conversion returned at least one item; a
     * null or empty result sends nothing.
     */
    public void sendVideoImage(VideoImageBean bean, Item item) {
        List<VideoImageBean> videos11 = new ArrayList<>();
        videos11.add(bean);
        List<MessageSender.SendItem> mediaItems = MediaItemConverter.toMediaItems(videos11, false, item);
        if(msgSender!=null&&mediaItems!=null&&mediaItems.size()>0){
            msgSender.sendItems(mediaItems,9);
        }
    }

}
