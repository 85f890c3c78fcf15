/*
 * Checked throwable with the fixed message "activity destroyed"; getMessage just returns the
 * superclass message.
 */
package com.im.common.CustomException;

public class ActivityDestroyedException extends Throwable {
    public ActivityDestroyedException() {
        super("activity destroyed");
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
