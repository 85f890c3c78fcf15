/*
 * What a search tab needs from its screen: input layout, type, current and saved filters, and
 * filter application.
 */
package com.im.search.glob;

import com.im.search.glob.filter.SavedFilterManager;
import com.im.search.model.SearchFilter;

public interface GlobalSearchHost {

        GlobSearchInputLayout getInputLayout();

        boolean isInputAvailable();

        int getSearchType();

        SearchFilter getSearchFilter();

        SavedFilterManager getSavedFilters();

        void applySearchFilter(SearchFilter newFilter);

}
