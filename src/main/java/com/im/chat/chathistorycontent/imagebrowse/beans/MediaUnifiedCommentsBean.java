/*
 * Adds to the shared comment bean two flags and a second comment text, all unset by default.
 */
package com.im.chat.chathistorycontent.imagebrowse.beans;

/**
 * 媒体统一备注Bean
 */
public class MediaUnifiedCommentsBean extends AbsUnifiedCommentsBean {

    public boolean mIsMediaHasOwnComments = false;
    public boolean mIsMediaHasUnifiedComments = false;

    public CharSequence mOriUnifiedComments = null;

}
