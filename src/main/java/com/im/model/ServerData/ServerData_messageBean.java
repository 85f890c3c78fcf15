/*
 * Describes one chat message as the server returns it: its numeric and client ids, dialog,
 * timestamp, sender and sender device, type, text content, read count, secured and deleted flags,
 * and dialog key version and iteration numbers. A message can point to another by a numeric id
 * (quote, related) and can also carry that message in full (quoteMessage, relatedMessage). Those
 * full messages are the same class, so messages nest. Call messages add a CallParamsBean. The
 * class only stores values and defines no equals, hashCode or toString.
 */
package com.im.model.ServerData;

public class ServerData_messageBean {

    /**
     * Numeric message id, kept separate from the String clientMessageId.
     */
    private long                 messageId;
    private String               clientMessageId;
    private String               dialogId;
    private long                 timestamp;
    private int                  senderDevice;
    private int                  dialogKeyVer;
    private String               type;
    /**
     * Id of a related message; relatedMessage holds the full message when present, and the two are
     * set independently.
     */
    private long                 related;
    /**
     * Id of a quoted message, paired with quoteMessage in the same way.
     */
    private long                 quote;
    private int                  iv;
    private int                  dialogKeyIter;
    /**
     * Held as a raw String; this class never parses it.
     */
    private String               content;
    private CallParamsBean       callParams;
    /**
     * Same type as the outer message, so a quoted message may itself carry quoteMessage and
     * relatedMessage; code walking these links must stop at null.
     */
    private ServerData_messageBean quoteMessage;
    private ServerData_messageBean relatedMessage; //关联消息内容
    /**
     * Flags default to false and counts to 0 when never set, so an absent value cannot be told
     * apart from an explicit false or 0.
     */
    private boolean              secured;
    private boolean              deleted;
    private int                  readCount;
    private int                  sender; //发送端.

    public CallParamsBean getCallParams() {
        return callParams;
    }

    public String getClientMessageId() {
        return clientMessageId;
    }

    public String getContent() {
        return content;
    }

    public String getDialogId() {
        return dialogId;
    }

    public int getDialogKeyIter() {
        return dialogKeyIter;
    }

    public int getDialogKeyVer() {
        return dialogKeyVer;
    }

    public int getIv() {
        return iv;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getQuote() {
        return quote;
    }

    public ServerData_messageBean getQuoteMessage() {
        return quoteMessage;
    }

    public int getReadCount() {
        return readCount;
    }

    public long getRelated() {
        return related;
    }

    public ServerData_messageBean getRelatedMessage() {
        return relatedMessage;
    }

    public int getSender() {
        return sender;
    }

    public int getSenderDevice() {
        return senderDevice;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setCallParams(CallParamsBean callParams) {
        this.callParams = callParams;
    }

    public void setClientMessageId(String clientMessageId) {
        this.clientMessageId = clientMessageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setDialogKeyIter(int dialogKeyIter) {
        this.dialogKeyIter = dialogKeyIter;
    }

    public void setDialogKeyVer(int dialogKeyVer) {
        this.dialogKeyVer = dialogKeyVer;
    }

    public void setIv(int iv) {
        this.iv = iv;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setQuote(long quote) {
        this.quote = quote;
    }

    public void setQuoteMessage(ServerData_messageBean quoteMessage) {
        this.quoteMessage = quoteMessage;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setRelated(long related) {
        this.related = related;
    }

    public void setRelatedMessage(ServerData_messageBean relatedMessage) {
        this.relatedMessage = relatedMessage;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public void setSenderDevice(int senderDevice) {
        this.senderDevice = senderDevice;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Call details for a message: a state string and two long time values; neither the state nor
     * the times are validated here.
     */
    public static class CallParamsBean {
        /**
         * state : established
         * firstEstablished : 1234005435
         * lastUpdated : 1355935543
         */

        private String state;
        /**
         * firstEstablished and lastUpdated are independent; nothing keeps lastUpdated at or after
         * firstEstablished.
         */
        private long   firstEstablished;
        private long   lastUpdated;

        public long getFirstEstablished() {
            return firstEstablished;
        }

        public long getLastUpdated() {
            return lastUpdated;
        }

        public String getState() {
            return state;
        }

        public void setFirstEstablished(long firstEstablished) {
            this.firstEstablished = firstEstablished;
        }

        public void setLastUpdated(long lastUpdated) {
            this.lastUpdated = lastUpdated;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
