/*
 * Declares the final class CallTimer with no fields or methods.
 */
package com.im.chat.call;

public final class CallTimer {
}
