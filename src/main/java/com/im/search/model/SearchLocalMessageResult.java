/*
 * Builds a row that sums up local message hits in one conversation. It holds the hit count, an
 * optional SearchData for a single hit, and matched messages used to build highlighted snippets.
 * Clicking opens the single hit, or a result list for the conversation.
 */
package com.im.search.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.MessageForwardHelper;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.search.SearchListActivity;
import com.im.search.SearchHelper;
import com.im.search.glob.GlobalSearchHost;
import com.im.setting.manager.SettingManager;
import com.im.main.CurrentUser;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;
import java.util.List;

public class SearchLocalMessageResult extends SearchResult {

    private final List<DefaultImplMessage> innerMessages = new ArrayList<>();
    private CharSequence showMessage;
    private SearchData searchData;
    private int messageCount;

    public SearchLocalMessageResult(Conversation conversation, long messageCount, String search) {
        super(conversation, search);
        // The long count is narrowed to int.
        this.messageCount = (int) messageCount;
    }

    /**
     * setSearchData must be called first, since searchData is read here. The first non-empty batch
     * fills in the message ids when none is set (0 or less). messages must not be null, because
     * addAll still receives it when that step is skipped.
     */
    public void addInnerMessage(List<DefaultImplMessage> messages) {
        if (searchData.mMsgId <= 0 && messages != null && messages.size() > 0) {
            searchData.mMsgId = messages.get(0).getCombinedMsgId();
            searchData.mMsgSubId = messages.get(0).getCombinedMsgSubId();
        }
        innerMessages.addAll(messages);
    }

    @Override
    public void clickAction(Context context, long userId) {
        // With 0 or 1 hits and search data, this jumps straight to the message; otherwise it opens
        // the list. context must be an Activity that implements GlobalSearchHost. The base click
        // is not used.
        if (messageCount <= 1 && (searchData != null)) {
            MessageForwardHelper.startChatBySearchCurrent(context, FitsMode.NORMAL, searchKey, searchData);
        } else {
            SearchListActivity.start((Activity) context, getDialogId(), this.searchKey,
                    ((GlobalSearchHost) context).getSearchFilter(), new ArrayList<>());
        }
    }

    public SearchData getSearchData() {
        return searchData;
    }

    @Override
    public CharSequence getShowMessage(TextPaint nameTextPaint, int dp80) {
        // Computed once and then cached, so later changes to the count or messages do not alter a
        // non-empty text. Example: with no search data and 3 hits, the result is the plural text
        // for 3.
        if (TextUtils.isEmpty(showMessage)) {
            if (searchData == null) {
                showMessage = ApplicationUtil.getResources2().getQuantityString(R.plurals.message_search_count_total,
                        messageCount, messageCount);
            } else {
                if (innerMessages.size() > 0) {
                    showMessage = SearchHelper.buildMessageSnippets(conversation, innerMessages, nameTextPaint,
                            this.patterns, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(),
                            dp80);
                } else {
                    showMessage = SearchHelper.highlightSearchData(
                            nameTextPaint, searchData,
                            this.patterns,
                            SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(),
                            dp80);
                }
            }
        }
        return showMessage;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public SearchResult setSearchData(SearchData data) {
        this.searchData = data;
        return this;
    }
}
