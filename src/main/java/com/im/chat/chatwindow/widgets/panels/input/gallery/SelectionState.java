package com.im.chat.chatwindow.widgets.panels.input.gallery;

import com.im.chat.chathistorycontent.bean.VideoImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos and videos picked in the gallery panel, in the order they were picked. setItems keeps the
 * caller's list itself, so both see the same selection.
 */
class SelectionState {

    private List<VideoImageBean> items = new ArrayList<>();

    void setItems(List<VideoImageBean> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    List<VideoImageBean> getItems() {
        return items;
    }

    int size() {
        return items.size();
    }

    boolean contains(VideoImageBean bean) {
        return items.contains(bean);
    }

    void clear() {
        items.clear();
    }

    void add(VideoImageBean bean) {
        if (!items.contains(bean)) {
            items.add(bean);
        }
    }

    void remove(VideoImageBean bean) {
        items.remove(bean);
    }

    int indexOf(VideoImageBean bean) {
        return items.indexOf(bean);
    }
}
