/*
 * Shared names and values for the message databases: table and file names, a busy timeout, three
 * ordered state codes, the failure keys for opening a database, and a reusable SQL filter for
 * visible messages.
 */
package com.zenlenix.database.message;

public class MessageDbConstants {

    public static final String MESSAGE_TABLE = "message";
    public static final String MESSAGE_DB_FILE = "message_config.db";

    public static final String HISTORY_MAPPING_DB_FILE = "history_mapping.db";



    public static final String QR_MESSAGE_TABLE = "qr_message";
    public static final String QR_MESSAGE_DB_FILE = "qr_message_config.db";

    public static final String MENTION_MSGS_TABLE = "mention_msgs";

    /**
     * Given in milliseconds, so 5000 is five seconds.
     */
    public static final int DB_BUSY_TIMEOUT_MS = 5000;

    /**
     * The three state codes run in order 0, 1, 2, so a larger value means a later stage.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;



    /**
     * Each failure key starts with OPEN_DB_FAILED's text, so the general key is a prefix of every
     * more specific cause.
     */
    public static final String OPEN_DB_FAILED = "open_db_failed";
    public static final String OPEN_DB_FAILED_BY_FILE_CORRUPTION = "open_db_failed_by_file_corruption";
    public static final String OPEN_DB_FAILED_BY_DOWN_GRADE = "open_db_failed_by_down_grade";
    public static final String OPEN_DB_FAILED_BY_DISK_FULL = "open_db_failed_by_disk_full";
    public static final String OPEN_DB_FAILED_BY_INVALID_USERID = "open_db_failed_by_invalid_userid";
    public static final String OPEN_DB_FAILED_BY_IO_ERROR = "open_db_failed_by_io_error";


    /**
     * 通用的过滤条件语句：未删除、非编辑/撤回、且在UI中显示的消息
     */
    public static String VISIBLE_MSG_CONDITION = "deleted=0 and server_type<>'Edit' and server_type<>'Revoke' and not_show_in_ui=0";
}
