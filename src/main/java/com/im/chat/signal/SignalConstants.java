/*
 * Shared millisecond intervals (TWO_HOURS_MS is 7,200,000), a retry count, and a prekey batch
 * limit.
 */
package com.im.chat.signal;

public interface SignalConstants {
    long ONE_HOUR_MS = 60L * 60L * 1000L;
    long TWO_HOURS_MS = 2L * ONE_HOUR_MS;
    long SHORT_INTERVAL_MS = 2000L;

    int DEFAULT_RETRY_COUNT = 2;
    int MAX_PREKEY_BATCH = 6;
}
