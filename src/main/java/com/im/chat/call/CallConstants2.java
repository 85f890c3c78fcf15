/*
 * Declares an empty final class with no fields, constants or methods.
 */
package com.im.chat.call;

public final class CallConstants2 {
}
