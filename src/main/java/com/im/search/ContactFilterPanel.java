/*
 * Declares a filter panel contract: apply or clear a filter, toggle multi-selection and set
 * visibility.
 */
package com.im.search;

import com.im.search.model.FilterParam;

public interface ContactFilterPanel {
    void applyFilter(FilterParam filterParam, ContactSelector contactSelector);

    void clearFilter();

    void setMultiSelection(boolean multiSelection);

    void setVisibility(int visibility);
}
