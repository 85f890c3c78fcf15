package com.im.chat.chathistorycontent.imagebrowse.listener;

/**
 * Where a media thumbnail sits in the window, for the open and close transition of the viewer. x and y
 * come from getLocationInWindow; the message list gives left and top (the same corner).
 */
public class ImageBrowseRect {
    public int x;
    public int y;
    public int left;
    public int top;
    public int width;
    public int height;

    public ImageBrowseRect() {
    }

    public ImageBrowseRect(int left, int top, int width, int height) {
        this.x = this.left = left;
        this.y = this.top = top;
        this.width = width;
        this.height = height;
    }
}
