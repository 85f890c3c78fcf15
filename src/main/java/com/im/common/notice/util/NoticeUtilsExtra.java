/*
 * Declares an empty final class with no fields or methods.
 */
package com.im.common.notice.util;

public final class NoticeUtilsExtra {
}
