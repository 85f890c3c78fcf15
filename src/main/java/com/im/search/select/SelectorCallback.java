/*
 * Lets selector rows ask whether multi-select is on and whether an entry can be selected or
 * already is.
 */
package com.im.search.select;

import com.im.search.select.bean.ISelectorViewData;

public interface SelectorCallback {

    boolean isMultiSelect();

    /** 是否可以选择 */
    boolean canSelect(ISelectorViewData data);

    /** 是否选择过 */
    boolean isSelected(ISelectorViewData data);
}
