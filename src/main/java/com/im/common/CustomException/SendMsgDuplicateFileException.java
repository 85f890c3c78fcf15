/*
 * Throwable whose message is its class name; the getMessage override only returns the superclass
 * value.
 */
package com.im.common.CustomException;

public class SendMsgDuplicateFileException extends Throwable {
    public SendMsgDuplicateFileException() {
        super("SendMsgDuplicateFileException");
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
