/*
 * Result object tagged with the WebMessageReceipt event type. Its payload reports the outcome for
 * one message: dialog id, message id, a separate webMessageId, a timestamp string, a success flag
 * and error text. The type string defaults to "web", and the payload is null until set.
 */
package com.im.model.webTranspond.toWebData;

import com.im.chat.webTranspond.EventTypeEnum;
import com.im.model.webTranspond.Data_common;

public class OutData_webMessageReceipt extends Data_common
{
    String type = "web";
    private PayloadBean payload;

    /**
     * Sets EventTypeEnum.WebMessageReceipt at construction, so each instance starts with that
     * event type.
     */
    public OutData_webMessageReceipt(){setEventType(EventTypeEnum.WebMessageReceipt.toString());}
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
     * messageId and webMessageId are separate fields, and nothing links them. succ is a primitive
     * and defaults to false.
     */
    public static class PayloadBean
    {
        private String dialogId;
        private String errorInfo;
        private String messageId;
        private boolean succ;
        private String timestamp;
        private String webMessageId;

        public String getDialogId()
        {
            return dialogId;
        }

        public String getErrorInfo()
        {
            return errorInfo;
        }

        public String getMessageId()
        {
            return messageId;
        }

        public String getTimestamp()
        {
            return timestamp;
        }

        public String getWebMessageId()
        {
            return webMessageId;
        }

        public boolean isSucc()
        {
            return succ;
        }

        public void setDialogId(String dialogId)
        {
            this.dialogId = dialogId;
        }

        public void setErrorInfo(String errorInfo)
        {
            this.errorInfo = errorInfo;
        }

        public void setMessageId(String messageId)
        {
            this.messageId = messageId;
        }

        public void setSucc(boolean succ)
        {
            this.succ = succ;
        }

        public void setTimestamp(String timestamp)
        {
            this.timestamp = timestamp;
        }

        public void setWebMessageId(String webMessageId)
        {
            this.webMessageId = webMessageId;
        }
    }
}
