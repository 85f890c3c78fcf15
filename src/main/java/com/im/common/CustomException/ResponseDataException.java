/*
 * Direct Throwable subclass, checked by the compiler, declaring no fields or constructors.
 */
package com.im.common.CustomException;

public class ResponseDataException extends Throwable {
}
