/*
 * Adds what a row needs to selector items: drawing its head image and saying whether selection is
 * disabled.
 */
package com.im.search.select.bean;

import com.im.common.widget.imageview.HeadImageView;

public interface ISelectorViewData<T> extends ISelectorData<T> {

    int TYPE_TITLE = 0;


    void loadHead(HeadImageView headImageView);

    boolean isDisableSelect();
}
