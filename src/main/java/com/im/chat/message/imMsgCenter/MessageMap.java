/*
 * A thread-safe map from string keys to messages, with no added behavior.
 */
package com.im.chat.message.imMsgCenter;

import com.im.chat.message.model.DefaultImplMessage;

import java.util.concurrent.ConcurrentHashMap;

public class MessageMap extends ConcurrentHashMap<String, DefaultImplMessage> {
}
