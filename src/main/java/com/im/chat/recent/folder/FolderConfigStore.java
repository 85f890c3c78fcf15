/*
 * Keeps one in-memory FolderConfig per user, loaded once at construction from the user's
 * SettingManager under "dialog_folder_config", with a default FolderConfig when nothing is stored.
 * Each update method changes a single flag only when the new value differs, then saves the whole
 * config as JSON and returns whether it changed. syncDisplayState rereads storage and passes the
 * stored values through those same update methods.
 */
package com.im.chat.recent.folder;

import android.util.Pair;

import com.im.setting.manager.SettingManager;
import com.im.user.util.JsonUtils;

/**
 * Persists folder display preferences (icon-only tabs, unread badge, tab row visibility).
 */
public class FolderConfigStore {

    private final long userId;

    /**
     * Single instance shared with every caller of getConfig, so the update methods' changes show
     * up in objects callers already hold.
     */
    private final FolderConfig config;

    public FolderConfigStore(long userId) {
        this.userId = userId;
        this.config = loadConfig();
    }

    private FolderConfig loadConfig() {
        FolderConfig saved = SettingManager.getInstance(userId).getSharePreferenceValue("dialog_folder_config", FolderConfig.class);
        return saved == null ? new FolderConfig() : saved;
    }

    public FolderConfig getConfig() {
        return config;
    }

    /**
     * Returns false and writes nothing when the flag already matches, e.g. updateIconOnly(true, …)
     * on a config that is already icon-only. The notify flag goes straight to
     * saveDialogFolderConfig.
     */
    public boolean updateIconOnly(boolean iconOnly, boolean notify) {
        if (config.isIconOnly() != iconOnly) {
            config.setIconOnly(iconOnly);
            SettingManager.getInstance(userId).saveDialogFolderConfig(JsonUtils.toJson(config), notify);
            return true;
        }
        return false;
    }

    public boolean updateShowTab(boolean showTab, boolean notify) {
        if (config.isShowTab() != showTab) {
            config.setShowTab(showTab);
            SettingManager.getInstance(userId).saveDialogFolderConfig(JsonUtils.toJson(config), notify);
            return true;
        }
        return false;
    }

    public boolean updateUnreadBadge(boolean unreadBadge, boolean notify) {
        if (config.isUnreadBadge() != unreadBadge) {
            config.setUnreadBadge(unreadBadge);
            SettingManager.getInstance(userId).saveDialogFolderConfig(JsonUtils.toJson(config), notify);
            return true;
        }
        return false;
    }

    /**
     * Reload saved preferences from storage. First value: unread badge or icon-only changed; second: show tab changed.
     */
    public Pair<Boolean, Boolean> syncDisplayState() {
        FolderConfig savedConfig = loadConfig();
        // Each update compares against the in-memory config, so only fields that differ from
        // storage are copied, and each changed field triggers its own save with notify false.
        boolean layoutChanged = updateIconOnly(savedConfig.isIconOnly(), false);
        // The call sits inside its own if so it runs even when layoutChanged is already true; an
        // || would skip the unread-badge update.
        if (updateUnreadBadge(savedConfig.isUnreadBadge(), false)) {
            layoutChanged = true;
        }
        boolean tabVisibilityChanged = updateShowTab(savedConfig.isShowTab(), false);
        return new Pair<>(layoutChanged, tabVisibilityChanged);
    }

}
