/*
 * Checked exception for user-account failures, carrying an optional error code, network-error
 * flag, cause and protocol packet; most constructors build the message through UserSessionHelper
 * from the code, error or cause.
 */
package com.im.user.uinfo;

import com.im.common.pbManageCenter.Packet;
import com.im.user.uinfo.util.UserSessionHelper;

public class UserException extends Exception {

    public int errorCode;
    public boolean netError;

    private Packet msgProtocol;

    public Throwable throwable;

    public UserException() {
        super();
    }

    public Packet getMsgProtocol() {
        return msgProtocol;
    }

    /**
     * Returns this, so the packet can be attached in the same expression that creates the
     * exception.
     */
    public UserException setMsgProtocol(Packet msgProtocol) {
        this.msgProtocol = msgProtocol;
        return this;
    }

    public UserException(String message) {
        super(message);
    }

    public UserException(int errorCode) {
        super(UserSessionHelper.getErrorMessageByCode(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * errorCode stays 0 here; among the constructors only the int one sets it.
     */
    public UserException(im.Error error) {
        super(UserSessionHelper.getErrorMessageByError(error));
    }

    public UserException(Throwable throwable) {
        super(UserSessionHelper.getErrorMessage(throwable));
        this.throwable = throwable;
    }

    public UserException(Throwable throwable, boolean netError) {
        super(UserSessionHelper.getErrorMessageWithRetry(throwable, netError));
        this.throwable = throwable;
        this.netError = netError;
    }
}
