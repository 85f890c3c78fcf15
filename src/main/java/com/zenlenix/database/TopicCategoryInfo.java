/*
 * Pairs a dialog id with its topic categories and can carry over which categories were closed from
 * an earlier instance for the same dialog.
 */
package com.zenlenix.database;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicCategoryInfo implements Serializable {
    String dialogId;
    List<TopicCategory> categories;

    public TopicCategoryInfo() {
    }

    /**
     * Marks categories closed here whose ids were closed in oldInstance, then returns this for
     * chaining. It only closes, never reopens, and does nothing if oldInstance is null or its
     * dialogId differs; TextUtils.equals treats two null ids as equal. Example: old closed {a},
     * new [a, b] leaves a closed and b unchanged.
     */
    public TopicCategoryInfo copyClosedStatus(TopicCategoryInfo oldInstance) {
        if (oldInstance != null && TextUtils.equals(dialogId, oldInstance.getDialogId())) {
            Set<String> oldClosed = new HashSet<>();
            for (TopicCategory oldTc : oldInstance.categories) {
                if (oldTc.isClosed()) {
                    oldClosed.add(oldTc.getId());
                }
            }
            for (TopicCategory tc : categories) {
                if (oldClosed.contains(tc.getId())) {
                    tc.setClosed(true);
                }
            }
        }
        return this;
    }

    public TopicCategoryInfo(String dialogId, List<TopicCategory> categories) {
        this.dialogId = dialogId;
        this.categories = categories;
    }

    /**
     * Replaces a null list with a new empty one and keeps it, so callers never get null here.
     */
    public List<TopicCategory> getCategories() {
        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        return this.categories;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public void setCategories(List<TopicCategory> categories) {
        this.categories = categories;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public String toString() {
        return "TopicCategoryInfo{dialogId='" + this.dialogId + '\'' + ", categories=" + this.categories + '}';
    }
}
