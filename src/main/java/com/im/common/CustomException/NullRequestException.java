/*
 * Throwable with the fixed message "null request" and no extra fields.
 */
package com.im.common.CustomException;

public class NullRequestException extends Throwable {
    public NullRequestException() {
        super("null request");
    }
}
