/*
 * Holds the serializable options for a selector screen: single or multi mode, a type code, a
 * selection cap, the preselected keys and a title. Most setters return this so calls can be
 * chained.
 */
package com.im.search.select.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectParam implements Serializable {
    public static final int SELECT_MODEL_SINGLE = 0;
    public static final int SELECT_MODEL_MULTI = 1;
    private int selectMode;
    private int selectType;
    /**
     * Defaults to Integer.MAX_VALUE, so no real cap applies unless one is set.
     */
    private int maxSelect = Integer.MAX_VALUE;
    private List<String> selectedKeys = new ArrayList<>();
    private String title;

    public int getMaxSelect() {
        return maxSelect;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public int getSelectType() {
        return selectType;
    }

    public List<String> getSelectedKeys() {
        // A null list, which setSelected(null) can leave, yields a fresh empty list that is not
        // stored back.
        return selectedKeys == null ? new ArrayList<>() : selectedKeys;
    }

    public String getTitle() {
        return title;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public SelectParam setSelectMode(int model) {
        selectMode = model;
        return this;
    }

    public SelectParam setSelectType(int selectType) {
        this.selectType = selectType;
        return this;
    }

    public SelectParam setSelected(List<String> selectedKeys) {
        this.selectedKeys = selectedKeys;
        return this;
    }

    public SelectParam setTitle(String title) {
        this.title = title;
        return this;
    }
}
