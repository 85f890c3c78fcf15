/*
 * Topic strings for the file-transfer event bus, each naming one stage of an upload or download;
 * most comments note a FileEventContent payload. FileUpDownloadDispatcher subscribes to the
 * download-start and upload start, pause and stop topics, and posts FILE_UPLOAD_FINISH and
 * FILE_DOWNLOAD_FINISH.
 */
package com.im.common.media.file.fileupdownload;

/**
 * 上传下载相关的事件类型
 */
public class FileUpDownloadEvents {
    /**
     * 文件发起下载事件  FileEventContent
     */
    public static final String FILE_DOWNLOAD_START = "FILE_DOWNLOAD_START_EVENT";
    /**
     * 文件正在下载（进行中）事件  FileEventContent
     */
    public static final String FILE_DOWNLOAD_ING = "FILE_DOWNLOAD_ING_EVENT";
    /**
     * 文件正在下载（进行中）事件 更新message   FileEventContent
     */
    public static final String MSG_FILE_DOWNLOAD_ING = "MSG_FILE_DOWNLOAD_ING_EVENT";
    /**
     * Message-level counterpart of FILE_DOWNLOAD_FINISH, paired with MSG_FILE_DOWNLOAD_ING.
     */
    public static final String MSG_FILE_DOWNLOAD_FINISH = "MSG_FILE_DOWNLOAD_FINISH_EVENT";
    /**
     * 文件下载结束事件  FileEventContent
     */
    public static final String FILE_DOWNLOAD_FINISH = "FILE_DOWNLOAD_FINISH_EVENT";
    /**
     * 文件发起上传事件  FileEventContent
     */
    public final static String FILE_UPLOAD_START = "FILE_UPLOAD_START_EVENT";
    /**
     * 文件上传暂停（取消）事件  FileEventContent
     */
    public final static String FILE_UPLOAD_PAUSE = "FILE_UPLOAD_PAUSE_EVENT";
    /**
     * 文件正在上传（进行中）事件   FileEventContent
     */
    public final static String FILE_UPLOAD_PROGRESS = "FILE_UPLOAD_PROGRESS_EVENT";
    /**
     * 文件上传结束事件  FileEventContent
     */
    public final static String FILE_UPLOAD_FINISH = "FILE_UPLOAD_FINISH_EVENT";
    /**
     * 全部上传下载取消 重置状态
     */
    public final static String FILE_UPDOWNLOAD_RESET = "FILE_UPDOWNLOAD_RESET_STATUS";
    /**
     * 暂停下载
     */
    public final static String FILE_DOWNLOAD_PAUSED = "FILE_DOWNLOAD_PAUSED_EVENT";
    /**
     * 继续下载
     */
    public final static String FILE_DOWNLOAD_ON_START = "FILE_DOWNLOAD_ON_START_EVENT";
    /**
     * 停止上传  FileEventContent
     */
    public final static String FILE_UPLOAD_STOP = "FILE_UPLOAD_STOP_EVENT";

}
