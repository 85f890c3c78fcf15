package com.im.chat.chathistorycontent.imagebrowse.listener;

import com.im.chat.chathistorycontent.imagebrowse.PlayVideoView;

/**
 * Supplies the video view now shown so controls can act on it.
 */
public interface VideoViewProvider {


    /**
     * @return current viewable video view
     */
    PlayVideoView getVideoView();

}
