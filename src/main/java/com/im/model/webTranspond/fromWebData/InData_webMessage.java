/*
 * Describes an incoming web message: a payload naming the web-side message id and the target
 * dialog, with reply fields, and a ContentBean shape for the decoded content. The classes only
 * expose getters, and nothing here sets the fields.
 */
package com.im.model.webTranspond.fromWebData;

import java.util.List;

/**
 * A message written on the web side. The payload's content is the encrypted, Base64-encoded JSON
 * of a ContentBean.
 */
public class InData_webMessage {
    public static class PayloadBean {
        private String webMessageId;
        private String dialogId;
        private String content;
        private String type;
        private String relationMsgId;
        private String replyUserId;
        private String replyContent;

        public String getWebMessageId() {
            return webMessageId;
        }

        public String getDialogId() {
            return dialogId;
        }

        public String getContent() {
            return content;
        }

        /**
         * The message type, e.g. "Reply" for a reply to relationMsgId.
         */
        public String getType() {
            return type;
        }

        public String getRelationMsgId() {
            return relationMsgId;
        }

        public String getReplyUserId() {
            return replyUserId;
        }

        public String getReplyContent() {
            return replyContent;
        }

        /**
         * The list has no default, so getMessages returns null until a list is filled in.
         */
        public static class ContentBean {
            private List<MessagesBean> messages;

            public List<MessagesBean> getMessages() {
                return messages;
            }

            /**
             * One entry of the message list: a type string paired with its content string.
             */
            public static class MessagesBean {
                private String type;
                private String content;

                public String getType() {
                    return type;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
