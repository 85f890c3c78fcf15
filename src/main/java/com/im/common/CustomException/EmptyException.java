/*
 * Throwable with no message, so getMessage returns null.
 */
package com.im.common.CustomException;

public class EmptyException extends Throwable {
}
