/*
 * Throwable that pairs a server message with a numeric errCode, which only code in the same
 * package can read.
 */
package com.im.common.CustomException;

public class ServerRespException extends Throwable {
    int errCode;

    public ServerRespException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }
}
