/*
 * Wraps one chat search hit, backed by an index record (SearchData), a loaded message, or neither,
 * plus optional member, contact and conversation data used to display it. Most getters read the
 * index record first and fall back to the message, returning 0, an empty string or null when
 * neither is set. Several values are resolved lazily and cached in fields: the conversation, regex
 * patterns from the keyword, the show name, the logic id, the uid and both kinds of highlighted
 * text. Setters called after the first read therefore may not change what those getters return.
 * Items sort by message id, newest first.
 */
package com.im.search.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchIndex;
import com.zenlenix.database.search.data.SearchData;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.string.StringUtils2;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchResultItem implements Comparable<SearchResultItem> {

    //关键词
    private String keyword;
    /**
     * Built lazily from keyword by getPatterns when not passed to the constructor; setKeyword does
     * not reset it.
     */
    private Pattern[] patterns;
    private List<Pair2<Integer, Integer>> highlightRanges;
    //搜索结果
    private SearchData searchData;
    private DefaultImplMessage message;
    private Conversation conversation;
    //群成员
    private IMTeamMember teamMember;
    private String showName, appLogicId;
    private ContactBean contact;
    private boolean isTeamChat;
    private long uid;
    /**
     * Extra messages grouped under this hit; when non-empty, buildText renders snippets from them
     * instead of from the single record or message.
     */
    private final List<DefaultImplMessage> messages = new ArrayList<>();
    /**
     * Cached result of buildText, reused while non-empty.
     */
    private CharSequence text;
    /**
     * Cached result of getHighlightedText, reused while non-empty.
     */
    private Spannable highlightedSpan;
    private boolean highlighted;

    public void setAppLogicId(String appLogicId) {
        this.appLogicId = appLogicId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUidStr() {
        return String.valueOf(uid);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void addMessages(List<DefaultImplMessage> messages) {
        this.messages.addAll(messages);
    }

    @Override
    public int compareTo(SearchResultItem o) {
        // Descending order, because the argument's ids are compared against this item's: ids 7 and
        // 5 put the item with 7 first, and equal ids fall back to the sub id in the same way.
        if (o.getMessageId() == getMessageId())
            return Long.compare(o.getMessageSubId(), getMessageSubId());
        return Long.compare(o.getMessageId(), getMessageId());
    }

    public long getSendTime() {
        if (searchData != null) return searchData.mSendTime;
        else if (message != null) return message.getTime();
        return 0;
    }

    public void setContact(ContactBean contact) {
        this.contact = contact;
    }

    public ContactBean getContact() {
        return contact;
    }

    public String getPreview() {
        // The type label comes before the indexed text; with neither a record nor a message, the
        // preview is the app logic id, which may come from the team member.
        if (searchData != null) return SearchHelper.getFtsMsgTypeLabel(searchData.mType) + searchData.mInfo;
        else if (message != null) {
            return StringUtils2.getMsgTypePrefix(message.getMsgType()) + (StringUtils2.getMessageText(message));
        }
        return getAppLogicId();
    }

    public String getShowName() {
        if (TextUtils.isEmpty(showName) && teamMember != null) showName = teamMember.getShowName();
        return showName;
    }

    public Conversation getConversation() {
        if (conversation == null)
            return conversation = ConversationRouter.getConversationStore(uid).getConversation(getDialogId(), true);
        return conversation;
    }

    public long getContactUid() {
        // Long.parseLong throws NumberFormatException if the contact id is not numeric.
        if (contact != null) return Long.parseLong(contact.getContactId());
        return 0;
    }

    public boolean isEmpty() {
        return searchData == null && message == null;
    }

    public boolean isTeamChat() {
        if (isTeamChat) return true;
        // Reads the conversation field directly, so it does not trigger the lookup in
        // getConversation.
        if (conversation != null) return conversation.isGroupChat();
        return false;
    }

    public String getDisplayName() {
        if (contact != null) return contact.getDisplayName();
        return "";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // When this item has no index data, equality is identity, even if it holds a message.
        if (searchData == null) return super.equals(obj);
        if (this == obj) return true;
        if (obj == null || obj.getClass() != getClass()) return false;
        SearchResultItem that = (SearchResultItem) obj;
        // When both items hold index data, they are equal when message id and sub id match;
        // otherwise server id and sub id are compared if both hold messages.
        if (searchData != null && that.searchData != null) {
            return searchData.mMsgId == that.searchData.mMsgId && searchData.mMsgSubId == that.searchData.mMsgSubId;
        }
        if (message != null && that.message != null) {
            return message.getMsgServerId() == that.message.getMsgServerId()
                    && message.getSubId() == that.message.getSubId();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the indexed text, or the message text when there is no record; empty text falls
        // back to the identity hash.
        if (searchData == null && message == null) return super.hashCode();
        if (searchData != null) {
            if (!TextUtils.isEmpty(searchData.mInfo)) return searchData.mInfo.hashCode();
        } else {
            String s = StringUtils2.getMessageText(message);
            if (!TextUtils.isEmpty(s)) return s.hashCode();
        }
        return super.hashCode();
    }

    public Spannable getHighlightedText(TextPaint textPaint, int lengthMax) {
        if (highlightedSpan != null && !TextUtils.isEmpty(highlightedSpan)) return highlightedSpan;
        // Multi-line previews go through buildText; single-line ones are shortened around a match
        // to fit lengthMax for the given paint, and then the keyword ranges found in the shortened
        // text are coloured with the theme colour.
        if (getPreview().contains("\n")) {
            highlightedSpan = new SpannableStringBuilder(buildText(textPaint, lengthMax));
        } else {
            String txt = "" + SearchHelper.ellipsizeAroundMatch(getPreview(), SearchIndex.buildPatterns(getKeyword()), textPaint, lengthMax);
            List<Pair2<Integer, Integer>> ranges = StringUtils2.findKeywordRanges(getKeyword(), txt, null);
            // If no range is found, the span stays null, null is returned and the work is redone
            // on the next call.
            if (ranges != null && !ranges.isEmpty())
                highlightedSpan = ModelTextView.colorRanges(txt, getKeyword(), ranges, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        }
        return highlightedSpan;
    }

    public IMTeamMember getTeamMember() {
        return teamMember;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<Pair2<Integer, Integer>> getHighlightRanges() {
        return highlightRanges;
    }

    public DefaultImplMessage getMessage() {
        return message;
    }

    public String getUuid() {
        if (searchData != null) return searchData.mUUID;
        return message != null ? message.getUuid() : "";
    }

    public long getMessageId() {
        if (searchData != null) return searchData.mMsgId;
        else if (message != null) return message.getMsgServerId();
        return 0;
    }

    public long getMessageSubId() {
        if (searchData != null) return searchData.mMsgSubId;
        else if (message != null) return message.getSubId();
        return 0;
    }

    public String getSearchKeyword() {
        return keyword;
    }

    public SearchData getSearchData() {
        return searchData;
    }

    public void setTeamChat(boolean isGroupChat) {
        this.isTeamChat = isGroupChat;
    }

    public void setTeamMember(IMTeamMember teamMember) {
        this.teamMember = teamMember;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setKeywordText(String keyword) {
        this.keyword = keyword;
    }

    public SearchResultItem(@NonNull SearchData searchData, String keyword, Pattern[] patterns) {
        this.searchData = searchData;
        this.keyword = keyword;
        this.patterns = patterns;
    }

    public SearchResultItem() {
    }

    public SearchResultItem setConversation(Conversation c) {
        this.conversation = c;
        return this;
    }

    public SearchResultItem(DefaultImplMessage message, String keyword) {
        this.keyword = keyword;
        // The uid is copied from the message's userId field, so getUid's fallbacks are skipped
        // whenever that value is positive.
        this.uid = message.userId;
        this.message = message;
    }

    public void setHighlightRanges(List<Pair2<Integer, Integer>> highlightRanges) {
        this.highlightRanges = highlightRanges;
    }

    public void setSearchData(SearchData searchData) {
        this.searchData = searchData;
    }

    public long getTimestamp() {
        if (searchData != null) return searchData.mSendTime;
        else if (message != null) return message.getTime();
        return 0;
    }

    public int getSenderId() {
        Integer senderIdInt = null;
        if (searchData != null) {
            // The sender is converted through its decimal text; when the conversion yields null, 0
            // is returned.
            senderIdInt = StringUtils2.convert(searchData.mSender + "", Integer.class);
        } else if (message != null) {
            senderIdInt = StringUtils2.convert(message.getFromUserId(), Integer.class);
        }
        if (senderIdInt == null) return 0;
        return senderIdInt;
    }

    public long getSenderUid() {
        Long senderIdInt = null;
        if (searchData != null) {
            senderIdInt = searchData.mSender;
        } else if (message != null) {
            // The index sender is used as it is; only the message sender goes through string
            // conversion.
            senderIdInt = StringUtils2.convert(message.getFromUserId(), Long.class);
        }
        if (senderIdInt == null) return 0;
        return senderIdInt;
    }

    public String getSenderIdText() {
        String senderIdInt = null;
        if (searchData != null) {
            // Appending to an empty string gives the sender's decimal text, so this path never
            // returns null.
            senderIdInt = searchData.mSender + "";
        } else if (message != null) {
            senderIdInt = message.getFromUserId();
        } else {
            senderIdInt = "";
        }
        if (senderIdInt == null) return "";
        return senderIdInt;
    }

    public CharSequence buildText(TextPaint paint, int width) {
        // Computed once and cached. Sources are tried in order: grouped messages, then the index
        // record, then the single message. With none of them the text stays null.
        if (TextUtils.isEmpty(text)) {
            if (messages.size() > 0) {
                // Passes the conversation field as it stands, which is null unless setConversation
                // or getConversation has filled it.
                text = SearchHelper.buildMessageSnippets(conversation, messages, paint, getPatterns(), SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(), width);
            } else if (searchData != null)
                this.text = SearchHelper.highlightSearchData(paint, searchData, getPatterns(), SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(), width);
            else if (message != null)
                this.text = SearchHelper.highlightWithPrefix(paint, StringUtils2.getMsgTypePrefix(message.getMsgType()), StringUtils2.getMessageText(message), getPatterns(), SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(), width);
        }
        return text;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public Pattern[] getPatterns() {
        // Built on first use from the keyword and kept even if the keyword changes later.
        if (patterns == null) patterns = SearchIndex.buildPatterns(keyword);
        return patterns;
    }

    public String getAppLogicId() {
        // Filled once from the team member when empty, then cached.
        if (TextUtils.isEmpty(appLogicId) && teamMember != null) appLogicId = teamMember.getAppLogicId();
        return appLogicId;
    }

    public String getUserName() {
        if (contact != null) return contact.getUserName();
        return "";
    }

    public long getUid() {
        // Resolves the uid on first need, trying the team member, then a positive index sender,
        // then the message's sender id; any value found is stored, so later calls skip these
        // steps.
        if (uid <= 0 && teamMember != null) {
            uid = teamMember.getUid();
        }
        if (uid <= 0 && searchData != null) {
            if (searchData.mSender > 0) uid = searchData.mSender;
        }
        if (uid <= 0 && message != null) {
            // Long.parseLong throws NumberFormatException for a non-empty, non-numeric sender id.
            if (!TextUtils.isEmpty(message.getFromUserId())) uid = Long.parseLong(message.getFromUserId());
        }
        return uid;
    }

    public String getDialogId() {
        // Null when the item has neither a record nor a message, which makes getConversation look
        // up a null dialog id.
        if (searchData != null) return searchData.getDialogId();
        if (message != null) return message.getDialogId();
        return null;
    }
}
