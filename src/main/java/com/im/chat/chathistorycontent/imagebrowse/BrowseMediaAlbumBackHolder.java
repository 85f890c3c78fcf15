/*
 * Holds one BrowseMediaAlbumBackView reference behind a getter and setter; it stays null until
 * setBackView is called.
 */
package com.im.chat.chathistorycontent.imagebrowse;

public class BrowseMediaAlbumBackHolder {
    private BrowseMediaAlbumBackView backView;

    public BrowseMediaAlbumBackHolder() {
    }

    public BrowseMediaAlbumBackView getBackView() {
        return backView;
    }

    public void setBackView(BrowseMediaAlbumBackView backView) {
        this.backView = backView;
    }
}
