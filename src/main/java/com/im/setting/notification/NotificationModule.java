/*
 * Declares a final class whose body is empty.
 */
package com.im.setting.notification;

public final class NotificationModule {
}
