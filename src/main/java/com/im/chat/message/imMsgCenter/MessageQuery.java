/*
 * Holds the input and output of a message query. QueryParam collects dialog, sender, text, time
 * range, counts around a target message and search filters through chained setters. QueryResult
 * carries the returned messages with status flags. Reading a result keeps the raw list, drops
 * messages whose server id is in the decode-failure set, then replaces each combined message with
 * its child messages. Child messages are prepared once, when the list is stored through
 * setMessageList, so later reads return children that were already passed through
 * CombinedMsgUtils.
 */
package com.im.chat.message.imMsgCenter;

import com.im.chat.combined.CombinedMsgUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;

import im.chat.SearchMessageReq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class MessageQuery {
    /**
     * Setters return this so a result can be built in one chain; messageList may stay null, which
     * getRawMessages turns into an empty list.
     */
    public static class QueryResult {
        private int errCode;
        /**
         * Server ids of messages that failed to decode; null and empty both mean there is nothing
         * to filter, as isDecodeFailEmpty checks.
         */
        private Set<Long> decodeFailMsgIds;
        private boolean isSuccess;
        private List<DefaultImplMessage> messageList;
        private boolean hasRemaining;
        private boolean netError;

        public Set<Long> getDecodeFailMsgIds() {
            return decodeFailMsgIds;
        }

        public int getErrCode() {
            return errCode;
        }

        /**
         * Result is built in two stages, decode filtering then combined expansion. Example: raw
         * [A, C, B], where C is combined with children c1 and c2 and B's server id is in
         * decodeFailMsgIds, gives filtered [A, C] and final [A, c1, c2]. A combined message with
         * no child pair or a null child list adds nothing, so it drops out of the output.
         */
        public List<DefaultImplMessage> getMessageList() {
            List<DefaultImplMessage> allSuccessMsgList = getFilteredMessages();
            // combined消息以其子消息代替
            List<DefaultImplMessage> finalMsgList = new ArrayList<>();
            // A new list is built on every call, so callers get their own list rather than the
            // stored one.
            for (DefaultImplMessage msg : allSuccessMsgList) {
                if (msg.getMsgTypeEnum() == MsgTypeEnum.combined) {
                    if (msg.childDecryptedConvertedPair != null && msg.childDecryptedConvertedPair.first != null) {
                        finalMsgList.addAll(msg.childDecryptedConvertedPair.first);
                    }
                } else {// 非combined消息
                    finalMsgList.add(msg);
                }
            }
            return finalMsgList;
        }

        /**
         * Returns the stored list itself, so changes made by a caller alter this result; only a
         * null list is replaced, by a new empty list.
         */
        public List<DefaultImplMessage> getRawMessages() {
            return messageList == null ? new ArrayList<DefaultImplMessage>() : messageList;
        }

        /**
         * With no decode failures this returns the raw list unchanged. Otherwise it builds a new
         * list of the messages whose server id is not in the failure set, keeping their order.
         */
        public List<DefaultImplMessage> getFilteredMessages() {
            if (isDecodeFailEmpty()) {
                return getRawMessages();
            } else {
                List<DefaultImplMessage> decodeSuccessMessageList = new ArrayList<>();
                for (DefaultImplMessage message : messageList) {
                    // The server id is autoboxed to Long for the lookup in the Set.
                    if (!decodeFailMsgIds.contains(message.getMsgServerId())) {
                        decodeSuccessMessageList.add(message);
                    }
                }
                return decodeSuccessMessageList;
            }
        }

        public boolean isDecodeFailEmpty() {
            return decodeFailMsgIds == null || decodeFailMsgIds.size() == 0;
        }

        public boolean hasRemaining() {
            return hasRemaining;
        }

        public boolean isNetError() {
            return netError;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public QueryResult setDecodeFailMsgIds(Set<Long> decodeFailMsgIds) {
            this.decodeFailMsgIds = decodeFailMsgIds;
            return this;
        }

        public QueryResult setErrCode(int errCode) {
            this.errCode = errCode;
            return this;
        }

        public QueryResult setHasRemaining(boolean hasRemaining) {
            this.hasRemaining = hasRemaining;
            return this;
        }

        /**
         * Stores the list by reference, then for each message that has a non-null child list
         * passes the message and its children to CombinedMsgUtils.copyCombinedInfo, so
         * getMessageList later returns children prepared here.
         */
        public QueryResult setMessageList(List<DefaultImplMessage> messageList) {
            this.messageList = messageList;
            for (DefaultImplMessage messageEntity : messageList) {
                if (messageEntity.childDecryptedConvertedPair != null
                        && messageEntity.childDecryptedConvertedPair.first != null) {
                    CombinedMsgUtils.copyCombinedInfo(messageEntity, messageEntity.childDecryptedConvertedPair.first);
                }
            }
            return this;
        }

        public QueryResult setNetError(boolean netError) {
            this.netError = netError;
            return this;
        }

        public QueryResult setSuccess(boolean success) {
            isSuccess = success;
            return this;
        }

        /**
         * Prints the list size through getRawMessages, so a null list shows as size 0.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "isSuccess=" + isSuccess +
                    ", messageList size=" + getRawMessages().size() +
                    ", decodeFailMsgIds=" + decodeFailMsgIds +
                    ", hasRemaining=" + hasRemaining +
                    ", errCode=" + errCode +
                    ", netError=" + netError +
                    '}';
        }
    }


    /**
     * Mutable description of one query; fields keep their Java defaults (0, null, false) unless
     * set.
     */
    public static class QueryParam {
        private long endTime;
        private String dialogId;
        private int countBefore;
        private int countAfter;
        private int sender;
        /**
         * Defaults to true, the only field here with a non-default starting value.
         */
        private boolean includeTarget = true;
        private int targetMessageId;
        private String text;
        private long startTime;
        private boolean ordered;
        //搜索的过滤条件
        List<SearchMessageReq.Filter> filters = new ArrayList<>();

        public QueryParam() {
        }

        /**
         * A null varargs array is ignored; otherwise every element of the array is appended in
         * order.
         */
        public QueryParam addFilters(SearchMessageReq.Filter... filters) {
            if (filters == null) {
                return this;
            }
            this.filters.addAll(Arrays.asList(filters));
            return this;
        }

        public int getCountAfter() {
            return countAfter;
        }

        public int getCountBefore() {
            return countBefore;
        }

        public String getDialogId() {
            // getDialogId and getText turn null into an empty string, while toString prints the
            // raw fields and can show null.
            return dialogId == null ? "" : dialogId;
        }

        public long getEndTime() {
            return endTime;
        }

        public List<SearchMessageReq.Filter> getFilters() {
            return filters;
        }

        public int getSender() {
            return sender;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getTargetMessageId() {
            return targetMessageId;
        }

        public String getText() {
            return text == null ? "" : text;
        }

        public boolean isOrdered() {
            return ordered;
        }

        public boolean isIncludeTarget() {
            return includeTarget;
        }

        public QueryParam setCountAfter(int countAfter) {
            this.countAfter = countAfter;
            return this;
        }

        public QueryParam setCountBefore(int countBefore) {
            this.countBefore = countBefore;
            return this;
        }

        public QueryParam setDialogId(String dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public QueryParam setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * 是否是正序输出
         */
        public void setOrdered(boolean ordered) {
            this.ordered = ordered;
        }

        public QueryParam setIncludeTarget(boolean includeTarget) {
            this.includeTarget = includeTarget;
            return this;
        }

        public QueryParam setSender(int sender) {
            this.sender = sender;
            return this;
        }

        public QueryParam setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * includeTarget and ordered are not part of this text.
         */
        @Override
        public String toString() {
            return "Param{" +
                    "dialogId='" + dialogId + '\'' +
                    ", sender=" + sender +
                    ", targetMessageId=" + targetMessageId +
                    ", text='" + text + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", countBefore=" + countBefore +
                    ", countAfter=" + countAfter +
                    ", filter=" + filters +
                    '}';
        }

        public QueryParam setTargetMessageId(int targetMessageId) {
            this.targetMessageId = targetMessageId;
            return this;
        }

        public QueryParam setText(String text) {
            this.text = text;
            return this;
        }

    }
}
