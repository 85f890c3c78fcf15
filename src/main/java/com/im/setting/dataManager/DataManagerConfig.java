/*
 * Stores media-retention settings and message-sync flags in a private SharedPreferences file per
 * account, named from PREFS_NAME and the account id; a non-positive id resolves to the current
 * account. Setters write through small helpers that apply each change asynchronously, and getters
 * return fixed defaults for absent keys. The retention index is turned into seconds and a display
 * string here. Per-chat limits are stored as JSON maps that getMediaLimitTimesMap parses back.
 * clearConfig also drops the account's cached traffic record, because TrafficStatsManager keeps
 * its counters in the same file.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager2;

import java.util.HashMap;

/**
 * 借助shareprefrence 来保存应用上通用配置，唯一索引跟当前账号相关。只有缓存相关
 */
public class DataManagerConfig {

    private static volatile DataManagerConfig instance;
    public static final String PREFS_NAME = "data_manager_config";

    /**
     * Holds a retention index from 0 to 3, read back through getMediaLimitSeconds and
     * getKeepMediaTextRes.
     */
    private final String mediaLimitTimeKey = "media_limit_time"; // int 限制时长,用户保持的时间跨度，所有用户级别的
    private final String mediaStartLimitStartKey = "media_start_limit_start"; // long set后的有限缓存起始时间
    private final String privateChatMediaLimitTimeKey = "private_chat_media_limit_time";// 私聊时长限制
    private final String groupChatMediaLimitTimeKey = "group_chat_media_limit_time";//群聊时长
    /**
     * This key and the group key below hold JSON for a HashMap of String to Integer, parsed by
     * getMediaLimitTimesMap.
     */
    private final String privateChatMediaLimitTimesKey = "private_chat_media_limit_times"; // string 存储HashMap
    private final String groupChatMediaLimitTimesKey = "group_chat_media_limit_times";
    private final String syncMsgStatusKey = "sync_msg_status";
    private final String syncMsgStartClickedKey = "sync_msg_start_clicked";
    private final String syncMsgPauseClickedKey = "sync_msg_pause_clicked";

    private DataManagerConfig() {
    }

    /**
     * 获取唯一索引,如果传入为0，默认返回使用当前账号Id
     */
    private long resolveAccount(long accountId) {
        // Negative ids fall back to the current account as well as 0.
        if (accountId <= 0) {
            accountId = UserAccountManager2.getInstance().getUserId4();
        }
        return accountId;
    }

    /**
     * Falls back to the application instance when CurrentUser has no context.
     */
    private static Context getAppContext() {
        Context context = CurrentUser.getAppContext();
        return context == null ? BaseApplication.getInstance() : context;
    }

    public static DataManagerConfig getInstance() {
        if (instance == null) {
            synchronized (DataManagerConfig.class) {
                if (instance == null) {
                    instance = new DataManagerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Each helper opens its own editor and applies it, so consecutive calls are separate
     * asynchronous writes.
     */
    private void putIntValue(long accountId, String key, int value) {
        getPreferences(accountId).edit().putInt(key, value).apply();
    }

    private void putLongValue(long accountId, String key, long value) {
        getPreferences(accountId).edit().putLong(key, value).apply();
    }

    private void putStringValue(long accountId, String key, String value) {
        getPreferences(accountId).edit().putString(key, value).apply();
    }

    private void putBooleanValue(long accountId, String key, boolean value) {
        getPreferences(accountId).edit().putBoolean(key, value).apply();
    }

    /**
     * Stamping the start time first means every change of the limit restarts the retention window
     * from now.
     */
    public void setMediaLimitTime(long accountId, int mediaLimitTime) {
        setMediaStartLimitStart(accountId, System.currentTimeMillis());
        putIntValue(accountId, mediaLimitTimeKey, mediaLimitTime);
    }

    public void setMediaStartLimitStart(long accountId, long start) {
        putLongValue(accountId, mediaStartLimitStartKey, start);
    }

    public void setSyncMsgStatus(long accountId, boolean value) {
        if (this.getPreferences(accountId) != null) {
            putBooleanValue(accountId, syncMsgStatusKey, value);
        }
    }

    public void setSyncMsgStartClicked(long accountId, boolean value) {
        if (this.getPreferences(accountId) != null) {
            putBooleanValue(accountId, syncMsgStartClickedKey, value);
        }

    }

    public void setSyncMsgPauseClicked(long accountId, boolean value) {
        if (this.getPreferences(accountId) != null) {
            putBooleanValue(accountId, syncMsgPauseClickedKey, value);
        }
    }

    public void setPrivateChatMediaLimitTimes(long accountId, String mediaLimit) {
        putStringValue(accountId, privateChatMediaLimitTimesKey, mediaLimit);
    }

    public void setPrivateChatMediaLimitTime(long accountId, int mediaLimit) {
        putIntValue(accountId, privateChatMediaLimitTimeKey, mediaLimit);
    }

    public void setGroupChatMediaLimitTimes(long accountId, String json) {
        putStringValue(accountId, groupChatMediaLimitTimesKey, json);
    }

    public void setGroupChatMediaLimitTime(long accountId, int mediaLimit) {
        putIntValue(accountId, groupChatMediaLimitTimeKey, mediaLimit);
    }

    /**
     * An unset value reads as 3, which getMediaLimitSeconds treats as no limit.
     */
    public int getMediaLimitTime(long accountId) {
        SharedPreferences pref = getPreferences(accountId);
        if (pref != null) {
            return pref.getInt(mediaLimitTimeKey, 3);
        }
        return 0;
    }

    /**
     * Translates the stored index into seconds: index 1 gives 7 * 24 * 3600 = 604,800. Index 3,
     * and any value outside 0 to 2, yields 0, meaning no time limit.
     */
    public long getMediaLimitSeconds(long accountId) {
        int index = getMediaLimitTime(accountId);
        switch (index) {
            case 0:
                return 3 * 24 * 3600L; // 3 days
            case 1:
                return 7 * 24 * 3600L; // week
            case 2:
                return 30 * 24 * 3600L; // month
            case 3://forever system not manually clear
                return 0;
        }
        return 0L;
    }

    /**
     * Every index other than 0, 1 or 2 shows the forever text, which matches the unset default of
     * 3.
     */
    public int getKeepMediaTextRes(long accountId) {
        int index = getInstance().getMediaLimitTime(accountId);
        return switch (index) {
            case 0 -> R.string.setting_keep_media_three_days;
            case 1 -> R.string.setting_keep_media_one_week;
            case 2 -> R.string.setting_keep_media_one_month;
            default -> R.string.setting_keep_media_forever;
        };
    }

    public boolean isSyncMsgStatus(long accountId) {
        SharedPreferences pref = getPreferences(accountId);
        if (pref != null) {
            return pref.getBoolean(syncMsgStatusKey, false);
        }
        return false;
    }

    public boolean isSyncMsgPauseClicked(long accountId) {
        return this.getPreferences(accountId).getBoolean(syncMsgPauseClickedKey, false);
    }

    public boolean isSyncMsgStartClicked(long accountId) {
        SharedPreferences pref = getPreferences(accountId);
        if (pref != null) {
            return pref.getBoolean(syncMsgStartClickedKey, false);
        }
        return false;
    }

    /**
     * For accountId 0 with a current account of 42, the file opened is data_manager_config_42.
     */
    public SharedPreferences getPreferences(long accountId) {
        accountId = resolveAccount(accountId);
        String fileName = PREFS_NAME + "_" + accountId;
        return getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Wipes every key in the account's file, including the traffic counters TrafficStatsManager
     * writes there. It then drops the in-memory traffic record held under the same id, so the next
     * load for that id reads from the cleared file.
     */
    public void clearConfig(long accountId) {
        SharedPreferences.Editor editor = getPreferences(accountId).edit();
        editor.clear();
        editor.apply();
        TrafficStatsManager.getInstance().removeRecord(accountId);
    }

    public String getPrivateChatMediaLimitTimes(long accountId) {
        SharedPreferences pref = getPreferences(accountId);
        if (pref != null) {
            return pref.getString(privateChatMediaLimitTimesKey, "");
        }
        return "";
    }

    public int getPrivateChatMediaLimitTime(long accountId) {
        SharedPreferences pref = getPreferences(accountId);
        if (pref != null) {
            return pref.getInt(privateChatMediaLimitTimeKey, 0);
        }
        return 0;
    }

    public String getGroupChatMediaLimitTimes(long accountId) {
        SharedPreferences pref = getPreferences(accountId);
        if (pref != null) {
            return pref.getString(groupChatMediaLimitTimesKey, "");
        }
        return "";
    }

    /**
     * 获取限制时长
     */
    public int getGroupChatMediaLimitTime(long accountId) {
        SharedPreferences pref = getPreferences(accountId);
        if (pref != null) {
            return pref.getInt(groupChatMediaLimitTimeKey, 0);
        }
        return 0;
    }


    /**
     * Clears the status and the start-clicked flag; the pause-clicked flag is left unchanged.
     */
    public void resetSyncState(long accountId) {
        this.setSyncMsgStatus(accountId, false);
        this.setSyncMsgStartClicked(accountId, false);
    }

    /**
     * Returns null when nothing is stored for the chosen kind of chat or when the JSON cannot be
     * parsed.
     */
    @Nullable
    public HashMap<String, Integer> getMediaLimitTimesMap(long userId, boolean isGroup) {
        String contactsTtlStr = "";
        if (isGroup) {
            contactsTtlStr = getGroupChatMediaLimitTimes(userId); // 群聊
        } else {
            contactsTtlStr = getPrivateChatMediaLimitTimes(userId); // 私聊
        }
        if (TextUtils.isEmpty(contactsTtlStr)) {
            return null;
        }
        try {
            return (HashMap<String, Integer>) (GsonUtils.fromJsonType(contactsTtlStr, new TypeToken<HashMap<String, Integer>>() {}.getType()));
        } catch (Exception e) {
            return null;
        }
    }
}
