/*
 * Identifies the device's vendor ROM and answers whether the app may start activities from the
 * background on it. Detection runs once, on the first isRom call: it reads vendor system
 * properties through the getprop shell command, falls back to Build.DISPLAY and then
 * Build.MANUFACTURER, and caches the result in two static fields that every later check reuses.
 * hasBackgroundStartPermission uses the detected ROM to choose between an app-ops check made
 * through reflection and a query to a vendor content provider.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenlenix.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class RomUtils {
    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_FLYME = "FLYME";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_SMARTISAN = "SMARTISAN";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_QIKU = "QIKU";
    public static final String ROM_SAMSUNG = "SAMSUNG";
    private static final String TAG = "Rom";
    private static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    private static final String PROP_OPPO_VERSION = "ro.build.version.opporom";
    private static final String PROP_SMARTISAN_VERSION = "ro.smartisan.version";
    private static final String PROP_VIVO_VERSION = "ro.vivo.os.version";
    /**
     * Detected ROM name, null until the first isRom call; after that it is one of the MIUI, EMUI,
     * OPPO, VIVO, SMARTISAN or FLYME constants or the upper-cased Build.MANUFACTURER, so SAMSUNG
     * and QIKU can only come from that manufacturer fallback.
     */
    private static String romType = null;
    /**
     * Filled during the same detection pass: the matching property value, Build.DISPLAY when Flyme
     * is recognised, or "unknown" for the manufacturer fallback.
     */
    private static String romVersion = null;

    /**
     * Only MIUI and VIVO get a real check; any other ROM is reported as allowed. Each
     * isMiui/isVivo call runs ROM detection first if it has not run yet.
     */
    public static boolean hasBackgroundStartPermission(Context context) {
        if (RomUtils.isMiui()) {
            return RomUtils.checkOpNoThrowAllowed(context);
        } else if (RomUtils.isVivo()) {
            return RomUtils.checkVivoBackgroundPermission(context);
        } else {
            return true;
        }
    }

    /**
     * Once romType is cached, the probe chain is skipped and only the case-insensitive comparison
     * runs. On the first call the properties are tried in the order MIUI, EMUI, OPPO, VIVO,
     * Smartisan, and the first non-empty one wins; e.g. if the MIUI property is empty but the EMUI
     * one holds a version string, the ROM becomes EMUI and that string is kept as the version.
     */
    public static boolean isRom(String currentRom) {
        String rom = "unknown";
        if (RomUtils.romType != null) {
            return RomUtils.romType.equalsIgnoreCase(currentRom);
        } else if (!TextUtils.isEmpty((String) (RomUtils.romVersion = RomUtils.getSystemProperty("ro.miui.ui.version.name")))) {
            rom = RomUtils.ROM_MIUI;
        } else if (!TextUtils.isEmpty((String) (RomUtils.romVersion = RomUtils.getSystemProperty("ro.build.version.emui")))) {
            rom = RomUtils.ROM_EMUI;
        } else if (!TextUtils.isEmpty((String) (RomUtils.romVersion = RomUtils.getSystemProperty("ro.build.version.opporom")))) {
            rom = RomUtils.ROM_OPPO;
        } else if (!TextUtils.isEmpty((String) (RomUtils.romVersion = RomUtils.getSystemProperty("ro.vivo.os.version")))) {
            rom = RomUtils.ROM_VIVO;
        } else if (!TextUtils.isEmpty((String) (RomUtils.romVersion = RomUtils.getSystemProperty("ro.smartisan.version")))) {
            rom = RomUtils.ROM_SMARTISAN;
        } else {
            RomUtils.romVersion = Build.DISPLAY;
            // Flyme has no property probe here; it is recognised only by its name appearing, in
            // any letter case, in the build display string.
            if (RomUtils.romVersion.toUpperCase().contains(RomUtils.ROM_FLYME)) {
                rom = RomUtils.ROM_FLYME;
            } else {
                RomUtils.romVersion = "unknown";
                rom = Build.MANUFACTURER.toUpperCase();
            }
        }
        RomUtils.romType = rom;
        return RomUtils.romType.equalsIgnoreCase(currentRom);
    }

    /**
     * Calls isRom with an empty string only for its side effect of filling the cache; the
     * comparison result is ignored.
     */
    public static String getRomType() {
        if (RomUtils.romType == null) {
            RomUtils.isRom("");
        }
        return RomUtils.romType;
    }

    /**
     * Runs getprop in a child process and returns just the first line of its output, or null when
     * no line was read or the process could not be started. Callers test the result with
     * TextUtils.isEmpty, so null and an empty line both count as an absent property.
     */
    public static String getSystemProperty(String propName) {
        BufferedReader input = null;
        String result;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = input.readLine();
            input.close();
            return line;
        } catch (IOException e) {
            Log.e("Rom", "Unable to read prop " + propName, e);
            result = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException closeException) {
                    LogUtils.logException(closeException);
                }
            }

        }

        return result;
    }

    public static String getRomVersion() {
        if (RomUtils.romVersion == null) {
            RomUtils.isRom("");
        }

        return RomUtils.romVersion;
    }

    public static boolean isQiku() {
        // No property probe yields "360", so that half can only match through the upper-cased
        // manufacturer name.
        return RomUtils.isRom("QIKU") || RomUtils.isRom("360");
    }

    public static boolean isEmui() {
        return RomUtils.isRom("EMUI");
    }

    public static boolean isFlyme() {
        return RomUtils.isRom("FLYME");
    }

    public static boolean isMiui() {
        return RomUtils.isRom("MIUI");
    }

    public static boolean isOppo() {
        return RomUtils.isRom("OPPO");
    }

    public static boolean isSamsung() {
        return RomUtils.isRom("SAMSUNG");
    }

    public static boolean isSmartisan() {
        return RomUtils.isRom("SMARTISAN");
    }

    public static boolean isVivo() {
        return RomUtils.isRom("VIVO");
    }

    /**
     * Any exception during the reflective call, including the one from a null AppOpsManager,
     * leaves isAllow true, so a failed check reads as allowed.
     */
    public static boolean checkOpNoThrowAllowed(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService("appops");
        boolean isAllow = true;

        try {
            // 反射调用 checkOpNoThrow，结果为 0 表示允许
            Class<?> cl = ops.getClass();
            Class[] opParamsClazz = new Class[]{Integer.TYPE, Integer.TYPE, String.class};
            Method checkOpMethod = cl.getMethod("checkOpNoThrow", opParamsClazz);
            if (checkOpMethod != null) {
                // The operation code and the uid are boxed to match the two int parameters looked
                // up above, and the returned Integer is unboxed before the comparison.
                isAllow = (Integer) checkOpMethod.invoke(ops, new Object[]{Integer.valueOf(10021), Integer.valueOf(android.os.Process.myUid()), context.getPackageName()}) == 0;
            }
        } catch (Exception e) {
        }

        return isAllow;
    }

    /**
     * The package name goes both into the selection string and into its single selection argument.
     * A null cursor or any Throwable also returns true, so only a row whose state is not 1 denies
     * the permission.
     */
    public static boolean checkVivoBackgroundPermission(Context context) {
        String pkg_name = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
        String[] selectionArgs = new String[]{pkg_name};

        try {
            // 查询 currentstate，为 1 时返回 true；查不到记录时视为允许
            Cursor cursor = context.getContentResolver().query(uri, (String[]) null, context.getPackageName(), selectionArgs, (String) null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return true;
                }

                int currentState = cursor.getInt(cursor.getColumnIndex("currentstate"));
                cursor.close();
                return currentState == 1;
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        return true;
    }

    /**
     * Whether a paste reads the app's own rich clip (custom-emoji entities in the clip's HTML slot,
     * see ScreenUtils.copyToClipboard). The chat composer (TextWatcherEditText) reads it on every
     * ROM, so no ROM is left out.
     */
    public static boolean shouldHandleRichPaste() {
        return true;
    }
}
