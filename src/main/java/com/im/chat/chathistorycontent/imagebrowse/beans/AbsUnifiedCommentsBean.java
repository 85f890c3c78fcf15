/*
 * Shared base bean holding a comment text and its link preview, both null until assigned; it
 * implements Serializable.
 */
package com.im.chat.chathistorycontent.imagebrowse.beans;

import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;

import java.io.Serializable;

/**
 * 用于 MediaUnifiedCommentsBean 的公共属性抽取
 * @see MediaUnifiedCommentsBean
 */
public class AbsUnifiedCommentsBean implements Serializable {
    public CharSequence mUnifiedComments = null;
    public LinkPreviewInfo mUnifiedLinkInfo = null;
}
