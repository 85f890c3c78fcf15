/*
 * Base search row around a conversation. It builds match patterns from the search key, resolves
 * and caches a display name, and hands ordering to SearchResultComparator through compareRank and
 * compareTo. Subclasses override clickAction and getShowMessage; the default click opens the
 * conversation.
 */
package com.im.search.model;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchIndex;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.search.RankedSearchItem;
import com.im.search.SearchResultComparator;

import java.io.Serializable;
import java.util.regex.Pattern;

public class SearchResult implements RankedSearchItem, Serializable {
    protected Conversation conversation;
    protected Pattern[] patterns;
    protected String name;
    protected String searchKey;
    protected boolean showLine = true;
    /**
     * Stay at -1 and Integer.MAX_VALUE unless a setter or a subclass constructor replaces them.
     */
    private int matchType = -1;
    private int weight = Integer.MAX_VALUE;

    public SearchResult(Conversation conversation, String search) {
        this.conversation = conversation;
        this.searchKey = search;
        this.patterns = SearchIndex.buildPatterns(search);
    }

    @Override
    public int compareRank(RankedSearchItem rhs) {
        return SearchResultComparator.compareByRank(this, rhs);
    }

    /**
     * context must be a BaseUI, since it is cast.
     */
    public void clickAction(Context context, long userId) {
        RecentConversationKt.openConversation(getConversation(), (BaseUI) context);
    }

    @Override
    public int compareTo(Object o) {
        return SearchResultComparator.compareWith(this, o);
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Returns an empty string when there is no conversation.
     */
    public String getDialogId() {
        return conversation== null ? "" : conversation.getNormalizedDialogId();
    }

    @Override
    public int getMatchType() {
        return matchType;
    }

    /**
     * A non-empty name is returned as cached. Otherwise the conversation's display name is stored;
     * if that is also empty, a group or one-to-one label is returned but not stored, so the lookup
     * repeats on each call. With no conversation the result is "".
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (this.conversation == null) {
            return "";
        }
        name = ConversationManager.getDisplayName(conversation);
        if (TextUtils.isEmpty(name)) {
            if (this.conversation.isGroupChat()) {
                return ApplicationUtil.getResString(R.string.contact_type_group);
            } else {
                return ApplicationUtil.getResString(R.string.contact_type_p2p);
            }
        }
        return name;
    }

    @Override
    public int getOrderId() {
        // The read time narrowed to int, or 0 with no conversation.
        return conversation == null ? 0 : (int) this.conversation.getReadTime();
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * The base class returns empty text; subclasses supply the second line.
     */
    public CharSequence getShowMessage(TextPaint nameTextPaint, int dp80) {
        return "";
    }

    public String getShowName(TextPaint nameTextPaint) {
        return RecentConversationKt.getFullNameWithTopic(conversation, getName(), nameTextPaint,
                ApplicationUtil.getDimension2(R.dimen.dp_120));
    }

    @Override
    public int getWeight() {
        return this.weight;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
