/*
 * Per-folder display settings serialized by Gson under snake_case keys. Icon-only mode is off by
 * default, and the tab and the unread badge are on by default.
 */
package com.im.chat.recent.folder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FolderConfig implements Serializable {
    @SerializedName("icon_only")
    private boolean iconOnly;
    /**
     * The class has an implicit no-arg constructor, so Gson runs these initializers and keys
     * missing from the JSON keep their defaults.
     */
    @SerializedName("show_tab")
    private boolean showTab = true;
    @SerializedName("unread_badge")
    private boolean unreadBadge = true;

    public boolean isIconOnly() {
        return iconOnly;
    }

    public boolean isShowTab() {
        return showTab;
    }

    public boolean isUnreadBadge() {
        return unreadBadge;
    }

    public void setIconOnly(boolean iconOnly) {
        this.iconOnly = iconOnly;
    }

    public void setShowTab(boolean showTab) {
        this.showTab = showTab;
    }

    public void setUnreadBadge(boolean unreadBadge) {
        this.unreadBadge = unreadBadge;
    }

    @Override
    public String toString() {
        return "DialogFolderConfig{" +
                "icon_only=" +
                iconOnly +
                ", show_tab=" +
                showTab +
                ", unread_badge=" +
                unreadBadge +
                '}';
    }
}
