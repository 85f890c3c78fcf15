package com.im.common.activity;

import com.im.R;

public class DefaultTitleBarBuilder extends TitleBarBuilder {

    /**
     * Defaults to a shown back arrow and no shadow; callers may overwrite these fields afterwards.
     */
    public DefaultTitleBarBuilder() {
        navType = 0;
        navIconRes = R.drawable.common_back_new;
        showNavIcon = true;
        showShadow = false;
    }
}
