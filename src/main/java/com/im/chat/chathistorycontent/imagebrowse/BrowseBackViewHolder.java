/*
 * Holds the album back view and the file back view used while browsing media as two independent
 * fields. Both stay null until their setters are called, and the getters return whatever was last
 * set.
 */
package com.im.chat.chathistorycontent.imagebrowse;

public class BrowseBackViewHolder {

    private BrowseMediaAlbumBackView albumBackView;

    private BrowseMediaFileBackView fileBackView;

    public BrowseMediaAlbumBackView getAlbumBackView() {
        return albumBackView;
    }

    public BrowseMediaFileBackView getFileBackView() {
        return fileBackView;
    }

    public void setAlbumBackView(BrowseMediaAlbumBackView backView) {
        this.albumBackView = backView;
    }

    public void setFileBackView(BrowseMediaFileBackView backView) {
        this.fileBackView = backView;
    }
}
