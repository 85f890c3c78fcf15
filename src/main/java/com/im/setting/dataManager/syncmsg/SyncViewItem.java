/*
 * Mutable holder pairing a view with a width and height. The constructor sets only the size, so
 * getView returns null until setView is called.
 */
package com.im.setting.dataManager.syncmsg;

import android.view.View;

public class SyncViewItem {
    private View view;

    private int width;
    private int height;

    public SyncViewItem( int width, int height) {
        this.width = width;
        this.height = height;
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
