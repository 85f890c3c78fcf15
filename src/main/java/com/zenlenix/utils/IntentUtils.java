/*
 * Starts activities and opens URLs through the currently registered activity, resolving the target
 * class against the application context. Every method except startActivityForResult catches and
 * logs any exception, so failures such as an unknown class or no matching activity are not
 * reported to the caller.
 */
package com.zenlenix.utils;

import android.content.Intent;
import android.net.Uri;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;

/**
 * Launches go through BaseActivity.instance, so a current activity must be registered.
 */
public class IntentUtils {

    public static void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            BaseActivity.instance.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void startActivity(final Class<?> c, final Intent intent) {
        try {
            Intent in = intent;
            if (in == null) {
                in = new Intent();
            }

            // A caller-supplied intent is modified in place; its component is replaced with the
            // given class.
            in.setClass(BaseApplication.getInstance(), c);
            BaseActivity.instance.startActivity(in);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void startActivityByName(final String c, final Intent intent) {
        try {
            Intent in = intent;
            if (in == null) {
                in = new Intent();
            }
            // The class is resolved by its fully qualified name at run time; an unknown name
            // throws ClassNotFoundException, which is logged.
            in.setClass(BaseApplication.getInstance(), Class.forName(c));
            BaseActivity.instance.startActivity(in);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Unlike the other methods, this one lets exceptions propagate to the caller.
     */
    public static void startActivityForResult(final Class<?> c, final Intent intent, final int requestCode) {
        Intent in = intent;
        if (in == null) {
            in = new Intent();
        }

        in.setClass(BaseApplication.getInstance(), c);
        BaseActivity.instance.startActivityForResult(in, requestCode);
    }

}
