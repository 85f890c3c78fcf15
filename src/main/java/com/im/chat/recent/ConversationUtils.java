package com.im.chat.recent;

/**
 * The recent-list helpers under the name that part of the app calls them by; they stand in
 * ConversationManager.
 */
public class ConversationUtils extends ConversationManager {
}
