/*
 * Holds string keys and integer codes shared across the app, with some grouped into nested
 * classes. Every field except debugEnabled is static final. The String and int fields with literal
 * values are compile-time constants, so Java copies them into each class that reads them, and a
 * changed value only reaches a caller once that caller is recompiled too.
 */
package com.im.main;

public class MainConstants {
    /**
     * The values from SKIP_TYPE through FRO_LANGUAGE are lowercase or camel case, not the field
     * names' uppercase spelling. Code reading them must use these constants and not retype the
     * names.
     */
    public static final String SKIP_TYPE = "skip_type";
    public static final String FROM_LOGIN = "fromLogin";

    public static final String FROM_NOTICE = "fromNotice";

    public static final String FROM_LOCK = "fromLock";
    public static final String FRO_LANGUAGE = "froLanguage";
    /**
     * The only mutable field: process-wide state that starts false and can be changed by any
     * class. Because it is not final, reads of it are not copied into callers.
     */
    public static boolean debugEnabled = false;
    public static final String TAG_CALENDAR_DEBUG = "TAG_CALENDAR_DEBUG";
    /**
     * MAX_COUNT, PAGE_SIZE and RETRY_LIMIT are plain ints whose purpose isn't fixed here. Check
     * every use before changing one, since each compiled caller holds its own copy.
     */
    public static final int MAX_COUNT = 99;
    public static final int PAGE_SIZE = 6;

    public static final int RETRY_LIMIT = 22;

    /**
     * Most values in this block spell their own field name. KEY_EM is the exception, with the
     * short value 'em'.
     */
    public static final String EXTRA_SIGN_LOGIN = "EXTRA_SIGN_LOGIN";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_PASSWORD_FROM_FLAG = "EXTRA_PASSWORD_FROM_FLAG";
    public static final String EXTRA_ONLY_PAPER_KEY = "EXTRA_ONLY_PAPER_KEY";
    public static final String EXTRA_FINISH_PREVIOUS = "EXTRA_FINISH_PREVIOUS";

    public static final String EXTRA_USER_ALREADY_LOGIN = "EXTRA_USER_ALREADY_LOGIN";
    public static final String KEY_EM = "em";
    public static final String EXTRA_HANDLE_SUCCESS = "EXTRA_HANDLE_SUCCESS";

    public static final String EXTRA_PAGE_FLAG = "EXTRA_PAGE_FLAG";
    public static final String EXTRA_DEVICE_LOST = "EXTRA_DEVICE_LOST";
    public static final String EXTRA_USER_INFO_DATA = "EXTRA_USER_INFO_DATA";
    public static final String EXTRA_USER_HANDLE_FLAG = "EXTRA_USER_HANDLE_FLAG";
    public static final String EXTRA_PAGE_TITLE = "EXTRA_PAGE_TITLE";
    public static final String EXTRA_CALL_LESS_DATA = "EXTRA_CALL_LESS_DATA";

    public static final String EXTRA_FEATURE_INFO_DATA = "EXTRA_FEATURE_INFO_DATA";

    /** web page url **/
    public static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
    /**
     * ACTION_EXIT_APP and ACTION_MAIN_CLOSE_DIALOG use lowercase underscore values.
     * FolderMenuDialog writes the close-dialog value out as a literal, so editing this constant
     * would not change that subscription.
     */
    public static final String ACTION_EXIT_APP = "action_exit_app";

    // 关闭弹框
    public static final String ACTION_MAIN_CLOSE_DIALOG = "action_main_close_dialog";

    public static final String ACTION_SYNC_MSG_OR_FILE = "action_sync_msg_or_file";
    public static final String EVENT_NOTE_OVERVIEW_SWITCH = "EVENT_NOTE_OVERVIEW_SWITCH";


    /**
     * Both field names use underscores, but NET_RE_CON's value uses hyphens ('NET-RE-CON'). The
     * value is what gets compared, so keep both exactly as written.
     */
    public static final String NET_WORK_LOST = "NET_WORK_LOST";
    public static final String NET_RE_CON = "NET-RE-CON";

    /**
     * The extra spaces before '=' only affect layout; the value matches the field name.
     */
    public static final String APP_INIT_STATUS                  = "APP_INIT_STATUS";

    /**
     * Both values start with '/', but with different letter case: '/cancel' is lowercase and
     * '/DEL' uppercase. String.equals is case-sensitive, so '/del' would not equal DEL_PATH.
     */
    public static final String CANCEL_PATH = "/cancel";
    public static final String DEL_PATH = "/DEL";

    /**
     * The value is the camel-case 'KSendMsgGotClientId', not the field name's spelling.
     */
    public static final String K_SEND_MSG_GOT_CLIENT_ID = "KSendMsgGotClientId";

    public static final String USER_ALREADY_LOGINED_NEED_FINISH = "USER_ALREADY_LOGINED_NEED_FINISH";

    /**
     * Here the values switch to hyphens even though the field names use underscores.
     */
    public static final String MACALL_ENABLE_UPDATE = "MACALL-ENABLE-UPDATE";
    public static final String MACALL_START_OR_END_UPDATE = "MACALL-START-OR-END-UPDATE";

    /**
     * TCP_RESP_VER_NOT_SUP keeps underscores in its value, and TCP_UI_ST_CHANGE mixes both
     * separators ('TCP-UI_ST_CHANGE'). Neither value can be rebuilt from its field name.
     */
    public static final String TCP_RESP_VER_NOT_SUP = "TCP_RESP_VER_NOT_SUP";
    public static final String TCP_CONNECTED = "TCP-CONNECTED";
    public static final String TCP_UI_ST_CHANGE = "TCP-UI_ST_CHANGE";

    // tcp auth succeed
    public static final String TCP_AUTH_SUCCESS = "TCP-AUTH-SUCCESS";

    // tcp token for auth fail
    public static final String TCP_TOKENFORAUTH_FAIL = "TCP-TOKENFORAUTH-FAIL";

    // tcp auth fail
    public static final String TCP_AUTH_FAIL = "TCP-AUTH-FAIL";
    /**
     * TCP_UNAUTHORIZED, TCP_AUTH_FAIL and TCP_TOKENFORAUTH_FAIL all have distinct values, so code
     * matching one won't see the others.
     */
    public static final String TCP_UNAUTHORIZED = "TCP-UNAUTHORIZED";

    /**
     * Several keys from here on differ only in their middle part, such as CTT_ADD_FRIEND and
     * CTT_DEL_FRIEND, or CTT_ADD_BLL and CTT_DEL_BLL. A slip between them silently swaps the pair.
     */
    public static final String CTT_TCP_CONN_INIT_DATA = "CTT-TCP-CONN-INIT-DATA";
    public static final String CTT_DATABASE_INIT = "CTT-DATABASE_INIT";
    public static final String CTT_ADD_FRIEND = "CTT-ADD-FRIEND";
    public static final String CTT_DEL_FRIEND = "CTT-DEL-FRIEND";
    public static final String CTT_ADD_BLL = "CTT-ADD-BLL";
    public static final String CTT_DEL_BLL = "CTT-DEL-BLL";
    public static final String CTT_UPDT_SELF = "CTT-UPDT-SELF";
    /**
     * Keys named *_SUFFIX start with '-', so they are appended to a prefix the caller chooses:
     * '42' plus this value gives '42-CTT-UPDT-USER-STATUS'. ANY_CTT_UPDT_USER_STATUS is a complete
     * key with no leading hyphen.
     */
    public static final String CTT_UPDT_USER_STATUS_SUFFIX = "-CTT-UPDT-USER-STATUS";
    public static final String ANY_CTT_UPDT_USER_STATUS = "ANY-CTT-UPDT-USER-STATUS";

    /**
     * Name, photo, online state and focus-until repeat the user-status pattern: 'ANY' plus the
     * suffix gives the ANY_ key, for example 'ANY' + '-CTT-UPDT-NAME' = 'ANY-CTT-UPDT-NAME'.
     * CTT_UPDT_BIO_SUFFIX has no ANY_ counterpart.
     */
    public static final String CTT_UPDT_NAME_SUFFIX = "-CTT-UPDT-NAME";
    public static final String CTT_UPDT_PHOTO_SUFFIX = "-CTT-UPDT-PHOTO";
    public static final String CTT_UPDT_BIO_SUFFIX = "-CTT-UPDT-BIO";
    public static final String CTT_UPDT_OL_STATE_SUFFIX = "-CTT-UPDT-OL-STATE";
    public static final String ANY_CTT_UPDT_OL_STATE = "ANY-CTT-UPDT-OL-STATE";

    public static final String ANY_CTT_UPDT_PHOTO = "ANY-CTT-UPDT-PHOTO";
    public static final String ANY_CTT_UPDT_NAME = "ANY-CTT-UPDT-NAME";
    public static final String CTT_USER_DEL = "CTT-USER-DEL";
    public static final String CTT_UPDT_FOCUS_UNTIL_SUFFIX = "-CTT-UPDT-FOCUS-UNTIL";
    public static final String ANY_CTT_UPDT_FOCUS_UNTIL = "ANY-CTT-UPDT-FOCUS-UNTIL";
    /**
     * The value of CTT_UPDT is the start of CTT_UPDT_ID's value, so matching with startsWith
     * instead of equals would treat the two as one.
     */
    public static final String CTT_UPDT = "CTT-UPDT";
    public static final String CTT_UPDT_ID = "CTT-UPDT-ID";
    /**
     * This pair doesn't follow the suffix pattern: CTT_UPDT_SCAM has no leading hyphen and is a
     * complete key on its own.
     */
    public static final String ANY_CTT_UPDT_SCAM = "ANY-CTT-UPDT-SCAM";
    public static final String CTT_UPDT_SCAM = "CTT-UPDT-SCAM";
    public static final String CTT_SEND_ADD_REQ = "CTT-SEND-ADD-REQ";
    public static final String CTT_REQ_DELETE_ALL = "CTT-REQ-DELETE-ALL";
    public static final String CTT_REQ_READ_ALL = "CTT-REQ-READ-ALL";
    public static final String CTT_REQ_PEND_EDL = "CTT-REQ-PEND-EDL";
    public static final String CTT_REQ_HANDLE = "CTT-REQ-HANDLE";
    public static final String CTT_SLT_RESULT = "CTT-SLT-RESULT";
    public static final String CTT_RFS_REQ_PENDING_DATA = "CTT-RFS-REQ-PENDING-DATA";

    public static final String CTT_REQ_COUNT = "CTT-REQ-COUNT";

    //conversation left
    public static final String CONV_LEFT = "CONV-LEFT";

    public static final String CONV_MUTE = "CONV-MUTE";

    /**
     * CONV_PIN and UI_TOPBAR_PIN_NEED_UPDATE are separate keys. The second value mixes separators
     * ('UI-TOPBAR_PIN_NEED_UPDATE').
     */
    public static final String CONV_PIN = "CONV-PIN";
    public static final String UI_TOPBAR_PIN_NEED_UPDATE = "UI-TOPBAR_PIN_NEED_UPDATE";

    public static final String IMG_DCD_SUC = "IMG-DCD-SUC";
    public static final String IMG_DCD_FAL = "IMG-DCD-FAL";

    public static final String WALLPAPER_SYNC_FINISHED = "WALLPAPER-SYNC-FINISHED";
    public static final String WALLPAPER_UPLD_SUCC = "WALLPAPER-UPLD-SUCC";

    public static final String SETTING_LOGOUT = "SETTING-LOGOUT";

    /**
     * In two SET-* pairs, one value is the start of the other: SET_SKIN_UPDT and
     * SET_SKIN_UPDT_COMPLETE, and SET_FONT_SIZE and SET_FONT_SIZE_MAIN. Only exact matching keeps
     * them apart.
     */
    public static final String SET_NOTIFICATION_SETTING_INIT = "SET-NOTIFICATION-SETTING-INIT";
    public static final String SET_UI_BG = "SET-UI-BG";
    public static final String SET_RINGTONE_INIT = "SET-RINGTONE-INIT";
    public static final String SET_SYSTEM_RINGTONE_INIT = "SET-SYSTEM-RINGTONE-INIT";
    public static final String SET_CUSTOM_RINGTONE_UPDATE = "SET-CUSTOM-RINGTONE-UPDATE";
    public static final String SET_SKIN_UPDT = "SET-SKIN-UPDT";
    public static final String SET_NIGHT_MODE_UPDATED = "SET-NIGHT-MODE-UPDATED";
    public static final String SET_SKIN_UPDT_COMPLETE = "SET-SKIN-UPDT-COMPLETE";
    public static final String SET_CLOSE_ACT = "SET-CLOSE-ACT";
    public static final String SET_FONT_SIZE = "SET-FONT-SIZE";
    public static final String SET_FONT_SIZE_MAIN = "SET-FONT-SIZE-MAIN";
    public static final String SET_UPDT_PRIVACY = "SET-UPDT-PRIVACY";
    public static final String SET_UPDT_LASTSEEN_EXC_CT = "SET-UPDT-LASTSEEN-EXC-CT";
    public static final String SET_UPDT_NTFY_SETTING_UPDATED = "SET-UPDT-NTFY-SETTING-UPDATED";
    public static final String SET_UPDT_NTFC = "SET-UPDT-NTFC";
    /**
     * This value keeps an underscore in its middle ('SHARE_RESP') while the rest is hyphenated.
     */
    public static final String SET_HANDLE_SHARE_RESP_FINISHED = "SET-HANDLE-SHARE_RESP-FINISHED";
    /**
     * These two keys use underscores, unlike the SET-* keys around them. K_VERSION_UPDATE_BG's
     * value ends in 'Bg', and because String comparison is case-sensitive, 'K_VERSION_UPDATE_BG'
     * would not match it.
     */
    public static final String K_VERSION_UPDATE_TIPS = "K_VERSION_UPDATE_TIPS";
    public static final String K_VERSION_UPDATE_BG = "K_VERSION_UPDATE_Bg";
    public static final String SET_UPDT_LANGUAGE = "SET-UPDT-LANGUAGE";
    public static final String LOCAL_FILE_BROWSE = "LOCAL-FILE-BROWSE";
    /**
     * Start, done and failed are three separate keys; nothing here ties them into an order.
     */
    public static final String VIDEO_CONVERT_START = "VIDEO_CONVERT_START";
    public static final String VIDEO_CONVERT_DONE = "VIDEO_CONVERT_DONE";

    public static final String VIDEO_CONVERT_FAILED = "VIDEO_CONVERT_FAILED";

    /**
     * Separators also vary inside GROUP-* values: 'GROUP-SET_ADMIN-MANUALLY' and
     * 'GROUP-MEMBER-LIST_UPDATED' mix hyphens and underscores. Always refer to these through the
     * constants.
     */
    public static final String GROUP_UPDATE_MEMBER = "GROUP-UPDATE-MEMBER";
    public static final String GROUP_MEMBER_OFF_ON_LINE = "GROUP-MEMBER-OFF-ON-LINE";
    public static final String GROUP_TRANSFER_OWNER_SHIP_MANUALLY = "GROUP-TRANSFER-OWNER-SHIP-MANUALLY";
    public static final String GROUP_PUSH_JOINED ="GROUP-PUSH-JOINED";
    public static final String GROUP_REMOVE_MEMBER_MANUALLY ="GROUP-REMOVE-MEMBER-MANUALLY";
    public static final String GROUP_SET_ADMIN_MANUALLY ="GROUP-SET_ADMIN-MANUALLY";
    public static final String GROUP_SELECT_RESULT = "GROUP-SELECT-RESULT";
    public static final String GROUP_PUSH_LEAVED ="GROUP-PUSH-LEAVED";
    public static final String GROUP_PUSH_OTHER_LEAVED = "GROUP-PUSH-OTHER-LEAVED";
    public static final String GROUP_PUSH_OTHER_ADDED = "GROUP-PUSH-OTHER-ADDED";
    public static final String GROUP_ADD_MEMBER_MANUALLY = "GROUP-ADD-MEMBER-MANUALLY";
    public static final String GROUP_PUSH_UPDATE_ADMIN="GROUP-PUSH-UPDATE-ADMIN";
    public static final String GROUP_UPDATE_PEOPLE_NUM ="GROUP-UPDATE-PEOPLE-NUM";
    public static final String GROUP_UPDATE_GROUP_INFO ="GROUP-UPDATE-GROUP-INFO";
    public static final String GROUP_TOPIC_UPDATE ="GROUP-TOPIC-UPDATE";
    public static final String GROUP_SHOW_ADMINS_UPDATE ="GROUP-SHOW-ADMINS-UPDATE";
    public static final String GROUP_HIDE_MEMBER_UPDATE ="GROUP-HIDE-MEMBER-UPDATE";
    public static final String GROUP_AUTO_DISMISS_UPDATE="GROUP-AUTO-DISMISS-UPDATE";
    public static final String GROUP_MEMBER_PERMISSION_UPDATED="GROUP-MEMBER-PERMISSION-UPDATED";
    public static final String GROUP_MY_PERMISSION_UPDATED="GROUP-MY-PERMISSION-UPDATED";
    public static final String GROUP_SELF_IDENTITY_UPDATED="GROUP-SELF-IDENTITY-UPDATED";
    public static final String GROUP_RESET_ALL_ANONY="GROUP-RESET-ALL-ANONY";
    public static final String GROUP_FACE_BLUR_UPDATED="GROUP-FACE-BLUR-UPDATED";
    public static final String GROUP_GLOBAL_PERMISSION_UPDATED="GROUP-GLOBAL-PERMISSION-UPDATED";
    public static final String GROUP_PENDING_USER_UPDATE = "GROUP-PENDING-USER-UPDATE";
    public static final String GROUP_MEMBER_LIST_UPDATED="GROUP-MEMBER-LIST_UPDATED";
    /**
     * GROUP_PENDING_USER_UPDATE, GROUP_PENDING_JOIN_USER_READ_UPDATE and
     * GROUP_PENDING_USER_READ_UPDATE are three different values despite their similar names.
     */
    public static final String GROUP_PENDING_JOIN_USER_READ_UPDATE = "GROUP-PENDING-JOIN-USER-READ-UPDATE";
    public static final String GROUP_PENDING_USER_READ_UPDATE = "GROUP-PENDING-USER-READ-UPDATE";
    public static final String GROUP_MEMBER_ROLE_UPDATED="GROUP-MEMBER_ROLE_UPDATED";//成员角色改变
    public static final String GROUP_CREATE_GROUP_COMPLTED="GROUP-CREATE_GROUP_COMPLTED";
    public static final String GROUP_SUSPICIOUS_UPDATE="GROUP-SUSPICIOUS-UPDATE";
    public static final String GROUP_SENDMESSAGEINTERVAL_UPDATE="GROUP-SENDMESSAGEINTERVAL-UPDATE";
    /**
     * The three GROUP_PUSH_UPDATE_* keys are separate from GROUP_UPDATE_GROUP_INFO above, so code
     * handling one does not receive the others.
     */
    public static final String GROUP_PUSH_UPDATE_NAME="GROUP-PUSH-UPDATE-NAME";
    public static final String GROUP_PUSH_UPDATE_PHOTO="GROUP-PUSH-UPDATE-PHOTO";
    public static final String GROUP_PUSH_UPDATE_GROUP_TYPE="GROUP-PUSH-UPDATE-GROUP-TYPE";

    /** 锁屏管理事件**/
    public static final String SCREEN_LOCK_INCOGNITO_MODE_ON = "SCREEN_LOCK_INCOGNITO_MODE_ON";
    /**
     * The on and off states are two keys, not one key with a flag, so code that reacts to both
     * must check both values.
     */
    public static final String SCREEN_LOCK_INCOGNITO_MODE_OFF = "SCREEN_LOCK_INCOGNITO_MODE_OFF";
public static final String K_CONVERSATION_OTHER_DEVICE_REMOVE = "K_CONVERSATION_OTHER_DEVICE_REMOVE";
    public static final String K_CONVERSATION_UNREAD_MODE_CHANGE = "K_CONVERSATION_UNREAD_MODE_CHANGE";

    /** media count **/
    public static final String K_MEDIA_COUNT = "K_MEDIA_COUNT";

    /**
     * This value is hyphenated ('EVENT-UI-MAIN-SWITCH-PAGE'), while the EVENT_* values after it
     * use underscores.
     */
    public static final String EVENT_UI_MAIN_SWITCH_PAGE = "EVENT-UI-MAIN-SWITCH-PAGE";

    /**
     * EVENT_NEW_DEVICE_LOGIN's value is the start of EVENT_NEW_DEVICE_LOGIN_SUCCESS's, so the two
     * stay distinct only under exact matching.
     */
    public static final String EVENT_NEW_DEVICE_LOGIN = "EVENT_NEW_DEVICE_LOGIN";
    public static final String EVENT_NEW_DEVICE_LOGIN_SUCCESS = "EVENT_NEW_DEVICE_LOGIN_SUCCESS";
    public static final String EVENT_USER_SUSPENDED = "EVENT_USER_SUSPENDED";

    public static final String EVENT_OTHER_USER_UPDATE = "EVENT_OTHER_USER_UPDATE";

    public static final String EVENT_CHAT_VOICE_CHANGE = "EVENT_CHAT_VOICE_CHANGE";

    /**
     * Both *_PREFIX values end in '_' so an id can be appended: this prefix plus '15' gives
     * 'EVENT_CHAT_INDEXING_PROGRESS_15'.
     */
    public static final String EVENT_CHAT_INDEXING_PROGRESS_PREFIX = "EVENT_CHAT_INDEXING_PROGRESS_";
    public static final String EVENT_CHAT_NEW_NOINDEX_LIST_PREFIX = "EVENT_CHAT_NEW_NOINDEX_LIST_";
    public static final String EVENT_SCHEDULE_DATA_UPDATED = "EVENT_SCHEDULE_DATA_UPDATED";
    public static final String EVENT_TIME_CHANGE = "EVENT_TIME_CHANGE";
    public static final String EVENT_MEDIA_CHANGED = "EVENT_MEDIA_CHANGED";
    public static final String EVENT_QR_CLOSE_FREPANEL = "EVENT_QR_CLOSE_FREPANEL";
    public static final String EVENT_QR_KEYWORD_DELETE = "EVENT_QR_KEYWORD_DELETE";
    public static final String EVENT_QR_CATEGORY_DELETE = "EVENT_QR_CATEGORY_DELETE";

    public static final String SELECT_CONFIRM = "SELECT_CONFIRM";
    public static final String STICKER_SINGLE_PACKET = "STICKER-SINGLE-PACKET";

    /**
     * The value is lowercase ('user_info_updated'), unlike the USER_UPDATE_* values below, which
     * match their field names.
     */
    public static final String USER_INFO_UPDATED = "user_info_updated";

    public static final String USER_UPDATE_NICK = "USER_UPDATE_NICK";
    public static final String USER_UPDATE_PHOTO="USER_UPDATE_PHOTO";
    public static final String DIALOG_FIRST_NET_SYNC_FINISH = "DIALOG_FIRST_NET_SYNC_FINISH";
    public static final String DRAFT_LOADED_FROM_DB = "DRAFT_LOADED_FROM_DB";
    public static final String ELECT_COMPLETE = "ELECT_COMPLETE";
    public static final String  LOAD_LOCAL_CONVERSATION_FINISH = "LOAD_LOCAL_CONVERSATION_FINISH";  // 加载本地对话框完成
    public static final String LOAD_LOCAL_CONVERSATION_VISIBLE_FINISH = "LOAD_LOCAL_CONVERSATION_VISIBLE_FINISH";

    public static final String UI_MSG_PIN = "UI-MSG-PIN";

    public static final String UI_RECEIVED_MEDIA_MSG_SELF_DESTROY = "UI-RECEIVED-MEDIA-MSG-SELF-DESTROY";
    public static final String UI_CHT_UPDT_INF = "UI-CHT-UPDT-INF";
    public static final String UI_CHT_UPDT_PHOTO = "UI-CHT-UPDT-PHOTO";

    /**
     * Also built for concatenation: PUSH_DEBUG_TAG_PREFIX + 'A' gives 'PUSH_DEBUG_TAG_A'.
     */
    public static final String PUSH_DEBUG_TAG_PREFIX = "PUSH_DEBUG_TAG_";


    /**
     * An inner class, but its fields are compile-time constants, so they are read as
     * MainConstants.JsonFileNames.INPUTTING without creating any instance. Each value is a file
     * name ending in '.json'.
     */
    public class JsonFileNames {
        public static final String INPUTTING = "inputting.json";
        public static final String UPLOADING = "uploading.json";
        public static final String CALLING = "calling.json";
        public static final String TAB_CHATS = "tab-chats.json";
        public static final String TAB_CONTACTS = "tab-contacts.json";
        public static final String MARK_SHOW = "mark_show.json";
        public static final String MARK_HIDE = "mark_hide.json";
    }

    /**
     * ItemValues counts from 1 and ModeValues from 0, so ItemValues.ONE and ModeValues.ONE are
     * equal, but the first value of each class differs.
     */
    public class ItemValues {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }

    public class ModeValues {
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;
    }

    /**
     * LogoutAction holds a single string, and ErrorCodes two negative ints: -1001 and -1002.
     */
    public static class LogoutAction{
        public static final String LOGOUT = "logout";
    }

    public static class ErrorCodes{
        public static final int CODE_MINUS_1001 = -1001;
        public static final int CODE_MINUS_1002 = -1002;
    }

    /**
     * Each name maps to its number. ZERO is declared last but is still 0, because declaration
     * order has no effect on these values.
     */
    public static class ResultCodes {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
        public static final int FIVE = 5;
        public static final int SIX = 6;
        public static final int SEVEN = 7;
        public static final int EIGHT = 8;
        public static final int NINE = 9;
        public static final int TEN = 10;
        public static final int ELEVEN = 11;
        public static final int ZERO = 0;
    }

    @Deprecated
    public static final String GET_SPV_LIST = "GET-SPV-LIST";
    @Deprecated
    public static final String SET_SP_NOTIFY = "SET-SP-NOTIFY";
    /**
     * This key and KEY_SHARE_USER_STATUS_END_TIME form a start/end pair. FILE_URI_PREFIX, declared
     * between them, is unrelated.
     */
    public static final String KEY_SHARE_USER_STATUS_START_TIME       = "KEY_SHARE_USER_STATUS_START_TIME";
    public static final String FILE_URI_PREFIX = "file://";
    public static final String KEY_SHARE_USER_STATUS_END_TIME         = "KEY_SHARE_USER_STATUS_END_TIME";

    /**
     * CHAT_SLIDING_OPERATIONS_UPDATED's value is the end of RAW_CHAT_SLIDING_OPERATIONS_UPDATED's,
     * so matching with endsWith would not tell them apart.
     */
    public static final class StateEvents {
        public static final String FEATURE_PASSWORD_FUNCTION_STATE_UPDATED = "FEATURE_PASSWORD_FUNCTION_STATE_UPDATED";
        public static final String CHAT_SLIDING_OPERATIONS_UPDATED = "CHAT_SLIDING_OPERATIONS_UPDATED";
        public static final String RAW_CHAT_SLIDING_OPERATIONS_UPDATED = "RAW_CHAT_SLIDING_OPERATIONS_UPDATED";
        /** 省电模式状态变化 */
        public static final String POWER_SAVING_STATE_CHANGED = "POWER_SAVING_STATE_CHANGED";
        /** 锁屏密码变化 */
        public static final String SCREEN_LOCK_PASSWORD_CHANGED = "SCREEN_LOCK_PASSWORD_CHANGED";
    }

    /**
     * ANY_FEATURE_ENABLE_STATE_UPDATED ends with the whole value of FEATURE_ENABLE_STATE_UPDATED,
     * so the two are separated only by exact comparison.
     */
    public static final class FeatureStateEvents {
        public static final String ANY_FEATURE_ENABLE_STATE_UPDATED = "ANY_FEATURE_ENABLE_STATE_UPDATED";
        public static final String FEATURE_PASSCODE_STATE_CHANGED = "FEATURE_PASSCODE_STATE_CHANGED";
        public static final String FEATURE_ENABLE_STATE_UPDATED = "FEATURE_ENABLE_STATE_UPDATED";
    }

    public static final class MentionEvents {
        /**
         * The private constructor stops MentionEvents from being created outside MainConstants, so
         * it is used only through its static fields.
         */
        private MentionEvents() {}
        // @mention 更新
        public static final String EXCEPTION_MENTION_UPDATE =  "EXCEPTION_MENTION_UPDATE";
        // @mention 初始化
        public static final String EXCEPTION_MENTION_INIT =  "EXCEPTION_MENTION_INIT";
    }
}
