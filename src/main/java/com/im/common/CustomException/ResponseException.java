package com.im.common.CustomException;

import com.im.user.uinfo.util.UserSessionHelper;

/**
 * Only the int constructor sets errorCode; the others leave it 0. netError stays false except with
 * the two-argument throwable constructor.
 */
public class ResponseException extends Exception {
    public Throwable throwable;
    public int errorCode;
    public boolean netError;

    public ResponseException() {
    }

    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(int errorCode) {
        super(UserSessionHelper.getErrorMessageByCode(errorCode));
        this.errorCode = errorCode;
    }

    public ResponseException(im.Error error) {
        super(UserSessionHelper.getErrorMessageByError(error));
    }

    public ResponseException(Throwable throwable) {
        super(UserSessionHelper.getErrorMessage(throwable));
        this.throwable = throwable;
    }

    public ResponseException(Throwable throwable, boolean netError) {
        super(UserSessionHelper.getErrorMessageWithRetry(throwable, netError));
        this.throwable = throwable;
        this.netError = netError;
    }

}
