/*
 * Extends Throwable, so it is checked; it declares no members.
 */
package com.im.common.CustomException;

public class EmptyDataException extends Throwable {
}
