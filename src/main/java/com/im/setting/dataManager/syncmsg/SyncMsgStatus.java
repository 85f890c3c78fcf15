package com.im.setting.dataManager.syncmsg;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 压缩 > 下载 > 解密
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SyncMsgStatus {

    /**
     * 未知
     */
    int SYNC_MSG_UNKNOWN = 0x1;

    /**
     * 压缩中
     */
    int SYNC_MSG_COMPRESSING = 0x2;

    /**
     * 下载中
     */
    int SYNC_MSG_DOWNLOADING = 0x3;

    /**
     * 解密中
     */
    int SYNC_MSG_DECRYPTING = 0x4;

    /**
     * 暂停
     */
    int SYNC_MSG_PAUSE = 0x5;

    /**
     * 任务报错
     */
    int SYNC_MSG_ERROR = 0x6;

    /**
     * 任务完成
     */
    int SYNC_MSG_FINISHED = 0x7;
}
