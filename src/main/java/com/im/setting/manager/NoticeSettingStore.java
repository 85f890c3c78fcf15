/*
 * Wraps one user's private SharedPreferences file of notification settings, named by a fixed
 * prefix plus the user id. It offers typed reads, a write that picks the setter by value type, key
 * removal and full clearing. The constructor opens the file, so every other method works on the
 * same preferences instance. Reads fall back to fixed zero-like values only when that instance is
 * null, and each write goes through a fresh editor.
 */
package com.im.setting.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlenix.utils.LogUtils;
import com.im.main.MyApplication;

import java.util.Map;

/**
 * Provides general methods for accessing the notice setting SharedPreferences data of one user.
 */
public class NoticeSettingStore {

    /**
     * local user's id
     */
    public final long userId;

    /**
     * 保存文件名：前缀+id
     */
    protected static final String NOTICE_SETTING_FILE_PREFIX = "notice_setting";

    /**
     * Set by initPreferences; calling it again repoints this to another user's file while userId
     * keeps its constructor value.
     */
    private SharedPreferences preferences;

    //系统通知类下面的一些 key
    public static final String NO_DISTURB_ENABLE = "setting_no_disturb_enable";
    public static final String NO_DISTURB_START = "setting_no_disturb_start";
    public static final String NO_DISTURB_END = "setting_no_disturb_end";
    public static final String IN_APP_SOUNDS = "in_app_sounds";
    public static final String IN_APP_VIBRATE = "in_app_vibrate";
    public static final String IN_APP_PREVIEW = "in_app_preview";
    public static final String NEW_CONTACT_NOTIFY = "newcontact_notify";
    public static final String MUTE_NEW_GROUP = "mute_new_group";
    public static final String BADGE_COUNTER_INCLUDE_MUTED = "badgecounter_includemuted";
    public static final String BADGE_COUNTER_INCLUDE_PUBLIC_GROUPS = "badgecounter_includepublicgroups";
    public static final String BADGE_COUNTER_INCLUDE_UNREAD_MESSAGES = "badgecounter_includeunreadmessages";

    /**
     * 锁屏预览
     */
    public static final String HIDDEN_PREVIEW_WHEN_LOCKED = "hidden_preview_when_locked";

    public static final String ALL_ACCOUNT_NOTICE = "NOTICE_ALL_ACCOUNT";
    public static final String LAST_UPDATED = "last_updated";

    /**
     * 构造方法
     */
    public NoticeSettingStore(long userId) {
        // Uses the parameter rather than the field, so running before the final userId is assigned
        // is fine; for userId 42 the file is notice_setting42.
        initPreferences(userId);
        this.userId = userId;
    }

    private SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    /**
     * 初始化 清空
     */
    public void clearAll() {
        // Uses apply, so the clear is queued asynchronously and no success flag comes back, unlike
        // putValue.
        SharedPreferences.Editor editor = this.getEditor();
        if (editor != null) {
            editor.clear();
            editor.apply();
        }
    }

    public boolean contains(String s) {
        if (preferences == null) {
            return false;
        } else {
            return preferences.contains(s);
        }
    }

    public Map<String, ?> getAll() {
        if (preferences == null) {
            return null;
        } else {
            return preferences.getAll();
        }
    }

    public boolean getBoolean(String s, boolean flag) {
        if (preferences == null) {
            // When preferences is null the caller's default is ignored and false is returned; the
            // other getters likewise return 0, 0L, 0.0F or an empty string.
            return false;
        } else {
            return preferences.getBoolean(s, flag);
        }
    }

    public float getFloat(String s, float flag) {
        if (preferences == null) {
            return 0.0F;
        } else {
            return preferences.getFloat(s, flag);
        }
    }

    public int getInt(String s, int i) {
        if (preferences == null) {
            return 0;
        } else {
            return preferences.getInt(s, i);
        }
    }

    public long getLong(String s, long l) {
        if (preferences == null) {
            return 0L;
        } else {
            return preferences.getLong(s, l);
        }
    }

    public String getString(String s, String s1) {
        if (preferences == null) {
            return "";
        } else {
            return preferences.getString(s, s1);
        }
    }

    /**
     * 初始化SP
     */
    public void initPreferences(long userId) {
        LogUtils.debug("initUserNotifySP", "create SharedPreferences file, userId:" + userId);
        preferences = MyApplication.getInstance4().getSharedPreferences(
            NoticeSettingStore.NOTICE_SETTING_FILE_PREFIX + userId, Context.MODE_PRIVATE
        );
    }

    /**
     * 放置
     */
    public boolean putValue(String key, Object value) {
        SharedPreferences.Editor editor = this.getEditor();
        if (editor == null) {
            return false;
        }

        // Only the five boxed types SharedPreferences supports are stored natively. Anything else,
        // such as a Double 1.5, is saved through toString as "1.5" and must be read back with
        // getString. The value must be non-null, since the fallback calls toString on it.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes synchronously and reports whether the write succeeded, so the caller waits
        // for the disk write.
        return editor.commit();
    }

    /**
     * 移除
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = this.getEditor();
        if (editor != null) {
            editor.remove(key);
            // Like clearAll, apply queues the removal without waiting or reporting failure.
            editor.apply();
        }
    }

}
