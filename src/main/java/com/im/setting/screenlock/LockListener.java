/*
 * Callbacks from the lock screen views to whatever hosts the lock screen.
 */
package com.im.setting.screenlock;

public interface LockListener {

	void onPasswordComplete(String password);

	int getBiometricType();

	boolean isFingerprintDisabled();

	void onFingerprintRequested();

	void onErrorWaitStarted();
}
