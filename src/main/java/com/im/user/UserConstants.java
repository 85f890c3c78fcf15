/*
 * Shared constants for the user module: intent extra keys, event names, stored-data keys and file
 * names, status codes and a byte array. The class holds no logic. Each key is matched by its
 * string, so changing a string breaks the match with anything already stored or sent under the old
 * one.
 */
package com.im.user;

public class UserConstants {
    public static final String SHARE_USER_SUSPENDED = "SHARE_USER_SUSPENDED";

    /**
     * A long, so it can be compared directly with the long user IDs used elsewhere, such as the
     * userId parameters in UserIntentHelper.
     */
    public static final long NO_USER_ID = -1;

    public static final String APP_USER_DEBUG_TAG_PREFIX = "APP_USER_DEBUG_TAG_";

    public static final String EXTRA_FROM_PAGE = "EXTRA_FROM_PAGE";
    public static final String FROM_PAGE_DEVICE = "FROM_PAGE_DEVICE";
    public static final String EXTRA_HANDLE_EMAIL = "EXTRA_HANDLE_EMAIL";
    public static final String EXTRA_STATUS_UPDATED = "EXTRA_STATUS_UPDATED";
    public static final String EXTRA_STATUS_EXPIRE = "EXTRA_STATUS_EXPIRE";

    public static final String UNAUTH_EXTRA = "unauth_extra";
    /**
     * Same value as the HTTP 401 Unauthorized status code.
     */
    public static final int UNAUTHORIZED_CODE = 401;

    /**
     * Changing this name points readers at a different file, so anything written under the old
     * name is no longer found.
     */
    public static final String SP_FILE_NAME = "comrgimtcpusersp";

    public static final String SHARE_KEY_RETRY_UPDATE_FOCUS = "SHARE_KEY_RETRY_UPDATE_FOCUS";
    public static final String SHARE_KEY_REPORT_FOCUS_STATUS = "SHARE_KEY_REPORT_FOCUS_STATUS";
    public static final String SHARE_KEY_STATUS_DATA_UPDATE_V1 = "SHARE_KEY_STATUS_DATA_UPDATE_V1";
    public static final String SHARE_KEY_CALL_VOICE_CHANGER_TYPE = "SHARE_KEY_CALL_VOICE_CHANGER_TYPE";
    public static final String SHARE_KEY_CHAT_VOICE_CHANGER_TYPE = "SHARE_KEY_CHAT_VOICE_CHANGER_TYPE";

    /**
     * Event names are matched by string, so the code that sends an event and the code that checks
     * for it must use the same constant.
     */
    public static final String EVENT_USER_UNREAD_CHANGE = "EVENT_USER_UNREAD_CHANGE";
    public static final String LOGIN_USER_SVER = "login_user_sver";
    public static final String SHARE_KEY_SHARE_DATA_MIGRATION = "SHARE_KEY_SHARE_DATA_MIGRATION";
    public static final String SHARE_KEY_USER_PHOTO_ID = "SHARE_KEY_USER_PHOTO_ID";
    public static final String SHARE_KEY_USER_PHOTO_KEY = "SHARE_KEY_USER_PHOTO_KEY";
    public static final String SHARE_KEY_USER_STATUS = "SHARE_KEY_USER_STATUS";
    public static final String LOGIN_USER_NICK = "login_user_nick";
    public static final String LOGIN_USER_APP_ID = "login_user_app_id";
    public static final String LOGIN_USER_IVER = "login_user_iver";

    public static final String SHARE_KEY_RANDOM_MSG_PREVIEW = "SHARE_KEY_RANDOM_MSG_PREVIEW";
    public static final String EVENT_RANDOM_MSG_PRE_UPDATED = "EVENT_RANDOM_MSG_PRE_UPDATED";

    public static final String EVENT_USER_NSFW_UPDATE = "EVENT_USER_NSFW_UPDATE";
    public static final String SHARE_KEY_FULL_USER_PB = "SHARE_KEY_FULL_USER_PB";
    public static final String EVENT_CURRENT_USER_CHANGED = "EVENT_CURRENT_USER_CHANGED";
    public static final String EVENT_USER_INFO_UPDATE = "EVENT_USER_INFO_UPDATE";

    public static final String KEY_SHARE_HISTORY = "KEY_SHARE_HISTORY";


    public static final String EXTRA_INPUT_PASSWORD = "EXTRA_INPUT_PASSWORD";

    public static final String KEY_USER_LOGIN_EMAIL = "KEY_USER_LOGIN_EMAIL";
    public static final String KEY_ADD_PHONE_OR_EMAIL_CLICK = "KEY_ADD_PHONE_OR_EMAIL_CLICK";
    /**
     * KEY_SHARE_REGISTER_ALT holds the same string as KEY_SHARE_REGISTER, so both names read and
     * write the same entry.
     */
    public static final String KEY_SHARE_REGISTER_ALT = "KEY_SHARE_REGISTER";
    public static final String KEY_SHARE_REGISTER = "KEY_SHARE_REGISTER";
    public static final String KEY_SHARE_USER_STATUS_EXPIRE = "KEY_SHARE_USER_STATUS_EXPIRE";
    public static final String STICKER_FAVORITE = "sticker_favorite";
    public static final String REMINDER = "REMINDER";
    public static final String GIF_HISTORY = "gif_history";
    public static final String STICKER_SETTINGS = "sticker_settings";

    public static final String DEC_SUFFIX = ".dec";

    public static final String USER_STATUS_LIST_SETTING = "UserStatusListSetting";
    public static final String RANDOM_MESSAGE_PREVIEW_KEY = "RandomMessagePreviewKey";
    public static final String ACTION_RECEIVER_STATUS_EXPIRE = "ACTION_RECEIVER_STATUS_EXPIRE";
    public static final String RESULT_EXTRA = "result";

    public static final String EVENT_USER_STATUS_UPDATED = "EVENT_USER_STATUS_UPDATED";
    public static final String EVENT_USER_STATUS_EXPIRE_END = "EVENT_USER_STATUS_EXPIRE_END";
    public static final String EVENT_USER_LOGOUT = "EVENT_USER_LOGOUT";
    public static final String EVENT_USER_LOGIN_CLEAR_OLD_DATA = "EVENT_USER_LOGIN_CLEAR_OLD_DATA";
    public static final String EVENT_USER_FOCUS_UPDATE = "EVENT_USER_FOCUS_UPDATE";
    public static final String EVENT_PAPER_KEY_GET_SUCCESS = "EVENT_PAPER_KEY_GET_SUCCESS";

    /**
     * These login keys are lower-case, unlike most keys above, and LOGIN_COUNTRY_CODE mixes case.
     * String matching is case-sensitive, so the literal must be kept exactly as written.
     */
    public static final String KEY_SWITCH_ACCOUNT = "KEY_SWITCH_ACCOUNT";
    public static final String LOGIN_USER_ACCOUNT = "login_user_account";
    public static final String LOGIN_USER_ID = "login_user_id";
    public static final String LOGIN_USER_DEVICE_ID = "login_user_deviceid";
    public static final String LOGIN_COUNTRY_CODE = "login_Country_code";
    public static final String LOGIN_USER_PHONE = "login_user_phone";

    // 16-byte key; placeholder values
    public static final byte[] ENCODED_BYTES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * The _ALT names repeat the values 5 and 7. A switch therefore cannot use both a code and its
     * _ALT twin as case labels, because duplicate case labels do not compile.
     */
    public static final int STATUS_CODE_1 = 1;
    public static final int STATUS_CODE_2 = 2;
    public static final int STATUS_CODE_3 = 3;
    public static final int STATUS_CODE_4 = 4;
    public static final int STATUS_CODE_5 = 5;
    public static final int STATUS_CODE_6 = 6;
    public static final int STATUS_CODE_7 = 7;
    public static final int STATUS_CODE_5_ALT = 5;
    public static final int STATUS_CODE_7_ALT = 7;
}
