/*
 * An empty checked Throwable subclass with no message or cause constructor.
 */
package com.im.common.CustomException;

public class InvalidDataException extends Throwable {
}
