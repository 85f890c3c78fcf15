/*
 * Declares an empty, final class with no fields, constructors or methods of its own.
 */
package com.im.chat.chatwindow.widgets.panels.input;

public final class EmptyCalculatorHolder {
}
