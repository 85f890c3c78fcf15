/*
 * Int error codes for scheduled-message operations; 0 is a network problem and -1 a common error.
 */
package com.im.chat.message.schedule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScheError {
  int ERROR_NETWORK_PROBLEM = 0;
  int ERROR_COMMON = -1;
  int ERROR_EXCEED_LIMIT = 1;
  int ERROR_SERVER_FAILED = 2;
  int ERROR_BAD_PARAM = 3;
}
