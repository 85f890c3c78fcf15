package com.im.chat.recent.unread;

public class UnreadManager {
}
