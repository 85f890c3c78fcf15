/*
 * Empty final class with no fields, methods or constructors.
 */
package com.im.common.notice;

public final class NoticeDefaults {

}
