/*
 * Declares an empty final class with no fields, methods or constructors of its own.
 */
package com.im.chat.chatwindow.list.menu;

public final class MenuMarker {
}
