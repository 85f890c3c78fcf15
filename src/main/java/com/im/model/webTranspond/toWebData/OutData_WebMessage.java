/*
 * Message object tagged with the WebMessage event type, holding a type string that defaults to
 * "web" and a payload that groups message items under a dialog id. Callers build a PayloadBean,
 * add MsgItemBean entries to its lazily created content list, and set it on the outer object.
 * MsgItemBean keeps text, sender, ids, timestamp, sort id, flag and reply fields as strings.
 * ContentBean holds a list that reuses the InData_webMessage message type.
 */
package com.im.model.webTranspond.toWebData;

import com.im.chat.webTranspond.EventTypeEnum;
import com.im.model.webTranspond.Data_common;
import com.im.model.webTranspond.fromWebData.InData_webMessage;

import java.util.ArrayList;
import java.util.List;

public class OutData_WebMessage extends Data_common
{
    private PayloadBean payload;
    /**
     * Defaults to "web", and the setter can change it after construction.
     */
    String type = "web";

    /**
     * Sets the event type through the inherited Data_common setter, so each new instance starts
     * tagged as EventTypeEnum.WebMessage without the caller setting it.
     */
    public OutData_WebMessage()
    {
        setEventType(EventTypeEnum.WebMessage.toString());
    }


    public PayloadBean getPayload()
    {
        return payload;
    }

    public String getType()
    {
        return type;
    }

    public void setPayload(PayloadBean payload)
    {
        this.payload = payload;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Groups message items under one dialog id. Each MsgItemBean also has its own dialogId, and
     * this class does not keep the two in step.
     */
    public static class PayloadBean
    {
        String dialogId;
        List<MsgItemBean> content;

        /**
         * When content is null, this creates an empty list on the first call and stores it, so
         * callers can add items without a null check. After setContent(null), the next call makes
         * a fresh list.
         */
        public List<MsgItemBean> getContent()
        {
            if (content == null)
            {
                content = new ArrayList<>();
            }
            return content;
        }

        public String getDialogId()
        {
            return dialogId;
        }

        public void setContent(List<MsgItemBean> content)
        {
            this.content = content;
        }

        public void setDialogId(String dialogId)
        {
            this.dialogId = dialogId;
        }


    }

    /**
     * One message entry. All fields are strings with no validation, so the timestamp and sort id
     * are kept as text, not numbers.
     */
    public static class MsgItemBean
    {
        String content;
        String fromId;
        String messageId;
        String timestamp;
        String dialogId;

        /**
         * Starts as an empty string, not null, unlike the other fields, so readers get "" when no
         * name was set.
         */
        String showName="";

        public String getDialogId()
        {
            return dialogId;
        }

        public String getShowName()
        {
            return showName;
        }

        public void setDialogId(String dialogId)
        {
            this.dialogId = dialogId;
        }

        public void setShowName(String showName)
        {
            this.showName = showName;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        /**
         * This field belongs to MsgItemBean itself, is separate from the outer class's type field,
         * and stays null unless set.
         */
        String type;

        public String getContent()
        {
            return content;
        }

        public String getFromId()
        {
            return fromId;
        }

        public String getMessageId()
        {
            return messageId;
        }

        public String getTimestamp()
        {
            return timestamp;
        }

        public void setContent(String content)
        {
            this.content = content;
        }

        public void setFromId(String fromId)
        {
            this.fromId = fromId;
        }

        public void setMessageId(String messageId)
        {
            this.messageId = messageId;
        }

        public void setTimestamp(String timestamp)
        {
            this.timestamp = timestamp;
        }

        String sortId;

        public String getSortId()
        {
            return sortId;
        }

        public void setSortId(String sortId)
        {
            this.sortId = sortId;
        }

        String flag;
        /**
         * The three reply fields are private, unlike the package-private fields above, so other
         * classes in this package reach them only through the accessors.
         */
        private String relationMsgId;
        private String replyContent;
        private String replyUserId;

        public String getFlag()
        {
            return flag;
        }

        public void setFlag(String flag)
        {
            this.flag = flag;
        }

        public String getRelationMsgId()
        {
            return relationMsgId;
        }

        public void setRelationMsgId(String relationMsgId)
        {
            this.relationMsgId = relationMsgId;
        }

        public String getReplyContent()
        {
            return replyContent;
        }

        public void setReplyContent(String replyContent)
        {
            this.replyContent = replyContent;
        }

        public String getReplyUserId()
        {
            return replyUserId;
        }

        public void setReplyUserId(String replyUserId)
        {
            this.replyUserId = replyUserId;
        }
    }

    /**
     * Uses InData_webMessage.PayloadBean.ContentBean.MessagesBean as its element type, not
     * MsgItemBean.
     */
    public static class ContentBean
    {
        private List<InData_webMessage.PayloadBean.ContentBean.MessagesBean> messages;

        /**
         * Uses the same lazy creation as PayloadBean.getContent: it never returns null, and it
         * stores the new list so later additions persist.
         */
        public List<InData_webMessage.PayloadBean.ContentBean.MessagesBean> getMessages()
        {
            if (messages == null)
            {
                messages = new ArrayList<>();
            }
            return messages;
        }

        public void setMessages(List<InData_webMessage.PayloadBean.ContentBean.MessagesBean> messages)
        {
            this.messages = messages;
        }
    }
}
