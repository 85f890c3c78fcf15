/*
 * Callback interface that passes one password string to an observer.
 */
package com.im.setting.screenlock;

public interface PasswordObserver {
	void onInput(String password);
}
