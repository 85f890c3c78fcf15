/*
 * Throwable with the fixed message "bad time req"; it is not an Exception, so catch (Exception)
 * blocks skip it.
 */
package com.im.common.CustomException;

public class BadTimeRequestException extends Throwable {
    public BadTimeRequestException() {
        super("bad time req");
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
