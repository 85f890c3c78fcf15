package com.im.common.CustomException;

import com.im.chat.message.imMsgCenter.LoadMsgFromChatWindowTask;

/**
 * Extends Throwable rather than Exception, so a catch (Exception e) block will not catch it.
 */
public class InvalidResultException extends Throwable {
    public LoadMsgFromChatWindowTask.InvalidResultCode invalidResultCode;

    public InvalidResultException(LoadMsgFromChatWindowTask.InvalidResultCode invalidResultCode) {
        this.invalidResultCode = invalidResultCode;
    }
}
