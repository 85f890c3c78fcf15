/*
 * Builds the lock-screen logger for a given user id.
 */
package com.im.setting.screenlock;

class LockLoggerFactory {

	static ScreenLockLoggerBase create(long uid) {
		return new ScreenLockLoggerImpl(uid);
	}
}
