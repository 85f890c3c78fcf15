/*
 * Single callback reporting whether a fingerprint attempt succeeded or failed.
 */
package com.im.setting.screenlock;

public interface FingerprintCallback {
	void onResult(boolean success);
}
