/*
 * Reads and writes per-user and app-wide key-value data in Android SharedPreferences through one
 * lazily created singleton. It uses three kinds of file. The account file holds the current user
 * id and one Long login time per user id. Per user there is a user file named "<package>_<id>" and
 * a config file named "app_user_config_<id>", each cached by id. The package-named file holds
 * app-wide flags and is also where legacy login data is migrated from. The "Current" accessors
 * look up the id from UserAccountManager2 and delegate to the id-taking methods. Writes done with
 * commit retry recursively and share one retryCount field.
 */
package com.im.user.uinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.LogUtil;
import com.im.chat.chatwindow.helper.input.hashtag.RecentHashTags;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.recent.ConversationHelper;
import com.im.common.string.StringUtil;
import com.im.contact.ContactManagerRegistry;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.dataManager.SettingsManager;
import com.im.setting.laboratory.UserFeatures;
import com.im.setting.manager.UserSettingManager;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserSpManager {

    private static final String TAG = "APP_USER_DEBUG_TAG_" + UserSpManager.class.getSimpleName();

    /**
     * Prefix of the per-user config file name; for user id 42 the file is app_user_config_42.
     */
    private static final String USER_CONFIG_PREFIX = "app_user_config";

    /**
     * The account file stores the current-user id under KEY_CURRENT_USER and, for each user, a
     * Long login time keyed by the bare user id; getAllUsers depends on that layout.
     */
    private static final String ACCOUNT_PREFS_NAME = "user_account";
    private static final String KEY_CURRENT_USER = "key_share_current_user";
    /**
     * One counter shared by every commit-retrying method rather than one per call; each such
     * method resets it to 0 once its write succeeds or the limit is reached.
     */
    private int retryCount;
    private SharedPreferences accountPrefs;
    private SharedPreferences packagePrefs;
    /**
     * Cached handles for the config files and the user files, keyed by user id; the code shown
     * only adds entries and never removes them.
     */
    private final Map<String, SharedPreferences> prefsCache = new HashMap<>();
    private final Map<String, SharedPreferences> userPrefsCache = new HashMap<>();
    /**
     * Number of extra commit attempts, so a failing write is tried at most 11 times before its
     * result is accepted.
     */
    private static final int MAX_RETRY_COUNT = 10;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final UserSpManager INSTANCE = new UserSpManager();
    }

    private UserSpManager() {}

    /**
     * Opens the config file for a user id on first use and caches the handle, so later calls skip
     * the Context lookup.
     */
    private SharedPreferences getConfigPrefs(String userId) {
        SharedPreferences prefs = prefsCache.get(userId);
        if (prefs == null) {
            prefs = getContext().getSharedPreferences(getConfigPrefsName(userId), Context.MODE_PRIVATE);
            prefsCache.put(userId, prefs);
        }
        return prefs;
    }

    /**
     * Opened lazily and kept for the singleton's lifetime; the file name is fixed, so it is shared
     * by all users.
     */
    private SharedPreferences getAccountPrefs() {
        if (accountPrefs == null) {
            accountPrefs = getContext().getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return accountPrefs;
    }

    /**
     * File named after the package itself, with no user suffix; it holds app-wide flags such as
     * account switching and voice changer types.
     */
    private SharedPreferences getPackagePrefs() {
        if (packagePrefs == null) {
            packagePrefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        }
        return packagePrefs;
    }

    private Context getContext() {
        return ApplicationLoader.getContext();
    }

    public static UserSpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Non-forced entry point: it does nothing once the current user's migration flag is set.
     */
    public void migrateDataIfNeeded() {
        migrateData(false);
    }

    /**
     * Moves legacy data into the per-user layout when a user is logged in. The steps run in a
     * fixed order inside one try block. If any step throws, the rest are skipped and the
     * completion flag stays unset, so the next call repeats every step from the start. isForce
     * ignores the flag and reruns everything.
     */
    public void migrateData(boolean isForce) {
        if (CurrentUser.getUserId() <= 0) {
            //尚未登录，暂不进行数据迁移
            return;
        }
        // The flag lives in the current user's config file, so it is kept separately for each
        // user.
        if (!isForce && getCurrentConfigBoolean("SHARE_KEY_SHARE_DATA_MIGRATION", false)) {
            return;
        }
        LogUtil.info(TAG, "start checkDataMigration");
        try {
            //用户数据迁移
            migrateAccountData();

            MsgManager.migrateUserData(CurrentUser.getUserId());

            ConversationHelper.clearPreferences(CurrentUser.getUserId());

            UserFeatures.current().deletePrefs();

            SpUtil.checkMigrationData(CurrentUser.getUserId());

            ContactManagerRegistry.clearContactOffsets(CurrentUser.getUserId());

            UserSettingManager.migrateLegacySettings(CurrentUser.getUserId());

            //emoji
            migrateEmojiHistory();

            SettingsManager.getInstance().migrateData(CurrentUser.getUserId());

            RecentHashTags.migrateFromDb(CurrentUser.getUserId());

            // Set only after every step above has returned normally.
            setCurrentConfigBoolean("SHARE_KEY_SHARE_DATA_MIGRATION", true);

        } catch (Exception e) {
            // The exception is only logged, so callers can't tell whether migration ran.
            LogUtil.logException(e);
        }
    }

    /**
     * 用户数据迁移
     */
    private void migrateAccountData() {
        // Rebuilds a UserInfo from the legacy login fields in the package-named file. The id,
        // account and phone are passed through decodeShareValue; the other fields are read as
        // stored. Nothing happens if the decoded id is empty. The legacy file is cleared and
        // deleted only when saveUserInfo reports success, so after a failure it stays for the next
        // attempt.
        LogUtil.info(TAG, "start checkDataMigration");
        SharedPreferences oldSharedPrefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        //老的sp中获取老的userId
        String oldLoginUserId = oldSharedPrefs.getString("login_user_id", "");
        oldLoginUserId = UserInfoManager2.getInstance().decodeShareValue(oldLoginUserId);
        if (!TextUtils.isEmpty(oldLoginUserId)) {
            LogUtil.info(TAG, "start user data migration");
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(oldLoginUserId);
            userInfo.setUserAccount(UserInfoManager2.getInstance().decodeShareValue(oldSharedPrefs.getString("login_user_account", "")));
            userInfo.setPhone(UserInfoManager2.getInstance().decodeShareValue(oldSharedPrefs.getString("login_user_phone", "")));
            // Legacy numeric fields were stored as long and are cast to int here; saveUserInfo
            // writes them back as int under the same key names.
            userInfo.setDevice(((int) oldSharedPrefs.getLong("login_user_deviceid", 0)));
            userInfo.setSv((int) oldSharedPrefs.getLong("login_user_sver", 0));
            userInfo.setIv((int) oldSharedPrefs.getLong("login_user_iver", 0));
            userInfo.setAppId(oldSharedPrefs.getString("login_user_app_id", ""));
            userInfo.setNick(oldSharedPrefs.getString("login_user_nick", ""));
            userInfo.setCountryCode(oldSharedPrefs.getString("login_Country_code", ""));
            userInfo.setRegister(oldSharedPrefs.getBoolean("KEY_SHARE_REGISTER", false));
            boolean result = migrateUserInfo(userInfo);
            if (result) {
                //数据迁移成功清除掉老的sp文件中数据
                oldSharedPrefs.edit().clear().apply();
                String fileName = getContext().getPackageName();
                deleteSharedFile(fileName);
            }
        }
    }

    /**
     * Moves only the KEY_SHARE_HISTORY string from the standalone emoji file into the current
     * user's config file. It returns early, leaving the old file in place, when that file is empty
     * or the value is empty. Otherwise the whole old file is cleared and deleted, so any other
     * keys in it are dropped.
     */
    private void migrateEmojiHistory() {
        // emoji
        SharedPreferences preferences = getContext().getSharedPreferences("input_emoji_history", Context.MODE_PRIVATE);
        if (preferences == null) return;
        Map<String, ?> maps = preferences.getAll();
        if (maps == null || maps.isEmpty()) {
            return;
        }
        final String key = "KEY_SHARE_HISTORY";
        String txt = preferences.getString(key, "");
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        setCurrentConfigString(key, txt);
        // 删除旧文件
        preferences.edit().clear().apply();
        deleteSharedFile("input_emoji_history");
    }

    /**
     * Saves the user's fields. Only when that commit succeeds does it make this user current, with
     * the server time as the login time, and upsert the user into the database.
     */
    private boolean migrateUserInfo(UserInfo userInfo) {
        boolean result = saveUserInfo(userInfo);
        LogUtil.info(TAG, "doDataMigration success = " + result);
        if (result) {
            //设置新的current userId
            saveCurrentUser(userInfo.getUserIdStr(), DateUtils2.getServerNowMillis());
            UserInfoManager2.getInstance().insertOrUpdateDb(userInfo);
        }
        return result;

    }

    /**
     * Keys the account file by the user id itself, with the login time in milliseconds as a Long,
     * so getAllUsers can list known accounts.
     */
    public void setUserLoginTime(String userId, long value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getAccountPrefs().edit().putLong(userId, value).apply();
    }

    public void setCurrentUser(String value) {
        saveCurrentUser(value, DateUtils2.getServerNowMillis());
    }

    /**
     * Uses a synchronous commit and retries until it succeeds or the limit is reached. The login
     * time is written once, after that loop ends, and only when login > 0; switchAccount passes 0
     * and so leaves the stored time unchanged. For example, if three commits fail and the fourth
     * succeeds, there are four commits, retryCount climbs to 3 and is then reset to 0, and one
     * login time is written.
     */
    public void saveCurrentUser(String value, long login) {
        boolean result = getAccountPrefs().edit().putString(KEY_CURRENT_USER, value).commit();
        LogUtil.info(TAG, "putCurrentAccount userId = " + value + " time = " + login);
        if (!result && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            saveCurrentUser(value, login);
        } else {
            retryCount = 0;
            if (login > 0) {
                setUserLoginTime(value, login);
            }
        }
    }

    /**
     * Returns an empty string when no current user has been stored.
     */
    public String getCurrentUserId() {
        return getAccountPrefs().getString(KEY_CURRENT_USER, "");
    }

    /**
     * Lists every user with a stored login time, returning null rather than an empty list when the
     * account file has no entries. The current-user key is skipped, and entries whose value is not
     * a Long are ignored. For example, entries {KEY_CURRENT_USER:"42", "42":1000L, "7":500L} yield
     * two UserInfo objects: id 42 with time 1000 and id 7 with time 500.
     */
    public List<UserInfo> getAllUsers() {
        List<UserInfo> list = null;
        Map<String, ?> all = getAccountPrefs().getAll();
        if (all != null && !all.isEmpty()) {
            list = new ArrayList<>();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                String key = entry.getKey();
                if (TextUtils.equals(key, KEY_CURRENT_USER)) {
                    continue;
                }
                Object value = entry.getValue();
                if (value instanceof Long) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(key);
                    userInfo.setLoginTimestamp((Long) value);
                    list.add(userInfo);
                }
            }
        }
        return list;
    }

    /**
     * Removes only the current-user key; the per-user login times stay, so getAllUsers still lists
     * those accounts.
     */
    public void clearCurrentAccount() {
        boolean result = getAccountPrefs().edit().remove(KEY_CURRENT_USER).commit();
        if (!result && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            clearCurrentAccount();
        } else {
            retryCount = 0;
        }
    }

    /**
     * Passes login 0, so the current-user key changes but no login time is recorded.
     */
    public void switchAccount(String userId) {
        saveCurrentUser(userId, 0);
    }

    /**
     * Each Current accessor resolves the id through UserAccountManager2.getUserIdStr2 on every
     * call, so it follows account switches without caching. The User variants go to the
     * "<package>_<id>" file.
     */
    public void setCurrentUserString(String key, String value) {
        setUserString(UserAccountManager2.getInstance().getUserIdStr2(), key, value);
    }

    public String getCurrentUserString(String key, String defValue) {
        return getUserString(UserAccountManager2.getInstance().getUserIdStr2(), key, defValue);
    }

    /**
     * The Config variants go to the app_user_config_<id> file; the parameter named fileName is
     * used as a key inside that file, not as a file name.
     */
    public String getCurrentConfigString(String fileName, String defValue) {
        return getConfigString(UserAccountManager2.getInstance().getUserIdStr2(), fileName, defValue);
    }

    public void setCurrentConfigString(String fileName, String value) {
        setConfigString(UserAccountManager2.getInstance().getUserIdStr2(), fileName, value);
    }

    public void setCurrentUserBoolean(String key, boolean value) {
        setUserBoolean(UserAccountManager2.getInstance().getUserIdStr2(), key, value);
    }

    public boolean getCurrentUserBoolean(String key, boolean defValue) {
        return getUserBoolean(UserAccountManager2.getInstance().getUserIdStr2(), key, defValue);
    }

    public void setCurrentConfigBoolean(String fileName, boolean value) {
        setConfigBoolean(UserAccountManager2.getInstance().getUserIdStr2(), fileName, value);
    }

    public boolean getCurrentConfigBoolean(String fileName, boolean defValue) {
        return getConfigBoolean(UserAccountManager2.getInstance().getUserIdStr2(), fileName, defValue);
    }

    public void setCurrentConfigLong(String fileName, long value) {
        setConfigLong(UserAccountManager2.getInstance().getUserIdStr2(), fileName, value);
    }

    public long getCurrentConfigLong(String fileName, long defValue) {
        return getConfigLong(UserAccountManager2.getInstance().getUserIdStr2(), fileName, defValue);
    }

    public void setCurrentConfigInt(String fileName, int value) {
        setConfigInt(UserAccountManager2.getInstance().getUserIdStr2(), fileName, value);
    }

    public int getCurrentConfigInt(String fileName, int defValue) {
        return getConfigInt(UserAccountManager2.getInstance().getUserIdStr2(), fileName, defValue);
    }

    public void setCurrentUserLong(String key, long value) {
        setUserLong(UserAccountManager2.getInstance().getUserIdStr2(), key, value);
    }

    public long getCurrentUserLong(String key, long defValue) {
        return getUserLong(UserAccountManager2.getInstance().getUserIdStr2(), key, defValue);
    }

    public void setCurrentUserInt(String key, int value) {
        setUserInt(UserAccountManager2.getInstance().getUserIdStr2(), key, value);
    }

    public int getCurrentUserInt(String key, int defValue) {
        return getUserInt(UserAccountManager2.getInstance().getUserIdStr2(), key, defValue);
    }

    public void setCurrentUserFloat(String key, float value) {
        setUserFloat(UserAccountManager2.getInstance().getUserIdStr2(), key, value);
    }

    public float getCurrentUserFloat(String key, float defValue) {
        return getUserFloat(UserAccountManager2.getInstance().getUserIdStr2(), key, defValue);
    }

    public void setCurrentConfigFloat(String fileName, float value) {
        setConfigFloat(UserAccountManager2.getInstance().getUserIdStr2(), fileName, value);
    }

    public float getCurrentConfigFloat(String fileName, float defValue) {
        return getConfigFloat(UserAccountManager2.getInstance().getUserIdStr2(), fileName, defValue);
    }


    /**
     * Same lazy, id-keyed caching as getConfigPrefs, but for the user file.
     */
    private SharedPreferences getUserPrefs(String userId) {
        SharedPreferences sp = userPrefsCache.get(userId);
        if (sp == null) {
            sp = getContext().getSharedPreferences(getUserPrefsName(userId), Context.MODE_PRIVATE);
            userPrefsCache.put(userId, sp);
        }
        return sp;
    }

    /**
     * Returns an empty name for an invalid id; deleteSharedFile treats an empty name as nothing to
     * delete.
     */
    public String getConfigPrefsName(String userId) {
        if (StringUtil.isInvalid(userId)) {
            return "";
        }
        return USER_CONFIG_PREFIX + "_" + userId;
    }

    /**
     * Appends the id to the package name, for example "<package>_42", which keeps it apart from
     * the unsuffixed package-named file.
     */
    public String getUserPrefsName(String userId) {
        if (StringUtil.isInvalid(userId)) {
            return "";
        }
        return getContext().getPackageName() + "_" + userId;
    }

    /**
     * Writes only the fields that are set: non-empty strings and positive numbers. Stored values
     * for unset fields are kept rather than cleared. Register and suspended are written only when
     * true, so a stored true is never reset here. The commit is synchronous, so migrateAccountData
     * knows the result before it deletes the legacy file. On failure the method calls itself,
     * which builds a new editor. It returns false for a null user or an id <= 0.
     */
    public boolean saveUserInfo(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() > 0) {
            LogUtil.info(TAG, "start saveUserInfo userId = " + userInfo.getUserIdStr());
            //获取SharedPreferences对象
            SharedPreferences shared = getUserPrefs(userInfo.getUserIdStr());
            //获取Editor对象
            final SharedPreferences.Editor editor = shared.edit();
            if (userInfo.getUserId() > 0) {
                editor.putString("login_user_id", userInfo.getUserIdStr());
            }
            if (!TextUtils.isEmpty(userInfo.getUserAccount())) {
                editor.putString("login_user_account", userInfo.getUserAccount());
            }
            if (!TextUtils.isEmpty(userInfo.getPhone())) {
                editor.putString("login_user_phone", userInfo.getPhone());
            }
            if (!TextUtils.isEmpty(userInfo.getLoginEmail())) {
                editor.putString("KEY_USER_LOGIN_EMAIL", userInfo.getLoginEmail());
            }
            if (userInfo.getDevice() > 0) {
                editor.putInt("login_user_deviceid", userInfo.getDevice());
            }
            if (userInfo.getSv() > 0) {
                editor.putInt("login_user_sver", userInfo.getSv());
            }
            if (userInfo.getIv() > 0) {
                editor.putInt("login_user_iver", userInfo.getIv());
            }
            if (!TextUtils.isEmpty(userInfo.getAppId())) {
                editor.putString("login_user_app_id", userInfo.getAppId());
            }
            if (!TextUtils.isEmpty(userInfo.getNick())) {
                editor.putString("login_user_nick", userInfo.getNick());
            }
            if (!TextUtils.isEmpty(userInfo.getCountryCode())) {
                editor.putString("login_Country_code", userInfo.getCountryCode());
            }
            if (!TextUtils.isEmpty(userInfo.photoFileDecryptKey)) {
                // The photo id is stored only together with a non-empty decrypt key.
                editor.putString("SHARE_KEY_USER_PHOTO_KEY", userInfo.photoFileDecryptKey);
                editor.putString("SHARE_KEY_USER_PHOTO_ID", userInfo.photoFileId);
            }
            if (userInfo.isRegister()) {
                editor.putBoolean("KEY_SHARE_REGISTER", true);
            }
            if (userInfo.isSuspended()) {
                editor.putBoolean("SHARE_USER_SUSPENDED", true);
            }
            boolean result = editor.commit();
            if (!result && retryCount < MAX_RETRY_COUNT) {
                retryCount++;
                // Returns the outcome of the last attempt.
                result = saveUserInfo(userInfo);
            } else {
                LogUtil.info(TAG, "saveUserInfo result = " + result);
                retryCount = 0;
            }
            return result;
        }
        return false;
    }

    /**
     * The id-taking setters do nothing for an invalid id. They use apply, which writes
     * asynchronously and reports no result.
     */
    public void setUserBoolean(String userId, String key, boolean value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getUserPrefs(userId).edit().putBoolean(key, value).apply();
    }

    /**
     * For an invalid id the getters return the type's zero value (false, "", 0) instead of
     * defValue; for example, getUserInt with an invalid id and defValue 5 returns 0.
     */
    public boolean getUserBoolean(String userId, String key, boolean defValue) {
        if (StringUtil.isInvalid(userId)) {
            return false;
        }
        return getUserPrefs(userId).getBoolean(key, defValue);
    }

    /**
     * Config getters follow the same rule: an invalid id yields false, "" or 0 whatever defValue
     * is.
     */
    public boolean getConfigBoolean(String userId, String fileName, boolean defValue) {
        if (StringUtil.isInvalid(userId)) {
            return false;
        }
        return getConfigPrefs(userId).getBoolean(fileName, defValue);
    }

    public void setConfigBoolean(String userId, String fileName, boolean value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getConfigPrefs(userId).edit().putBoolean(fileName, value).apply();
    }

    public void setUserString(String userId, String key, String value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getUserPrefs(userId).edit().putString(key, value).apply();
    }

    public String getUserString(String userId, String key, String defValue) {
        if (StringUtil.isInvalid(userId)) {
            return "";
        }
        return getUserPrefs(userId).getString(key, defValue);
    }

    public String getConfigString(String userId, String fileName, String defValue) {
        if (StringUtil.isInvalid(userId)) {
            return "";
        }
        return getConfigPrefs(userId).getString(fileName, defValue);
    }

    public void setConfigString(String userId, String fileName, String value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getConfigPrefs(userId).edit().putString(fileName, value).apply();
    }

    /**
     * Reads and writes an int in the user's config file; like the other typed accessors, it
     * depends on the stored type matching the one requested.
     */
    public int getConfigInt(String userId, String fileName, int defValue) {
        if (StringUtil.isInvalid(userId)) {
            return 0;
        }
        return getConfigPrefs(userId).getInt(fileName, defValue);
    }

    public void setConfigInt(String userId, String fileName, int value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getConfigPrefs(userId).edit().putInt(fileName, value).apply();
    }


    public float getConfigFloat(String userId, String fileName, float defValue) {
        if (StringUtil.isInvalid(userId)) {
            return 0;
        }
        return getConfigPrefs(userId).getFloat(fileName, defValue);
    }

    public void setConfigFloat(String userId, String fileName, float value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getConfigPrefs(userId).edit().putFloat(fileName, value).apply();
    }

    public void setConfigLong(String userId, String fileName, long value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getConfigPrefs(userId).edit().putLong(fileName, value).apply();
    }

    public long getConfigLong(String userId, String fileName, long defValue) {
        if (StringUtil.isInvalid(userId)) {
            return 0;
        }
        return getConfigPrefs(userId).getLong(fileName, defValue);
    }

    public void setUserLong(String userId, String key, long value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getUserPrefs(userId).edit().putLong(key, value).apply();
    }

    public long getUserLong(String userId, String key, long defValue) {
        if (StringUtil.isInvalid(userId)) {
            return 0;
        }
        return getUserPrefs(userId).getLong(key, defValue);
    }

    public void setUserFloat(String userId, String key, float value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getUserPrefs(userId).edit().putFloat(key, value).apply();
    }

    public float getUserFloat(String userId, String key, float defValue) {
        if (StringUtil.isInvalid(userId)) {
            return 0;
        }
        return getUserPrefs(userId).getFloat(key, defValue);
    }

    public void setUserInt(String userId, String key, int value) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        getUserPrefs(userId).edit().putInt(key, value).apply();
    }

    public int getUserInt(String userId, String key, int defValue) {
        if (StringUtil.isInvalid(userId)) {
            return 0;
        }
        return getUserPrefs(userId).getInt(key, defValue);
    }

    /**
     * Stored as 1 or 0 rather than a boolean, so the -1 default marks a flag that was never
     * written.
     */
    public void setSwitchingAccount(boolean switching) {
        int state = switching ? 1 : 0;
        getPackagePrefs().edit().putInt("KEY_SWITCH_ACCOUNT", state).apply();
    }


    /**
     * True only when the stored value is 1; both 0 and the unwritten default -1 give false.
     */
    public boolean isSwitchingAccount() {
        return getPackagePrefs().getInt("KEY_SWITCH_ACCOUNT", -1) == 1;
    }

    /**
     * True once setSwitchingAccount has ever run, whichever value it wrote.
     */
    public boolean hasSwitchAccountFlag() {
        return getPackagePrefs().getInt("KEY_SWITCH_ACCOUNT", -1) > -1;
    }

    /**
     * Voice changer types are app-wide values in the package-named file; the default is 0 when
     * none is stored.
     */
    public void setCallVoiceChangerType(int value) {
        getPackagePrefs().edit().putInt("SHARE_KEY_CALL_VOICE_CHANGER_TYPE", value).apply();
    }

    public int getCallVoiceChangerType() {
        return getPackagePrefs().getInt("SHARE_KEY_CALL_VOICE_CHANGER_TYPE", 0);
    }

    public void setChatVoiceChangerType(int value) {
        getPackagePrefs().edit().putInt("SHARE_KEY_CHAT_VOICE_CHANGER_TYPE", value).apply();
    }

    public int getChatVoiceChangerType() {
        return getPackagePrefs().getInt("SHARE_KEY_CHAT_VOICE_CHANGER_TYPE", 0);
    }

    /**
     * Deletes the user's login time from the account file, so getAllUsers stops listing that user;
     * the current-user key is left alone.
     */
    public void removeAccountKey(String userId) {
        if (StringUtil.isInvalid(userId)) {
            return;
        }
        boolean result = getAccountPrefs().edit().remove(userId).commit();
        if (!result && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            removeAccountKey(userId);
        } else {
            retryCount = 0;
        }
    }

    /**
     * Also ignores an empty key, then removes it from the config file with the shared commit-retry
     * loop.
     */
    public void removeConfigKey(String userId, String fileName) {
        if (StringUtil.isInvalid(userId) || TextUtils.isEmpty(fileName)) {
            return;
        }
        boolean result = getConfigPrefs(userId).edit().remove(fileName).commit();
        if (!result && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            removeConfigKey(userId, fileName);
        } else {
            retryCount = 0;
        }
    }

    /**
     * Empties the user file with the commit-retry loop. The file itself stays on disk;
     * deleteUserPrefs removes it.
     */
    public void clearUserData(String userId) {
        if (StringUtil.isInvalid(userId)) {
            LogUtil.error(TAG, "clearUserData error,userId = " + userId);
            return;
        }
        SharedPreferences userPrefs = getUserPrefs(userId);
        if (userPrefs == null) {
            LogUtil.error(TAG, "clearUserData error,SharedPreferences is null");
            return;
        }
        boolean success = userPrefs.edit().clear().commit();
        if (!success && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            clearUserData(userId);
        } else {
            LogUtil.info(TAG, "clearUserData complete success = " + success);
            retryCount = 0;
        }
    }

    /**
     * Empties the config file with the commit-retry loop, but does not delete the file.
     */
    public void clearConfigPrefs(String userId) {
        SharedPreferences configPrefs = getConfigPrefs(userId);
        if (configPrefs == null) {
            return;
        }
        boolean success = configPrefs.edit().clear().commit();
        if (!success && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            clearConfigPrefs(userId);
        } else {
            retryCount = 0;
        }
    }

    /**
     * Deletes the config file by its derived name; an invalid id gives an empty name, so nothing
     * is deleted.
     */
    public void deleteConfigPrefs(String userId) {
        deleteSharedFile(getConfigPrefsName(userId));
    }

    public void deleteUserPrefs(String userId) {
        deleteSharedFile(getUserPrefsName(userId));
    }

    /**
     * Removes a preferences file by name and logs the result. From API 24,
     * Context.deleteSharedPreferences does this. Older builds delete "<name>.xml" directly under
     * /data/data/<package>/shared_prefs. An empty name returns after the first log line.
     */
    public void deleteSharedFile(String fileName) {
        LogUtil.info(TAG, "start deleteShareFile fileName = " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            final boolean b = getContext().deleteSharedPreferences(fileName);
            LogUtil.info(TAG, "deleteShareFile 1 " + fileName + " complete result = " + b);
        } else {
            // 先获得文件
            File file = new File("/data/data/" + getContext().getPackageName() + "/shared_prefs", fileName + ".xml");
            if (file.exists()) {
                // 删除文件
                boolean result = file.delete();
                LogUtil.info(TAG, "deleteShareFile " + fileName + " complete result = " + result);
            }
        }
    }

    /**
     * Within one file, copies the value under key to userKey(userId, key) and then removes key.
     * Nothing happens if key is absent. clazz chooses the getter and putter; any class not listed
     * is treated as a string set. For example, userId 42 with Boolean key "mute" set to true
     * becomes "mute_42" = true, and "mute" is removed.
     */
    public static <T> void migrateKey(long userId, SharedPreferences sharedPreferences, String key, Class<T> clazz) {
        if (!sharedPreferences.contains(key)) {
            return;
        }
        if (clazz == Boolean.class) {
            boolean value = sharedPreferences.getBoolean(key, false);
            sharedPreferences.edit().putBoolean(userKey(userId, key), value).apply();
        } else if (clazz == Long.class) {
            long value = sharedPreferences.getLong(key, -1);
            sharedPreferences.edit().putLong(userKey(userId, key), value).apply();
        } else if (clazz == String.class) {
            String value = sharedPreferences.getString(key, "");
            sharedPreferences.edit().putString(userKey(userId, key), value).apply();
        } else if (clazz == Integer.class) {
            int value = sharedPreferences.getInt(key, 0);
            sharedPreferences.edit().putInt(userKey(userId, key), value).apply();
        } else if (clazz == Float.class) {
            float value = sharedPreferences.getFloat(key, 0);
            sharedPreferences.edit().putFloat(userKey(userId, key), value).apply();
        } else {
            // A null set is not copied, but the original key is still removed below.
            Set<String> value = sharedPreferences.getStringSet(key, null);
            if (value != null) {
                sharedPreferences.edit().putStringSet(userKey(userId, key), value).apply();
            }
        }

        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Appends the id after an underscore; key "mute" with userId 42 gives "mute_42".
     */
    public static String userKey(long userId, String key) {
        return key + "_" + userId;
    }
}
