/*
 * Each accessor opens the account's file through sp(userId) on every call and reads or writes one
 * key; getters return 0, false or an empty string for a key never set. Setters use apply, so a
 * change is visible in memory at once and reaches disk later. checkMigrationData and
 * clearUserSpInfo use commit and finish their disk write before returning. No getter sees values
 * still in the legacy file until checkMigrationData has moved them.
 */
package com.zenlenix.database.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrotor.ApplicationLoader;

import java.util.Map;

/**
 * Small per-account values kept in SharedPreferences: one file "sp_util_<userId>" per account.
 * Older versions kept them in the shared file "sp_util" as "<key>_<userId>"; checkMigrationData
 * moves an account's values from there into its own file.
 */
public class SpUtil {
    /**
     * Shared file used by older versions; only checkMigrationData reads it.
     */
    private static final String LEGACY_FILE = "sp_util";
    /**
     * The user id is appended, so user 42 gets the file sp_util_42.
     */
    private static final String FILE_PREFIX = "sp_util_";

    /**
     * Keys inside an account's file carry no user suffix. A migrated value is found by these
     * getters only if its legacy key was the same name followed by _<userId>, so renaming a
     * constant leaves migrated values under the old name.
     */
    private static final String KEY_RECEIPT_WARNING = "has_receipt_warning";
    private static final String KEY_SCHEDULED_MSG_OFFSET = "scheduled_msg_offset";
    /**
     * Ends in an underscore because the dialog id is appended, giving one key per dialog, e.g.
     * black_pin_update_time_abc.
     */
    private static final String KEY_BLACK_PIN_UPDATE_TIME = "black_pin_update_time_";
    private static final String KEY_CHAT_INDEX_DATAS = "chat_index_datas";
    private static final String KEY_THREAD_ALSO_SEND_TO_CHAT = "thread_also_send_to_chat";
    private static final String KEY_FTS_MIGRATE_POSITION = "fts_migrate_last_position";
    private static final String KEY_SCREEN_LOCK_MIGRATION = "screen_lock_migration_done";
    private static final String KEY_LOCATION_UPLOAD_TIME = "last_location_upload_time";
    private static final String KEY_MENTION_MIG_INFO = "mention_mig_info";
    private static final String KEY_QUICK_REPLY_OFFSET = "quick_reply_offset";
    private static final String KEY_SCAM_WARNED_DIALOGS = "scam_warned_dialogs";

    private static SharedPreferences sp(long userId) {
        return ApplicationLoader.getContext().getSharedPreferences(FILE_PREFIX + userId, Context.MODE_PRIVATE);
    }

    public static void checkMigrationData(long userId) {
        SharedPreferences legacy = ApplicationLoader.getContext().getSharedPreferences(LEGACY_FILE, Context.MODE_PRIVATE);
        // The underscore stops user 2 from claiming user 12's keys: key x_12 ends with 2 but not
        // with _2.
        String suffix = "_" + userId;
        SharedPreferences.Editor from = legacy.edit();
        SharedPreferences.Editor to = sp(userId).edit();
        boolean moved = false;
        for (Map.Entry<String, ?> entry : legacy.getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.endsWith(suffix)) {
                continue;
            }
            // Strips the suffix, so scheduled_msg_offset_42 for user 42 becomes
            // scheduled_msg_offset.
            String newKey = key.substring(0, key.length() - suffix.length());
            Object value = entry.getValue();
            if (value instanceof String) {
                to.putString(newKey, (String) value);
            } else if (value instanceof Long) {
                to.putLong(newKey, (Long) value);
            } else if (value instanceof Boolean) {
                to.putBoolean(newKey, (Boolean) value);
            } else if (value instanceof Integer) {
                to.putInt(newKey, (Integer) value);
            } else {
                // Other value types, such as float or string set, are neither copied nor removed
                // and stay in the legacy file.
                continue;
            }
            // The removal is only queued on the editor; nothing leaves the legacy file until
            // from.commit runs.
            from.remove(key);
            moved = true;
        }
        // Nothing is written when no key matched, so calls after a finished migration only scan
        // the legacy file. The new file is committed first, so if the second commit does not
        // happen the values exist in both files rather than in neither.
        if (moved) {
            to.commit();
            from.commit();
        }
    }

    public static void clearUserSpInfo(long userId) {
        // Clears only the per-account file. This account's keys still in the legacy file stay
        // there, and a later checkMigrationData can move them in.
        sp(userId).edit().clear().commit();
    }

    public static void setHasReceiptWarnning(long userId) {
        // Only ever sets true; the flag returns to false only through clearUserSpInfo.
        sp(userId).edit().putBoolean(KEY_RECEIPT_WARNING, true).apply();
    }

    public static boolean getHasReceiptWarnning(long userId) {
        return sp(userId).getBoolean(KEY_RECEIPT_WARNING, false);
    }

    public static void setScheduledMsgOffset(long userId, long offset) {
        sp(userId).edit().putLong(KEY_SCHEDULED_MSG_OFFSET, offset).apply();
    }

    public static long getScheduledMsgOffset(long userId) {
        return sp(userId).getLong(KEY_SCHEDULED_MSG_OFFSET, 0L);
    }

    public static void setBlackPinLastUpdateTime(long userId, String dialogId, long time) {
        sp(userId).edit().putLong(KEY_BLACK_PIN_UPDATE_TIME + dialogId, time).apply();
    }

    public static long getBlackPinLastUpdateTime(long userId, String dialogId) {
        return sp(userId).getLong(KEY_BLACK_PIN_UPDATE_TIME + dialogId, 0L);
    }

    public static void setChatIndexDatas(long userId, String data) {
        sp(userId).edit().putString(KEY_CHAT_INDEX_DATAS, data).apply();
    }

    public static String getChatIndexDatas(long userId) {
        return sp(userId).getString(KEY_CHAT_INDEX_DATAS, "");
    }

    public static void setThreadAlsoSend2Chat(long userId, boolean alsoSend) {
        sp(userId).edit().putBoolean(KEY_THREAD_ALSO_SEND_TO_CHAT, alsoSend).apply();
    }

    public static boolean getThreadAlsoSend2Chat(long userId) {
        return sp(userId).getBoolean(KEY_THREAD_ALSO_SEND_TO_CHAT, false);
    }

    public static void setFtsMigrateLastPosition(long userId, String position) {
        sp(userId).edit().putString(KEY_FTS_MIGRATE_POSITION, position).apply();
    }

    public static String getFtsMigrateLastPosition(long userId) {
        return sp(userId).getString(KEY_FTS_MIGRATE_POSITION, "");
    }

    public static void setHasFinishScreenLockMigration(long userId) {
        // A one-way flag, like the receipt warning: only clearUserSpInfo resets it.
        sp(userId).edit().putBoolean(KEY_SCREEN_LOCK_MIGRATION, true).apply();
    }

    public static boolean getHasFinishScreenLockMigration(long userId) {
        return sp(userId).getBoolean(KEY_SCREEN_LOCK_MIGRATION, false);
    }

    public static void setLastLocationUploadTime(long userId, long time) {
        sp(userId).edit().putLong(KEY_LOCATION_UPLOAD_TIME, time).apply();
    }

    public static long getLastLocationUploadTime(long userId) {
        return sp(userId).getLong(KEY_LOCATION_UPLOAD_TIME, 0L);
    }

    public static void setMentionMigInfo(long userId, String info) {
        sp(userId).edit().putString(KEY_MENTION_MIG_INFO, info).apply();
    }

    public static String getMentionMigInfo(long userId) {
        return sp(userId).getString(KEY_MENTION_MIG_INFO, "");
    }

    public static void setQuickReplyOffset(long userId, long offset) {
        sp(userId).edit().putLong(KEY_QUICK_REPLY_OFFSET, offset).apply();
    }

    public static long getQuickReplyOffset(long userId) {
        return sp(userId).getLong(KEY_QUICK_REPLY_OFFSET, 0L);
    }

    public static void setScamWarnedDialogs(long userId, String dialogs) {
        sp(userId).edit().putString(KEY_SCAM_WARNED_DIALOGS, dialogs).apply();
    }

    public static String getScamWarnedDialogs(long userId) {
        return sp(userId).getString(KEY_SCAM_WARNED_DIALOGS, "");
    }
}
