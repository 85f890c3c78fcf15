package com.im.setting.screenlock;

/**
 * Target of the lock input pad. Digits are appended in entry order, and delete removes the last
 * one.
 */
public interface PasswordInput {

	/**
	 * 追加一位密码
	 *
	 * @param password 密码
	 */
	void append(String password);

	/**
	 * 清除密码
	 */
	void clear();

	/**
	 * 删除最后一位密码
	 */
	void delete();

}
