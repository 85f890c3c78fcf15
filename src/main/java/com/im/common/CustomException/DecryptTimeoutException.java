/*
 * Throwable whose message is always its own class name, "DecryptTimeoutException".
 */
package com.im.common.CustomException;

public class DecryptTimeoutException extends Throwable {
    public DecryptTimeoutException() {
        super("DecryptTimeoutException");
    }
}
