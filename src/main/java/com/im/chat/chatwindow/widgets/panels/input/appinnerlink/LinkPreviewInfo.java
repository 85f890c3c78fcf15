/*
 * Carries one matched link, its offsets in the typed text and whether its preview is disabled.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink;

import java.io.Serializable;

/**
 * 功能描述： APP内部解析消息需要的相关信息
 */
public class LinkPreviewInfo implements Serializable {

    /**
     * Set by a forced disable in ParseLinkTask; refreshContent hides the strip while this is true.
     */
    public boolean mIsDisable = false;
    public int mStartIndex;
    public int mEndIndex;
    public String mUrl;

    public LinkPreviewInfo(String url, int start, int end) {
        this.mUrl = url;
        this.mStartIndex = start;
        this.mEndIndex = end;
    }

    /**
     * Copies all four fields into a new object; the URL string is shared.
     */
    public LinkPreviewInfo deepCopy() {
        LinkPreviewInfo newInfo = new LinkPreviewInfo(mUrl, mStartIndex, mEndIndex);
        newInfo.mIsDisable = this.mIsDisable;
        return newInfo;
    }

}
