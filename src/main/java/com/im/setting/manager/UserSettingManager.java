/*
 * Holds one SettingManager per user id in a process-wide map, creates it lazily and drops it on
 * release. It also moves settings between the shared "setting_config" file and per-user files.
 * Migration moves screen lock, notice, crash and log keys out of "setting_config"+userId, and
 * badge counter keys out of "notice_setting"+userId, into the shared file. Chat background keys
 * move the other way, into the per-user file. Each key is copied with its declared type and then
 * removed from its source, so running the migration again does nothing.
 */
package com.im.setting.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UserSettingManager {
    /**
     * Keyed by user id and read without locking in getSettings.
     */
    private static final ConcurrentHashMap<Long, SettingManager> settingsByUser = new ConcurrentHashMap<>();

    public static void migrateLegacySettings(long userId) {
        SharedPreferences globalStorage = ApplicationUtil.getContext().getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        SharedPreferences userStorage = ApplicationUtil.getContext().getSharedPreferences("setting_config" + userId, Context.MODE_PRIVATE);
        moveSetting("SETTING_SCREEN_LOCK", userStorage, globalStorage, String.class);
        moveSetting("SETTING_SCREEN_LOCK_WITH_TOUCH_ID", userStorage, globalStorage, Boolean.class);
        moveSetting("SETTING_SCREEN_LOCK_AUTO_LOCK", userStorage, globalStorage, Boolean.class);
        moveSetting("SETTING_SCREEN_LOCK_APP_SWITCHER", userStorage, globalStorage, Boolean.class);
        moveSetting("SETTING_SCREEN_DESTRUCTION_PASSCODE", userStorage, globalStorage, String.class);
        moveSetting("SETTING_SCREEN_ENABLE_DESTRUCTION", userStorage, globalStorage, Boolean.class);
        moveSetting("SETTING_SCREEN_LOCK_NOTIFY_MODE", userStorage, globalStorage, Integer.class);
        moveSetting("SETTING_SCREEN_LOCK_DESTROYED_MODE", userStorage, globalStorage, Boolean.class);
        moveSetting("SETTING_NOTICE_ALLOW_ALERT", userStorage, globalStorage, Boolean.class);
        moveSetting("SETTING_LAST_CRASH_TIME", userStorage, globalStorage, Long.class);
        moveSetting("SETTING_LOG_LOCAL_IS_OPEN", userStorage, globalStorage, Boolean.class);
        moveSetting("SETTING_LOG_FIREBASE_IS_OPEN", userStorage, globalStorage, Boolean.class);
        // The direction is reversed here: chat background settings move from the shared file into
        // the per-user file.
        moveSetting("SETTING_CHAT_BG", globalStorage, userStorage, String.class);
        moveSetting("SETTING_CHAT_BG_COLOR", globalStorage, userStorage, Integer.class);

        SharedPreferences noticeStorage = ApplicationUtil.getContext().getSharedPreferences("notice_setting" + userId, Context.MODE_PRIVATE);
        moveSetting("badgecounter_includemuted", noticeStorage, globalStorage, Boolean.class);
        moveSetting("badgecounter_includepublicgroups", noticeStorage, globalStorage, Boolean.class);
        moveSetting("badgecounter_includeunreadmessages", noticeStorage, globalStorage, Boolean.class);
    }

    public static SettingManager getSettings(long userId) {
        SettingManager manager = settingsByUser.get(userId);
        if (manager == null) {
            // The second lookup under the lock stops two threads that both missed the first read
            // from creating two managers for one user.
            synchronized (settingsByUser) {
                manager = settingsByUser.get(userId);
                if (manager == null) {
                    manager = new SettingManager(userId);
                    settingsByUser.put(userId, manager);
                }
            }
        }
        return manager;
    }

    private static void moveSetting(String key, SharedPreferences source, SharedPreferences target, Class<?> targetType) {
        // A missing key is a no-op, which is what makes the migration repeatable.
        if (!source.contains(key)) {
            return;
        }
        // targetType must match how the value was stored, because SharedPreferences typed getters
        // throw ClassCastException on a mismatch. Any unlisted class is read as a string set. A
        // null set is not written, but the key is still removed.
        if (targetType == Boolean.class) {
            boolean value = source.getBoolean(key, false);
            target.edit().putBoolean(key, value).apply();
        } else if (targetType == Long.class) {
            long value = source.getLong(key, 0L);
            target.edit().putLong(key, value).apply();
        } else if (targetType == String.class) {
            String value = source.getString(key, "");
            target.edit().putString(key, value).apply();
        } else if (targetType == Integer.class) {
            int value = source.getInt(key, 0);
            target.edit().putInt(key, value).apply();
        } else if (targetType == Float.class) {
            float value = source.getFloat(key, 0f);
            target.edit().putFloat(key, value).apply();
        } else {
            Set<String> value = source.getStringSet(key, null);
            if (value != null) {
                target.edit().putStringSet(key, value).apply();
            }
        }
        // Removal comes after the copy. Both writes use apply(), which commits asynchronously.
        source.edit().remove(key).apply();
    }

    public static void onDatabaseUpgrade2(long userId, int databaseVersion) {
        // Only databases older than version 2282 get their share-preference offset reset.
        if (databaseVersion < 2282) {
            UserSettingManager.getSettings(userId).clearSharePreferenceOffset();
            LogUtils.debug("onDatabaseUpgrade", "setting -> onDatabaseUpgrade()");
        }
    }

    public static void refreshSettings(long userId) {
        // Creates the manager if needed before running its login refresh.
        getSettings(userId).onUserLogin();
    }

    public static void release(long userId) {
        // The manager is removed first, so a later getSettings builds a new one. Offset and user
        // data are cleared only if a manager existed.
        SettingManager manager = settingsByUser.remove(userId);
        if (manager != null) {
            manager.clearSharePreferenceOffset();
            manager.clearUserData();
        }
    }

}
