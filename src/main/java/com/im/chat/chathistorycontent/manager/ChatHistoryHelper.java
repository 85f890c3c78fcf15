/*
 * Declares an empty final class with no fields or methods.
 */
package com.im.chat.chathistorycontent.manager;

public final class ChatHistoryHelper {

}
