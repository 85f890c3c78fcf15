/*
 * Empty final class with no fields, methods or behavior.
 */
package com.im.chat.group;

public final class GroupPermissionPlaceholder {
}
