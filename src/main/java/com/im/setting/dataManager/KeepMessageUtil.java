/*
 * Stores, per user, how long encrypted and unencrypted chat messages are kept, and turns that
 * choice into a label or a cutoff time. Both options are ints in one SharedPreferences file named
 * from the user id. When nothing is stored, the encrypted option reads as KEEP_FOREVER and the
 * unencrypted one as KEEP_ONE_WEEK. The remaining-millis getters subtract the option's span from
 * the server time of that user's TcpClient, and the text getters index KEEP_TIME_STRING_IDS by the
 * same option. showKeepTimeDialog lists the five choices and, through applyKeepTimeChoice, saves a
 * changed choice and then runs the caller's callback.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.dialog.BottomItemDialog;
import com.im.common.network.tcp.TcpClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class KeepMessageUtil {

    /**
     * Suffix of the per-user preference file name; user 42 gets the file "42_keep_time".
     */
    private static final String PREF_KEEP_TIME_SUFFIX = "keep_time";
    /**
     * Preference key for the encrypted-chat option; KEY_UN_ENCRYPT below holds the unencrypted one
     * in the same file.
     */
    private static final String KEY_ENCRYPT = "encrypt";

    private static final String KEY_UN_ENCRYPT = "un_encrypt";

    /**
     * Source-only lint annotation that limits int parameters to the five KEEP_* values, which also
     * serve as indices into KEEP_TIME_STRING_IDS.
     */
    @IntDef({KEEP_FOREVER, KEEP_ONE_WEEK, KEEP_ONE_MONTH, KEEP_SIX_MONTHS, KEEP_ONE_YEAR})
    @Retention(RetentionPolicy.SOURCE)
    @interface KeepTime {
    }
    public static final int KEEP_FOREVER = 0;
    public static final int KEEP_ONE_WEEK = 1;
    public static final int KEEP_ONE_MONTH = 2;
    public static final int KEEP_SIX_MONTHS = 3;
    public static final int KEEP_ONE_YEAR = 4;

    /**
     * computeRemainingMillis returns this for KEEP_FOREVER or any unlisted option, instead of a
     * time derived from the server clock.
     */
    public static final long FOREVER_KEEP_VALUE = 1;

    /**
     * Label resources in KEEP_* order, so KEEP_SIX_MONTHS (3) maps to the plurals entry that
     * getKeepTimeText formats with a count of 6.
     */
    public static final int[] KEEP_TIME_STRING_IDS = {
            R.string.setting_keep_media_forever,
            R.string.setting_keep_media_one_week,
            R.string.setting_keep_media_one_month,
            R.plurals.setting_months,
            R.string.setting_data_chat_one_year
    };

    /**
     * 获取加密聊天保存时间对应的毫秒时间戳
     */
    public static long getEncryptRemainingMillis(long myUid) {
        int keepMessageType = getEncryptKeepOption(myUid);
        return computeRemainingMillis(myUid, keepMessageType);
    }

    /**
     * 获取加密聊天保存天数
     */
    public static String getEncryptKeepText(long myUid) {
        int keepMessageType = getEncryptKeepOption(myUid);
        return getKeepTimeText(keepMessageType);
    }

    /**
     * 加密保存时间选项
     * @return KEEP_TIME_STRING_IDS 不同的选项
     */
    public static int getEncryptKeepOption(long myUid) {
        SharedPreferences sharedPreferences = getKeepTimePrefs(myUid);
        return sharedPreferences.getInt(KEY_ENCRYPT, KEEP_FOREVER);
    }

    private static SharedPreferences getKeepTimePrefs(long myUid) {
        return ApplicationUtil.getContext().getSharedPreferences(myUid + "_" + PREF_KEEP_TIME_SUFFIX,
                Context.MODE_PRIVATE);
    }

    /**
     * The cutoff is server time minus the option's span. One week is 7 * 24 * 3600 * 1000 =
     * 604,800,000 ms, six months counts as 6 * 30 = 180 days, and a year as 365 days. The 1000L
     * factor makes each product a long: 365 days is 31,536,000,000 ms, which would not fit in an
     * int.
     */
    private static long computeRemainingMillis(long myUid, int keepMessageType) {
        if (keepMessageType == KEEP_ONE_WEEK) {
            return TcpClient.getInstance(myUid).getServerTime() - 7 * 24 * 3600 * 1000L;
        } else if (keepMessageType == KEEP_ONE_MONTH) {
            return TcpClient.getInstance(myUid).getServerTime() - 30 * 24 * 3600 * 1000L;
        } else if (keepMessageType == KEEP_SIX_MONTHS) {
            return TcpClient.getInstance(myUid).getServerTime() - 30 * 24 * 3600 * 1000L * 6;
        } else if (keepMessageType == KEEP_ONE_YEAR) {
            return TcpClient.getInstance(myUid).getServerTime() - 365 * 24 * 3600 * 1000L;
        } else {
            return FOREVER_KEEP_VALUE;
        }
    }

    /**
     * Maps an option to display text by indexing KEEP_TIME_STRING_IDS. The six-month entry goes
     * through getQuantityString with 6 as both quantity and format argument; every other entry is
     * read as a plain string.
     */
    public static String getKeepTimeText(@KeepTime int keepMessageType) {
        int length = KEEP_TIME_STRING_IDS.length;
        int keepMessageTypeTrans = length < keepMessageType - 1 ? 0 : keepMessageType;
        String keepText;
        if (keepMessageTypeTrans == KEEP_SIX_MONTHS) {
            keepText = ApplicationUtil.getResources2().getQuantityString(KEEP_TIME_STRING_IDS[keepMessageTypeTrans],6, 6);
        } else {
            keepText = ApplicationUtil.getResString(KEEP_TIME_STRING_IDS[keepMessageTypeTrans]);
        }
        return keepText;
    }

    /**
     * 获取不加密聊天保存时间对应的毫秒时间戳
     */
    public static long getUnEncryptRemainingMillis(long myUid) {
        int keepMessageType = getUnEncryptKeepOption(myUid);
        return computeRemainingMillis(myUid, keepMessageType);
    }

    /**
     * 获取不加密聊天保存天数
     */
    public static String getUnEncryptKeepText(long myUid) {
        int keepMessageType = getUnEncryptKeepOption(myUid);
        return getKeepTimeText(keepMessageType);
    }

    /**
     * 不加密保存时间选项
     */
    public static int getUnEncryptKeepOption(long myUid) {
        // Opens the same per-user file that getKeepTimePrefs returns.
        SharedPreferences sharedPreferences = ApplicationUtil.getContext().
                getSharedPreferences(myUid + "_" + PREF_KEEP_TIME_SUFFIX,
                        Context.MODE_PRIVATE);
        // Unlike the encrypted option, an unset value here reads as KEEP_ONE_WEEK.
        return sharedPreferences.getInt(KEY_UN_ENCRYPT, KEEP_ONE_WEEK);
    }

    public static boolean isEncryptForever(long myUid) {
        return getEncryptKeepOption(myUid) == KEEP_FOREVER;
    }

    public static boolean isUnEncryptForever(long myUid) {
        return getUnEncryptKeepOption(myUid) == KEEP_FOREVER;
    }

    /**
     * Handles a dialog pick. When the stored option already equals the pick, it returns before
     * writing or calling back, so the callback runs only on a real change. keepMessageType is a
     * boxed Integer that is unboxed for the == comparisons.
     */
    private static void applyKeepTimeChoice(boolean encryptChat, long myUid,
                                            @Nullable CallbackUtils.VoidCallback callback,
                                            @KeepTime Integer keepMessageType) {
        if (encryptChat) {
            if (getEncryptKeepOption(myUid) == keepMessageType) {
                return;
            }
            setEncryptKeepOption(myUid, keepMessageType);
        } else {
            if (getUnEncryptKeepOption(myUid) == keepMessageType) {
                return;
            }
            setUnEncryptKeepOption(myUid, keepMessageType);
        }
        if (callback != null) {
            callback.run2();
        }
    }

    /**
     * 清空用户之前的保存时间配置
     */
    public static void clearKeepTimePrefs(long myUid) {
        // Removes both stored options, so for this user the getters fall back to their defaults.
        getKeepTimePrefs(myUid).edit().clear().apply();
    }

    /**
     * 更新加密保存时间
     */
    public static void setEncryptKeepOption(long myUid, @KeepTime int keepMessageType) {
        SharedPreferences sharedPreferences = getKeepTimePrefs(myUid);
        // apply() persists in the background, but the new value is visible to the getters at once
        // through the same SharedPreferences instance.
        sharedPreferences.edit().putInt(KEY_ENCRYPT, keepMessageType).apply();
    }

    /**
     * 更新不加密保存时间
     */
    public static void setUnEncryptKeepOption(long myUid, @KeepTime int keepMessageType) {
        SharedPreferences sharedPreferences = getKeepTimePrefs(myUid);
        sharedPreferences.edit().putInt(KEY_UN_ENCRYPT, keepMessageType).apply();
    }

    public static void showKeepTimeDialog(Context context, boolean encryptChat,
                                          long myUid,
                                          CallbackUtils.VoidCallback callback) {
        // Each item is added with its KEEP_* constant as the first argument and this shared
        // lambda, which forwards the Integer it receives to applyKeepTimeChoice.
        CallbackUtils.Callback2<Integer> choiceCallback = keepMessageType ->
                applyKeepTimeChoice(encryptChat, myUid, callback, keepMessageType);
        // Forever is listed last even though its constant is 0.
        new BottomItemDialog.Builder(context).addItem(KEEP_ONE_WEEK, getKeepTimeText(KEEP_ONE_WEEK), choiceCallback).
                addItem(KEEP_ONE_MONTH, getKeepTimeText(KEEP_ONE_MONTH), choiceCallback).
                addItem(KEEP_SIX_MONTHS, getKeepTimeText(KEEP_SIX_MONTHS), choiceCallback).
                addItem(KEEP_ONE_YEAR, getKeepTimeText(KEEP_ONE_YEAR), choiceCallback).
                addItem(KEEP_FOREVER, getKeepTimeText(KEEP_FOREVER), choiceCallback).
                show7();
    }

}
