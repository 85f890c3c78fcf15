/*
 * Transient user activities, such as typing or recording and uploading media.
 */
package com.im.chat.message.imMsgCenter;

public enum MsgActionEnum {
    /**
     * 输入状态中,临时动作
     */
    Typing, Cancel, /*取消*/

    RecordVideo,UploadVideo,RecordAudio,UploadAudio,UploadPhoto,UploadDocument;
}
