/*
 * A direct Throwable subclass, checked, with only the default constructor.
 */
package com.im.common.CustomException;

public class ConnectionClosedException extends Throwable {
}
