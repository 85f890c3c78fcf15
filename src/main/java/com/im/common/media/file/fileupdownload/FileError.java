/*
 * Defines the integer error codes used by file transfers and turns a code into a message.
 * FileErrorCode only groups the constants; with SOURCE retention the annotation itself is not kept
 * in compiled classes. getErrorMessage answers four codes from string resources and looks the rest
 * up in a static map. That map holds constant names for most codes and one localized string.
 */
package com.im.common.media.file.fileupdownload;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * 表示传输过程中的错误码
 */
public class FileError {
    /**
     * 文件传输过程中的错误码： 成功、手动暂停、用户删除操作、数据库异常、服务器返回的url字段为空。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FileErrorCode {


        /**
         * 等于0时没有文件信息
         */
        int ERROR_NO_FILE_INFO = 0;
        /**
         * 暂停
         */
        int ERROR_PAUSE = 1;
        /**
         * 用户手动删除
         */
        int ERROR_DELETE_BY_USER = 2;
        /**
         * sqlite错误
         */
        int ERROR_DB = 3;
        /**
         * 服务端返回的上传地址、下载地址为空
         */
        int ERROR_NO_URL = 4;
        /**
         * 文件ID为空
         */
        int ERROR_FILEID_IS_NULL = 5;
        /**
         * 文件已经被篡改
         */
        int ERROR_MD5 = 6;
        /**
         * 发送消息时未能获取服务端返回UUID
         */
        int ERROR_UUID_IS_NULL = 7;
        /**
         * 文件不存在
         */
        int ERROR_FILE_NOT_FOUND = 8;
        /**
         * 文件已被修改
         */
        int ERROR_FILE_CHANGED = 9;
        /**
         * 下载链接过期失效
         */
        int ERROR_FILE_URL_EXPIRED = 10;
        /**
         * 文件被发送者删除
         */
        int ERROR_DELETE_FROM_SERVER_BY_USER = 11;
        /**
         * 文件传输过程中未知错误
         */
        int ERROR_UNKNOWN = 12;
        /**
         * 文件过大
         */
        int ERROR_FILE_TOO_LARGE = 13;
        /**
         * 文件名称过长
         */
        int ERROR_FILE_NAME_TOO_LONG = 14;
        /**
         * 断网了
         */
        int ERROR_NET = 15;
        /**
         * 服务器不存在，服务器404
         */
        int ERROR_FILE_SERVER_NOT_FOUND = 16;
        /**
         * 服务器文件已删除，不可访问
         */
        int ERROR_CAN_NOT_ACCESS_FILE=17;
        /**
         * aesKey为空,已过期或被清除
         */
        int ERROR_AES_KEY=18;
        /**
         * 成功
         */
        int SUCCESSS=-1;
    }

    /**
     * Filled once when the class loads. The not-found entry reads a string resource at that
     * moment, so the application returned by ApplicationUtil must be available before FileError is
     * first used.
     */
    private static final Map<Integer, String> messages = new HashMap<Integer, String>() {
        {
            put(FileErrorCode.SUCCESSS, "SUCCESSS");
            put(FileErrorCode.ERROR_PAUSE, "ERROR_PAUSE");
            put(FileErrorCode.ERROR_DELETE_BY_USER, "ERROR_DELETE_BY_USER");
            put(FileErrorCode.ERROR_DB, "ERROR_DB");
            put(FileErrorCode.ERROR_NO_URL, "ERROR_NO_URL");
            put(FileErrorCode.ERROR_FILEID_IS_NULL, "ERROR_FILEID_IS_NULL");
            put(FileErrorCode.ERROR_MD5, "ERROR_MD5");
            put(FileErrorCode.ERROR_UUID_IS_NULL, "ERROR_UUID_IS_NULL");
            // The only map entry that holds a localized resource rather than the constant's name.
            put(FileErrorCode.ERROR_FILE_NOT_FOUND, ApplicationUtil.getApplication().getString(R.string.local_file_empty_can_not_send));
            put(FileErrorCode.ERROR_FILE_CHANGED, "ERROR_FILE_CHANGED");
            put(FileErrorCode.ERROR_FILE_URL_EXPIRED, "ERROR_FILE_URL_EXPIRED");
            // getErrorMessage returns a resource string for this code, as it does for 16 and 12,
            // before the map is consulted.
            put(FileErrorCode.ERROR_DELETE_FROM_SERVER_BY_USER, "ERROR_FILE_DELETED_BY_SENDER");
            put(FileErrorCode.ERROR_UNKNOWN, "ERROR_UNKNOWN");
            put(FileErrorCode.ERROR_FILE_TOO_LARGE, "ERROR_FILE_TOO_LARGE");
            put(FileErrorCode.ERROR_FILE_NAME_TOO_LONG, "ERROR_FILE_NAME_TOO_LONG");
            put(FileErrorCode.ERROR_FILE_SERVER_NOT_FOUND, "ERROR_FILE_SERVER_404");
            put(FileErrorCode.ERROR_CAN_NOT_ACCESS_FILE, "ERROR_CAN_NOT_ACCESS_FILE");
        }
    };

    /**
     * The resource lookups run on each call, so their text follows the current resources. Code 15
     * has no map entry and gets its message only here.
     */
    public static String getErrorMessage(int errorCode) {
        if (errorCode == FileErrorCode.ERROR_DELETE_FROM_SERVER_BY_USER) {
            return ApplicationUtil.getResString(R.string.file_user_deleted);
        }
        if(errorCode == FileErrorCode.ERROR_FILE_SERVER_NOT_FOUND){
            return ApplicationUtil.getResString(R.string.file_server_not_found);
        }
        if(errorCode == FileErrorCode.ERROR_NET){
            return ApplicationUtil.getResString(R.string.net_err);
        }
        if(errorCode == FileErrorCode.ERROR_UNKNOWN){
            return ApplicationUtil.getResString(R.string.chat_unknown_error);
        }
        // Any code without an entry, such as 0, returns null; -1 returns SUCCESSS.
        return messages.get(errorCode);
    }
}
