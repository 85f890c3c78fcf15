/*
 * Int constants for a scheduled message's local send state; -1 means not scheduled.
 */
package com.im.chat.message.schedule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LocalState {
  int STATE_NOT_SCHEDULE = -1;
  int STATE_SCHEDULE_SENDING = 0;
  int STATE_SCHEDULE_SENT = 1;
  int STATE_SEND_FAILED = 2;
  int STATE_MSG_SENT = 3;
}
