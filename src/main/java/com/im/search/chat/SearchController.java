/*
 * Contract for a chat message search screen: keyword and member filters, search type, starting,
 * cancelling and paging searches, replacing or appending results, and inserting or removing single
 * result items.
 */
package com.im.search.chat;

import com.zenlenix.database.search.SearchApi;
import com.im.chat.group.model.IMTeamMember;

public interface SearchController {
    void appendResult(SearchResult2 searchResult, boolean isLoadMore);

    void cancelSearch();

    void clearResults();

    void insertMessage(SearchResultItem searchResultItem, int position);

    String getSearchKeyword();

    void loadMore();

    void removeMessage(SearchResultItem searchResultItem);

    void reset();

    void setKeyword(String text);

    void setMember(IMTeamMember imTeamMember);

    void setResult(SearchResult2 searchResult);

    void setSearchEnabled(boolean enabled);

    void setSearchType(SearchApi.FtsMsgType type);

    void showResults();

    void startSearch();

    void search(String keyword);
}
