/*
 * Throwable with the fixed message "No permission" and no other data.
 */
package com.im.common.CustomException;

public class NoPermissionException extends Throwable {
    public NoPermissionException() {
        super("No permission");
    }
}
