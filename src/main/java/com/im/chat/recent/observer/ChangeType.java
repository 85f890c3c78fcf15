/*
 * Int codes that tag which dialog attribute changed, numbered 1 to 23 without gaps;
 * DialogPinManager records PIN. SOURCE retention keeps the annotation out of compiled classes, so
 * it only marks int values for tools and readers.
 */
package com.im.chat.recent.observer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChangeType {
    int AIT = 1;
    int DESTRUCT_TIME = 2;
    int TRUSTED = 3;
    int MUTE = 4;
    int PIN = 5;
    int LEFT = 6;
    int SECURED = 7;
    int DELETE = 8;
    int ARCHIVE = 9;
    int FAIL_MESSAGE = 10;
    int SNOOZE = 11;
    int REACTED = 12;
    int MESSAGE_LIMIT = 13;
    int TOPIC_CATEGORY = 14;
    int TOPIC_ORDER = 15;
    int TOPIC_CLOSE = 16;
    int TOPIC_ADD = 17;
    int TOPIC_NAME_CHANGE = 18;
    int TOPIC_TYPE = 19;
    int TOPIC_UNREAD_MUTED_STATUS = 20;
    int COPY_FORWARD_ENABLE = 21;
    int SAVE_MEDIA_ENABLE = 22;
    int SCREEN_SHOT_ENABLE = 23;
}
