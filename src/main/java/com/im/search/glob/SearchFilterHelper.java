package com.im.search.glob;

import com.im.search.model.SearchFilter;

public final class SearchFilterHelper {

    /**
     * Does nothing, so filters applied through the fallback host are dropped.
     */
    public static void applyHostFilter(GlobalSearchHost host, SearchFilter newFilter) {
        // Default host ignores filter changes
    }
}
