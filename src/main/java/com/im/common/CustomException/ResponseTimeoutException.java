/*
 * A checked Throwable with only the implicit no-argument constructor.
 */
package com.im.common.CustomException;

public class ResponseTimeoutException extends Throwable {
}
