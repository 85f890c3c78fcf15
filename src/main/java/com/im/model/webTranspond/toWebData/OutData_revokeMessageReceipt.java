/*
 * Result object tagged with the RevokeMessage event type. It reports, for one message in a dialog,
 * whether the revoke succeeded, plus an error text. The type string defaults to "web".
 */
package com.im.model.webTranspond.toWebData;

import com.im.chat.webTranspond.EventTypeEnum;
import com.im.model.webTranspond.Data_common;

public class OutData_revokeMessageReceipt extends Data_common {

    String type = "web";

    private PayloadBean payload;

    /**
     * Stamps EventTypeEnum.RevokeMessage through the inherited setter at construction, so the
     * caller does not need to set an event type.
     */
    public OutData_revokeMessageReceipt() {
        setEventType(EventTypeEnum.RevokeMessage.toString());
    }

    public PayloadBean getPayload() {
        return payload;
    }

    public String getType() {
        return type;
    }

    public void setPayload(PayloadBean payload) {
        this.payload = payload;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * succ is a primitive boolean and defaults to false, so a payload built without setSucc(true)
     * reports failure.
     */
    public static class PayloadBean {
        private String dialogId;
        private String errorInfo;
        private String messageId;
        private boolean succ;

        public String getDialogId() {
            return dialogId;
        }

        public String getErrorInfo() {
            return errorInfo;
        }

        public String getMessageId() {
            return messageId;
        }

        public boolean isSucc() {
            return succ;
        }

        public void setDialogId(String dialogId) {
            this.dialogId = dialogId;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setSucc(boolean succ) {
            this.succ = succ;
        }
    }
}
