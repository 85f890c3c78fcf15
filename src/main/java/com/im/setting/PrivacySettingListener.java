/*
 * Declares one asynchronous fetch that reports a success flag and a message text.
 */
package com.im.setting;

import com.zenlenix.CallbackUtils;

public interface PrivacySettingListener {
    void fetchSetting(boolean showLoading, CallbackUtils.BiCallback<Boolean, String> callback);
}
