/*
 * Turns setting codes into display resources: a mute-duration code into a count and a localized
 * plural unit, a device into an icon drawable, and a 429 code into a localized message.
 */
package com.im.setting.manager;

import android.content.Context;
import android.content.res.Resources;

import com.im.R;
import com.im.main.MyApplication;

import im.Device;

public class SettingDisplayUtil {
    public static String getMuteDurationText(Context context, int durationType){
        String text = "";
        Resources resource = context.getResources();
        // Codes map as 1 to one week, 2 to one month, 3 to three months and 4 to six months. Any
        // other value, including 0 or a negative one, gives the "never" string. For example, 3
        // passes count 3 to the month plural and returns "3 " plus that unit.
        if (durationType == 1){
            int count = 1;
            String textUnit = resource.getQuantityString(R.plurals.week, count);
            text = count + " " + textUnit;
        } else if (durationType == 2){
            int count = 1;
            String textUnit = resource.getQuantityString(R.plurals.month, count);
            text = count + " " + textUnit;
        } else if (durationType == 3){
            int count = 3;
            String textUnit = resource.getQuantityString(R.plurals.month, count);
            text = count + " " + textUnit;
        } else if (durationType == 4){
            int count = 6;
            String textUnit = resource.getQuantityString(R.plurals.month, count);
            text = count + " " + textUnit;
        } else {
            text = context.getString(R.string.privacy_never);
        }
        return text;
    }

    public static int getDeviceIcon(Device item) {
        // A sealed device always gets the paper key icon, whatever its app id.
        if (item.getSealed())
            return R.drawable.paper_key;
        // App ids come in pairs per platform (1/8, 2/9, 3/10), 11 stands alone, and any unlisted
        // id falls back to the PC icon.
        switch (item.getAppId()) {
            case 1:
            case 8:
                return R.drawable.device_ios;
            case 2:
            case 9:
                return R.drawable.device_android;
            case 3:
            case 10:
                return R.drawable.device_mac;
            case 11:
                return R.drawable.device_linux;
            default:
                return R.drawable.device_pc;
        }
    }

    public static String getRateLimitMessage(int code) {
        // 429: too many requests
        if (code == 429) {
            return MyApplication.getInstance().getString(R.string.str_too_many_requests);
        }
        // Every other code gives null, so callers must check for it.
        return null;
    }
}
