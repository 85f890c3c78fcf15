/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.im.chat.signal;

public class EmptySignal {}
