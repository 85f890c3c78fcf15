/*
 * Shared setting constants: a request code, the incoming-call permission bit, string keys for
 * settings and ringtones, and the lock-screen notify modes with their default.
 */
package com.im.setting.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SettingConstant
{
    public static final int SETTING_REQUEST_CODE = 3003;

    /** Bit of a device's permissions that turns incoming calls off on that device. */
    public static final int PERMISSION_INCOMING_CALL = 1;

    public static final String DEVICES_CHANGE = "devices_change";
    public static final String SHOW_NSFW_SWITCH_CHANGE = "show_nsfw_switch_change";
    public static final String MOBILE_NOTIFICATION = "mobileNotification";

    // 锁屏模式枚举
    @Retention(RetentionPolicy.SOURCE)
    public @interface LockNotifyMode {
        int CHAT_AND_TYPE = 1;
        int ONLY_NEW = 0;
        int NORMAL = 2;
    }
    /**
     * This is not final, so assignments elsewhere change the default for later readers; it starts
     * at CHAT_AND_TYPE, value 1, while ONLY_NEW is 0.
     */
    public static int defaultMode = LockNotifyMode.CHAT_AND_TYPE;

    public static final String SOUND_TITLE = "SoundTitle";
    public static final String CUSTOM_RINGTONE_LIST = "custom_ringtone_list";
    /**
     * RINGTONE_SINGLE and RINGTONE_GROUP both begin with this prefix.
     */
    public static final String RINGTONE_PREFIX = "ringtone_";
    public static final String RINGTONE_SINGLE = "ringtone_single";
    public static final String RINGTONE_GROUP = "ringtone_group";
    public static final String FIRST_NO_DATA = "firstNoData";
    public static final String SHOW_REACTION = "show_reaction";
}
