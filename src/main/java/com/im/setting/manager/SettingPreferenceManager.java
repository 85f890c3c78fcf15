/*
 * Stores settings in two Android SharedPreferences files and picks the file from the key.
 * isGlobalKey sends each listed key to the account file, named setting_config followed by the user
 * id, and every other key to the shared setting_config file. Each getter, putter, contains and
 * remove call resolves its file through getPreferences with the same key it uses, so for a given
 * userId a key always lands in one file. Writes use apply, except putStringCommit, which commits
 * on the calling thread and reports the result. clearAll empties both files, and
 * clearAccountSettings empties only this account's file.
 */
package com.im.setting.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zenlenix.utils.LogUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import java.util.Set;

public class SettingPreferenceManager {
    /**
     * These string values are the names stored on disk, so changing one leaves any value already
     * saved under the old name unreadable through the new constant.
     */
    public static final String KEY_NO_DISTURB_END = "SETTING_NO_DISTURB_END";
    public static final String KEY_SCREEN_LOCK = "SETTING_SCREEN_LOCK";
    public static final String KEY_SCREEN_LOCK_WITH_TOUCH_ID = "SETTING_SCREEN_LOCK_WITH_TOUCH_ID";
    public static final String KEY_SCREEN_LOCK_AUTO_LOCK = "SETTING_SCREEN_LOCK_AUTO_LOCK";
    public static final String KEY_SCREEN_LOCK_APP_SWITCHER = "SETTING_SCREEN_LOCK_APP_SWITCHER";
    public static final String KEY_SCREEN_LOCK_AUTO_START_TIME = "SETTING_SCREEN_LOCK_AUTO_START_TIME";
    public static final String KEY_SCREEN_LOCK_FINGER_ERROR_TIME = "SETTING_SCREEN_LOCK_FINGER_ERROR_TIME";
    public static final String KEY_SCREEN_IS_LOCK = "SETTING_SCREEN_IS_LOCK";
    public static final String KEY_SCREEN_DESTRUCTION_PASSCODE = "SETTING_SCREEN_DESTRUCTION_PASSCODE";
    public static final String KEY_SCREEN_DESTRUCTION_TYPE = "SETTING_SCREEN_DESTRUCTION_TYPE";
    public static final String KEY_SCREEN_INCOGNITO_PASSCODE = "SETTING_SCREEN_INCOGNITO_PASSCODE";
    public static final String KEY_SCREEN_ENABLE_DESTRUCTION = "SETTING_SCREEN_ENABLE_DESTRUCTION";
    public static final String KEY_SCREEN_ENABLE_INCOGNITO = "SETTING_SCREEN_ENABLE_INCOGNITO";
    public static final String KEY_SCREEN_LOCK_NOTIFY_MODE = "SETTING_SCREEN_LOCK_NOTIFY_MODE";
    public static final String KEY_SCREEN_LOCK_DESTROYED_MODE = "SETTING_SCREEN_LOCK_DESTROYED_MODE";
    public static final String KEY_SCREEN_LOCK_INCOGNITO_MODE = "SETTING_SCREEN_LOCK_INCOGNITO_MODE";
    public static final String KEY_SCREEN_LOCK_PASSCODE_STYLE = "SETTING_SCREEN_LOCK_PASSCODE_STYLE";

    public static final String KEY_MAIN_TABLE_INDEX = "SETTING_MAIN_TABLE_INDEX";
    public static final String KEY_SHOW_ARCHIVED_CHATS = "SETTING_SHOW_ARCHIVED_CHATS";
    public static final String KEY_ENABLE_FREQUENT_CONTACTS = "ENABLE_FREQUENT_CONTACTS";

    public static final String KEY_DIALOG_FOLDER_CONFIG = "dialog_folder_config";
    public static final String KEY_DIALOG_FOLDER_ORDER_EXTERN = "dialog_folder_order_extern";
    public  static  final String KEY_LABEL_LIST = "label_list";
    public static final String KEY_SUGGEST_STICKER = "suggest_sticker";
    public static final String KEY_SUGGEST_ANIM_EMOJI = "suggest_anim_emoji";
    public static final String KEY_WALLPAPER_DATA_OFFSET = "WALLPAPER_DATA_OFFSET";
    public static final String KEY_BIG_EMOJI = "big_emoji";

    public static final String KEY_SHAREPREFERENCE_OFFSET = "SHAREPREFERENCE_OFFSET";
    public static final String KEY_SHOW_LOST_HINT = "SHOW_LOST_HINT";
    public static final String KEY_SHAREPREFERENCE_OFFSET_VERSION_CODE = "SHAREPREFERENCE_OFFSET_VERSION_CODE";
    public static final String KEY_SHOW_NSFW_SWITCH = "SHOW_NSFW_SWITCH";
    public static final String KEY_SETTING_CHAT_BG_COLOR = "SETTING_CHAT_BG_COLOR";
    public static final String KEY_SHOW_ARCHIVE_HINT = "SHOW_ARCHIVE_HINT";
    public static final String KEY_SETTING_LANGUAGE = "SETTING_LANGUAGE";
    public static final String KEY_SHOW_REACTION = "show_reaction";

    public static final String KEY_SETTING_THEME_MODE = "SETTING_THEME_MODE";
    public static final String KEY_SCAN_FAST = "SCAN_FAST";
    public static final String KEY_SETTING_COLOR_THEME = "SETTING_COLOR_THEME";

    public static final String KEY_MEDIA_SEEK_TIP = "MEDIA_SEEK_TIP";
    public static final String KEY_NIGHT_MODE_FOLLOW_SYSTEM = "NIGHT_MODE_FOLLOW_SYSTEM";

    public static final String KEY_SERVER_SP_UPDATE_TIME_MAP = "server_sp_update_time_map";
    //    聊天页面滑动
    public static final String KEY_SETTING_CHAT_SLIDING_OPERATIONS = "SETTING_CHAT_SLIDING_OPERATIONS";
    public static final String KEY_POWER_SAVING_THRESHOLD = "power_saving_threshold";
    public static final String KEY_SETTING_FONT_SIZE = "SETTING_FONT_SIZE";

    public static final String KEY_PERFORMANCE_FLAG = "performance_flag";
    public static final String KEY_SETTING_FONT_MODE = "SETTING_FONT_MODE";
    public static final String KEY_CONTACT_SORT_STYLE = "CONTACT_SORT_STYLE";
    public static final String KEY_SETTING_LIST_FONT_SIZE = "SETTING_LIST_FONT_SIZE";
    public static final String KEY_PROHIBITED_FROM_USE_WITHOUT_INTERNET = "PROHIBITED_FROM_USE_WITHOUT_INTERNET";
    public static final String KEY_SETTING_LIST_FONT_MODE = "SETTING_LIST_FONT_MODE";

    public static final String KEY_RECENT_SEARCH_SETTINGS = "RECENT_SEARCH_SETTINGS";

    public static final String KEY_SETTING_BUBBLE_MODE = "SETTING_BUBBLE_MODE";
    /**
     * This is the base file name. The app-wide file uses it as is, and the per-account file
     * appends the decimal userId, so user 42 gets setting_config42.
     */
    protected static final String KEY_SETTING_CONFIG = "setting_config";

    public static final String KEY_SETTING_INPUT_BOX_STYLE = "SETTING_INPUT_BOX_STYLE";
    public static final String KEY_COLOR_THEME_HISTORY2 = "COLOR_THEME_HISTORY2";

    public static final String KEY_SETTING_CHAT_BG = "SETTING_CHAT_BG";
    public static final String KEY_SETTING_CHAT_BG_NIGHT = "SETTING_CHAT_BG_NIGHT";
    public static final String KEY_SETTING_CHAT_MESSAGE_CORNERS = "SETTING_CHAT_MESSAGE_CORNERS";

    public static final String KEY_SETTING_APP_ICON_TYPE = "SETTING_APP_ICON_TYPE";
    public static final String KEY_SETTING_NOTICE_ALLOW_ALERT = "SETTING_NOTICE_ALLOW_ALERT";


    //退出报错的时间
    public static final String KEY_SETTING_LAST_CRASH_TIME = "SETTING_LAST_CRASH_TIME";
    public static final String KEY_SETTING_LOG_LOCAL_IS_OPEN =  "SETTING_LOG_LOCAL_IS_OPEN";
    public static final String KEY_SETTING_LOG_FIREBASE_IS_OPEN =  "SETTING_LOG_FIREBASE_IS_OPEN";
    public static final String KEY_SETTING_NO_DISTURB_ENABLE = "SETTING_NO_DISTURB_ENABLE";
    public static final String KEY_SETTING_NO_DISTURB_START = "SETTING_NO_DISTURB_START";
    /**
     * Set at construction and never changed, so one instance always opens the same per-account
     * file.
     */
    private final long userId;

    @Deprecated
    public SettingPreferenceManager() {
        userId = CurrentUser.getUserId();
    }

    public SettingPreferenceManager(long userId) {
        this.userId = userId;
    }

    /**
     * Gets the editor for whichever file getPreferences selects for the key, so puts and removes
     * reach the same file that reads use.
     */
    private Editor obtainEditor(String key) {
        return getPreferences(key).edit();
    }

    // Keys listed here are stored in the per-account preferences file
    private boolean isGlobalKey(String key) {
        // Returning true sends the key to getAccountPreferences. A new key that is not listed here
        // falls to default and is stored in the app-wide file.
        switch (key) {
            case KEY_WALLPAPER_DATA_OFFSET:
            case KEY_SHAREPREFERENCE_OFFSET:
            case KEY_SHOW_LOST_HINT:
            case KEY_SHOW_NSFW_SWITCH:
            case KEY_SETTING_CHAT_BG_COLOR:

            case KEY_LABEL_LIST:
            case KEY_DIALOG_FOLDER_CONFIG:
            case KEY_DIALOG_FOLDER_ORDER_EXTERN:
            case KEY_SETTING_CHAT_BG_NIGHT:
            case KEY_SETTING_CHAT_BG:
            case KEY_NO_DISTURB_END:
            case KEY_SETTING_NO_DISTURB_START:
            case KEY_SETTING_NO_DISTURB_ENABLE:
            case KEY_SHOW_ARCHIVED_CHATS:

            case KEY_SETTING_CHAT_SLIDING_OPERATIONS:
            case KEY_ENABLE_FREQUENT_CONTACTS:
            case KEY_SERVER_SP_UPDATE_TIME_MAP:
            case KEY_SHOW_REACTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * This is the single routing point for every read, write, contains check and remove. A true
     * result from isGlobalKey gives the per-account file, and false gives the app-wide file.
     */
    private SharedPreferences getPreferences(String tag) {
        if (isGlobalKey(tag)) {
            return getAccountPreferences();
        } else {
            return getGlobalPreferences();
        }
    }

    /**
     * This file is shared by every account on the device. The method is protected, so a subclass
     * may override where it comes from.
     */
    protected SharedPreferences getGlobalPreferences() {
        return MyApplication.getInstance4()
                .getSharedPreferences(KEY_SETTING_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Opens the file for this instance's userId. Other users' files are never opened through this
     * instance.
     */
    protected SharedPreferences getAccountPreferences() {
        return MyApplication.getInstance4()
                .getSharedPreferences(KEY_SETTING_CONFIG + userId, Context.MODE_PRIVATE);
    }

    /**
     * Empties the app-wide file first and then this account's file. Files belonging to other user
     * ids are left untouched.
     */
    public void clearAll() {
        Editor editor = getGlobalPreferences().edit();
        if (editor != null) {
            editor.clear();
            editor.apply();
        }
        clearAccountSettings();
    }

    public void clearAccountSettings() {
        Editor editor = getAccountPreferences().edit();
        if (editor != null) {
            editor.clear();
            editor.apply();
        }
    }

    /**
     * Checks only the file that the key routes to. A value stored under the same key in the other
     * file is not reported.
     */
    public boolean hasKey(String key) {
        return getPreferences(key).contains(key);
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Removes the key only from its routed file. apply makes the removal visible to later reads at
     * once.
     */
    public void remove(String key) {
        Editor editor = obtainEditor(key);
        editor.remove(key);
        editor.apply();
    }

    /**
     * The getters with a 2 suffix do the actual reads. The plain getBoolean, getInt and getLong
     * pass their arguments straight through to them.
     */
    public boolean getBoolean2(String tag, boolean defaultValue) {
        return getPreferences(tag).getBoolean(tag, defaultValue);
    }

    /**
     * defaultValue is unboxed to a float before the lookup, so passing null throws
     * NullPointerException even when the key exists.
     */
    public Float getFloat2(String tag, Float defaultValue) {
        return getPreferences(tag).getFloat(tag, defaultValue);
    }

    public int getInt2(String tag, int defaultValue) {
        return getPreferences(tag).getInt(tag, defaultValue);
    }

    public long getLong2(String tag, long defaultValue) {
        return getPreferences(tag).getLong(tag, defaultValue);
    }

    public boolean getBoolean(String tag, boolean defaultValue) {
        return getBoolean2(tag, defaultValue);
    }

    public int getInt(String tag, int defaultValue) {
        return getInt2(tag, defaultValue);
    }

    public long getLong(String tag, long defaultValue) {
        return getLong2(tag, defaultValue);
    }

    public String getString(String tag, String defaultValue) {
        return getStringOrDefault(tag, defaultValue);
    }

    /**
     * Returns the empty string instead of null when the key is missing or the read fails.
     */
    public String getString4(String key) {
        return getStringOrDefault(key, "");
    }

    /**
     * The boolean, int, long and float getters let their errors through, but here any exception is
     * logged and the default is returned. For example, a ClassCastException from a key holding a
     * non-string value gives the default.
     */
    public String getStringOrDefault(String tag, String defaultValue) {
        try {
            SharedPreferences sp = getPreferences(tag);
            return sp.getString(tag, defaultValue);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return defaultValue;
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a get that
     * follows sees the new value before the file is written.
     */
    public void putBoolean(String tag, boolean value) {
        Editor editor = obtainEditor(tag);
        editor.putBoolean(tag, value);
        editor.apply();
    }

    /**
     * A null value throws NullPointerException when it is unboxed, and nothing here catches it.
     */
    public void putFloat(String tag, Float value) {
        Editor editor = obtainEditor(tag);
        editor.putFloat(tag, value);
        editor.apply();
    }

    public void putInt(String tag, int value) {
        Editor editor = obtainEditor(tag);
        editor.putInt(tag, value);
        editor.apply();
    }

    public void putLong(String tag, long value) {
        Editor editor = obtainEditor(tag);
        editor.putLong(tag, value);
        editor.apply();
    }

    /**
     * Any exception during the write is swallowed, so the caller gets no signal when the value was
     * not stored.
     */
    public void putString(String tag, String value) {
        try {
            Editor editor = obtainEditor(tag);
            editor.putString(tag, value);
            editor.apply();
        } catch (Exception ignored) {
        }
    }
    /**
     * commit writes on the calling thread and returns the disk result. False is also returned when
     * an exception is swallowed.
     */
    public boolean putStringCommit(String tag, String value) {
        try {
            Editor editor = obtainEditor(tag);
            editor.putString(tag, value);
            return editor.commit();
        } catch (Exception ignored) {
        }
        return false;
    }

    public void putStringSet(String tag, Set<String> value) {
        Editor editor = obtainEditor(tag);
        editor.putStringSet(tag, value);
        editor.apply();
    }
}
