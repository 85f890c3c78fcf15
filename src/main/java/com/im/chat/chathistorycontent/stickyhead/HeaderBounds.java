/*
 * Holds a view with a current rectangle and a remembered top and bottom. The constructor and
 * setBounds take that snapshot, while setTop and setBottom change only the current edges. Callers
 * can therefore move the rectangle and still read where it started.
 */
package com.im.chat.chathistorycontent.stickyhead;

import android.view.View;

/**
 * 分组悬停 头部View 缓存 用于绘制头部
 */
public class HeaderBounds {
    private View view;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int originalTop;
    private int originalBottom;

    public HeaderBounds(View view, int left, int top, int right, int bottom) {
        this.view = view;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // These stay fixed until the next setBounds call.
        originalTop = top;
        originalBottom = bottom;
    }

    public int getBottom() {
        return bottom;
    }

    public int getOriginalBottom() {
        return originalBottom;
    }

    public int getOriginalTop() {
        return originalTop;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public View getView() {
        return view;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Resets the snapshot as well, unlike the single-edge setters.
        originalTop = top;
        originalBottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
