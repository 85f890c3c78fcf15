package com.im.model.webTranspond.fromWebData;

/**
 * A pull request from the web side: send the messages of the dialog from messageId on.
 */
public class InData_pullWebMessage {
    public static class PayloadBean {
        private String dialogId;
        private String messageId;

        public String getDialogId() {
            return dialogId;
        }

        public String getMessageId() {
            return messageId;
        }
    }
}
