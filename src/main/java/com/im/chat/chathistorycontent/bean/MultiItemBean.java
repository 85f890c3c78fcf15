/*
 * Wraps any value with an integer item type and a string tag, so a multi-type list adapter can
 * pick a layout for each entry through getItemType. Equality and hashing go by the wrapped value,
 * so two wrappers holding equal data match whatever their type or tag.
 */
package com.im.chat.chathistorycontent.bean;

import androidx.annotation.Nullable;

import com.im.common.widget.adapter.MultiItemEntity;

public class MultiItemBean<T> implements MultiItemEntity {
    private T data;
    private int itemType;
    private String tag;

    /**
     * The size argument is stored as the item type.
     */
    public MultiItemBean(T data, int size, String tag) {
        this.data = data;
        this.itemType = size;
        this.tag = tag;
    }

    /**
     * Leaves itemType at 0 and tag null.
     */
    public MultiItemBean(T data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getData() {
        return data;
    }

    public String getTag() {
        return tag;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof MultiItemBean)) return false;
        MultiItemBean multiItemBean = (MultiItemBean) obj;
        // With null data this falls back to identity, so two wrappers with null data are equal
        // only if they are the same object.
        if (this.data != null) {
            return this.data.equals(multiItemBean.getData());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        if (data != null) {
            return data.hashCode();
        }
        return super.hashCode();
    }
}
