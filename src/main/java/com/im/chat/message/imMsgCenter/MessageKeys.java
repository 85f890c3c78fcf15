/*
 * Holds the data types of a message search, plus helpers that build string keys for messages and
 * search hits. Callers fill a SearchParam with text, dialogs, senders, time range and filters. A
 * SearchResult2, or its SearchResponse subclass, is built from that param and turns its filter
 * list into message types and two flags. Its setters return the result for chaining and store the
 * messages, cursor, paging flag, error state and the ids that failed to decode. Its accessors drop
 * those decode-failed messages and can flatten combined messages into their children, re-checking
 * the filter on each child.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;
import com.im.chat.combined.CombinedMsgUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;

import im.chat.SearchMessageReq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageKeys {
    public static final int PAGE_SIZE = 100;
    private static final String TAG = "SearchMessageMulti";

    /**
     * Result of one search page; fields are filled through the chained setters after construction.
     */
    public static class SearchResult2 {

        /**
         * Set by a LINK filter; a message that matches no listed type then passes when it carries
         * URL link info.
         */
        boolean includeLinks = false;
        /**
         * Set by an AUDIO filter; selects music files rather than a message type.
         */
        boolean includeAudio = false;
        private boolean success;

        private long cursor;
        private List<DefaultImplMessage> messages;
        /**
         * Server ids of messages that failed to decode; null or empty means none are excluded.
         */
        private Set<Long> decodeFailMsgIds;


        // 是否有更多数据
        private boolean hasRemaining;

        // 错误码
        private int errCode;

        // 是否是网络错误
        private boolean netError;

        // 搜索结果的过滤类型，比如image video voice file
        private final Set<MsgTypeEnum> typeFilters = new HashSet<>();

        // 查询条件
        private final SearchParam param;

        /**
         * Reads the param's filters once: IMAGE, VIDEO and FILE map to their types, VOICE maps to
         * MsgTypeEnum.audio, LINK and AUDIO set flags, and any other value, including null, is
         * ignored. Filters added to the param afterwards do not change this result; param must not
         * be null.
         */
        public SearchResult2(SearchParam param) {
            this.param = param;
            // 从过滤中，找到需要过滤的文件类型
            if (param.getFilters() != null && !param.getFilters().isEmpty()) {
                List<SearchMessageReq.Filter> filters = param.getFilters();
                for (SearchMessageReq.Filter filter : filters) {
                    //过滤条件 image
                    if (filter == SearchMessageReq.Filter.IMAGE) {
                        typeFilters.add(MsgTypeEnum.image);
                    }
                    //过滤条件 video
                    else if (filter == SearchMessageReq.Filter.VIDEO) {
                        typeFilters.add(MsgTypeEnum.video);
                    }
                    //过滤条件 file
                    else if (filter == SearchMessageReq.Filter.FILE) {
                        typeFilters.add(MsgTypeEnum.file);
                    }
                    //过滤条件 link
                    else if (filter == SearchMessageReq.Filter.LINK) {
                        includeLinks = true;
                    }
                    //过滤条件 audio
                    else if (filter == SearchMessageReq.Filter.AUDIO) {
                        includeAudio = true;
                    }
                    //过滤条件 voice
                    else if (filter == SearchMessageReq.Filter.VOICE) {
                        typeFilters.add(MsgTypeEnum.audio);
                    }
                }
            }
        }

        /**
         * 是否满足指定过滤条件
         */
        private boolean matchesFilter(DefaultImplMessage message) {
            // With no type, link or audio filter, every message matches.
            if (typeFilters.isEmpty() && !includeLinks && !includeAudio) {
                return true;
            }

            // A message whose type is listed is decided here. It matches unless it is a music
            // file while audio is not requested, and it never reaches the link or audio checks below.
            if (typeFilters.contains(message.getMsgTypeEnum())) {
                // Example: with only FILE requested, a file message that is a music file returns
                // false; with FILE and AUDIO requested, it returns true.
                return !message.isMusicFile() || includeAudio;
            }
            else if (includeLinks && message.isHasUrlLinkInfo()) {
                return true;
            }
            else if (includeAudio) {
                // With AUDIO requested, an unlisted message without a matching link passes only as
                // a music file.
                return message.isMusicFile();
            }
            // Reached when only type filters are set and the type is not listed, or when LINK
            // alone is set and the message has no link.
            return false;
        }

        /**
         * 获取解析失败的消息ID
         */

        public Set<Long> getDecodeFailMsgIds() {
            // Stays null until setDecodeFailMsgIds is called.
            return decodeFailMsgIds;
        }

        public int getErrCode() {
            return errCode;
        }

        /**
         * Starts from the decode-filtered list, replaces each message that has a non-empty child
         * list with those children that pass matchesFilter, and keeps every other message without
         * a filter check. Example: a combined message with three children and an IMAGE filter, one
         * of them an image, contributes one item.
         */
        public List<DefaultImplMessage> getFlatUsableMessages() {
            List<DefaultImplMessage> retList = new ArrayList<>();
            List<DefaultImplMessage> msgList = getFilteredMessages();
            // 平铺合并的msg
            for (DefaultImplMessage msg : msgList) {
                // Flattening depends on a non-empty child list, not on the message type.
                boolean need2flat = msg.childDecryptedConvertedPair != null && msg.childDecryptedConvertedPair.first != null && !msg.childDecryptedConvertedPair.first.isEmpty();
                if (need2flat) {
                    for (DefaultImplMessage finalMsg : msg.childDecryptedConvertedPair.first) {
                        if (matchesFilter(finalMsg)) {
                            retList.add(finalMsg);
                        }
                    }
                } else {
                    retList.add(msg);
                }
            }
            LogUtils.debug(TAG, "getFlatUsableMessageList filter:" + param.getFilters() + ", message size:" + msgList.size() + ",result" +
                    " size:" + retList.size());
            return retList;
        }

        /**
         * Unlike getFlatUsableMessages, this decides by the combined type and adds all children
         * without filtering; a combined message with no child list adds nothing.
         */
        public List<DefaultImplMessage> getExpandedMessages() {
            List<DefaultImplMessage> retList = new ArrayList<>();
            List<DefaultImplMessage> msgList = getFilteredMessages();
            // 平铺合并的msg
            for (DefaultImplMessage msg : msgList) {
                if (msg.getMsgTypeEnum() == MsgTypeEnum.combined) {
                    if (msg.childDecryptedConvertedPair != null) {
                        List<DefaultImplMessage> appendList = msg.childDecryptedConvertedPair.first;
                        if (appendList != null) {
                            retList.addAll(appendList);
                        }
                    }
                } else {
                    retList.add(msg);
                }

            }
            return retList;
        }

        /**
         * Never returns null: an unset list yields a new empty list, so adding to it does not
         * change this result.
         */
        public List<DefaultImplMessage> getMessages() {
            return messages == null ? new ArrayList<>() : messages;
        }

        public long getCursor() {
            return cursor;
        }

        /**
         * With no excluded ids, this returns the list from getMessages itself; otherwise a new
         * list without messages whose server id is excluded. Example: excluded {7} and server ids
         * 5, 7, 9 give 5 and 9.
         */
        public List<DefaultImplMessage> getFilteredMessages() {
            // 如果不存在 解码失败的IDS 则返回所有消息
            if (isExcludeIdsEmpty()) {
                return getMessages();
            }
            List<DefaultImplMessage> retList = new ArrayList<>();
            // This branch reads the messages field directly, so setMessages must have been called
            // whenever excluded ids are set.
            for (DefaultImplMessage msg : messages) {
                if (decodeFailMsgIds.contains(msg.getMsgServerId())) continue;
                retList.add(msg);
            }
            return retList;
        }

        public boolean isExcludeIdsEmpty() {
            return decodeFailMsgIds == null || decodeFailMsgIds.size() == 0;
        }

        public boolean isHasRemaining() {
            return hasRemaining;
        }

        /**
         * 网络错误
         */
        public boolean isNetError() {
            return netError;
        }

        /**
         * 是否成功
         */
        public boolean isSuccess() {
            return success;
        }

        public SearchResult2 setDecodeFailMsgIds(Set<Long> decodeFailMsgIds) {
            this.decodeFailMsgIds = decodeFailMsgIds;
            return this;
        }

        public SearchResult2 setErrCode(int errCode) {
            this.errCode = errCode;
            return this;
        }

        public SearchResult2 setHasRemaining(boolean hasRemaining) {
            this.hasRemaining = hasRemaining;
            return this;
        }

        /**
         * messages must not be null, since it is iterated. For each message with a child list,
         * CombinedMsgUtils.copyCombinedInfo is called with the parent and its children as the list
         * is stored.
         */
        public SearchResult2 setMessages(List<DefaultImplMessage> messages) {
            this.messages = messages;
            for (DefaultImplMessage message : messages) {
                if (message.childDecryptedConvertedPair != null) {
                    List<DefaultImplMessage> messageList = message.childDecryptedConvertedPair.first;
                    if (messageList != null) {
                        CombinedMsgUtils.copyCombinedInfo(message, messageList);
                    }
                }

            }
            return this;
        }

        public SearchResult2 setCursor(long cursor) {
            this.cursor = cursor;
            return this;
        }

        public SearchResult2 setNetError(boolean netError) {
            this.netError = netError;
            return this;
        }

        public SearchResult2 setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        @Override
        public String toString() {
            // Logs the message count rather than the messages.
            return "Result{" +
                    "isSuccess=" + success +
                    ", messageList size=" + getMessages().size() +
                    ", decodeFailMsgIds=" + decodeFailMsgIds +
                    ", hasRemaining=" + hasRemaining +
                    ", errCode=" + errCode +
                    ", netError=" + netError +
                    '}';
        }
    }


    /**
     * The result of a server search, as the search screens receive it.
     */
    public static class SearchResponse extends SearchResult2 {
        public SearchResponse(SearchParam param) {
            super(param);
        }

        /**
         * Gives the same value as isHasRemaining.
         */
        public boolean hasRemaining() {
            return isHasRemaining();
        }
    }

    /**
     * Collection fields start empty rather than null, but their setters replace them and accept
     * null. Only some setters return this for chaining.
     */
    public static class SearchParam {
        private String text;
        private List<String> dialogIds = new ArrayList<>();
        private List<Integer> senders = new ArrayList<>();
        private List<Integer> mentionedUids = new ArrayList<>();
        private Set<String> keywords = new HashSet<>();

        private long startTime;
        private long endTime;

        private int count;
        private boolean byDialog;
        private boolean mainResult = false;
        /**
         * Read by SearchResult2 through getFilters when the result is built.
         */
        List<SearchMessageReq.Filter> filters = new ArrayList<>();


        /**
         * Null is skipped; duplicates are kept, but SearchResult2 folds them into a set and flags,
         * so a repeated filter has no extra effect.
         */
        public SearchParam addFilter(SearchMessageReq.Filter filter) {
            if (filter == null) {
                return this;
            }
            this.filters.add(filter);
            return this;
        }

        /**
         * A null array is skipped, but null elements inside it are added as-is; SearchResult2
         * ignores them because they equal no filter.
         */
        public SearchParam addFilters(SearchMessageReq.Filter... filterArr) {
            if (filterArr == null) {
                return this;
            }
            this.filters.addAll(Arrays.asList(filterArr));
            return this;
        }

        public int getCount() {
            return count;
        }

        public List<String> getDialogIds() {
            return dialogIds;
        }

        public long getEndTime() {
            return endTime;
        }

        public List<SearchMessageReq.Filter> getFilters() {
            return filters;
        }

        public Set<String> getKeywords() {
            return keywords;
        }

        public List<Integer> getMentionedUids() {
            return mentionedUids;
        }

        public List<Integer> getSenders() {
            return senders;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getText() {
            // Null text is reported as an empty string.
            return text == null ? "" : text;
        }

        public boolean isByDialog() {
            return byDialog;
        }

        public boolean isMainResult() {
            return mainResult;
        }

        public void setByDialog(boolean byDialog) {
            this.byDialog = byDialog;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDialogIds(List<String> dialogIds) {
            this.dialogIds = dialogIds;
        }

        public SearchParam setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * A null list is allowed; SearchResult2 checks for null and then applies no filtering.
         */
        public void setFilters(List<SearchMessageReq.Filter> filters) {
            this.filters = filters;
        }

        public void setKeywords(Set<String> keywords) {
            this.keywords = keywords;
        }

        public SearchParam setMainResult(boolean mainResult) {
            this.mainResult = mainResult;
            return this;
        }

        public void setMentionedUids(List<Integer> mentionedUids) {
            this.mentionedUids = mentionedUids;
        }

        public void setSenders(List<Integer> senders) {
            this.senders = senders;
        }

        public SearchParam setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public SearchParam setText(String text) {
            this.text = text;
            return this;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "text='" + text + '\'' +
                    ", dialogIds=" + dialogIds +
                    ", senders=" + senders +
                    ", mentionedUids=" + mentionedUids +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", count=" + count +
                    ", byDialog=" + byDialog +
                    ", mainResult=" + mainResult +
                    ", filter=" + filters +
                    '}';
        }
    }


    /**
     * Joins dialog id and server id, e.g. "d1_42"; sub ids are not part of this key, and a null
     * message gives "".
     */
    public static String buildMessageKey(DefaultImplMessage msg) {
        if (msg == null) return "";
        return msg.getDialogId() + "_" + msg.getMsgServerId();
    }

    /**
     * Appends the sub id only when it is not -1, so a hit with sub id -1 gives "d1_42", the same
     * form as buildMessageKey, while sub id 3 gives "d1_42_3".
     */
    public static String buildSearchKey(SearchData searchData) {
        if (searchData == null) return "";
        StringBuilder result = new StringBuilder(searchData.getDialogId());
        result.append("_").append(searchData.mMsgId);
        if (searchData.mMsgSubId != -1) {
            result.append("_").append(searchData.mMsgSubId);
        }
        return result.toString();
    }

}
