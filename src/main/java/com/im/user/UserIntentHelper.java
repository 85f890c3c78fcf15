/*
 * Builds and launches intents that open screens for a given user. buildIntent turns a TargetIntent
 * into an explicit Intent with its action, flags and extras, converting each extra through
 * putExtraValue and toPrimitiveArray. buildMainIntent uses that intent directly only when the user
 * is the current one (or 0) and a MainActivity instance exists. Otherwise it routes through
 * MainActivity, with the user ID and the TargetIntent as extras. startMainActivity and
 * startUserActivity launch the result.
 */
package com.im.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zenlenix.utils.LogUtils;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class UserIntentHelper {


    /**
     * Lint's WrongConstant check is suppressed because addFlags receives a plain int from
     * TargetIntent instead of named Intent flag constants. Extras are copied in the map's
     * iteration order, and a value that no branch of putExtraValue handles is left out.
     */
    @SuppressLint("WrongConstant")
    public static Intent buildIntent(Context context, TargetIntent extraIntent) {
        Intent i = new Intent(context, extraIntent.getClazz());
        i.setAction(extraIntent.getAction());
        i.addFlags(extraIntent.getFlags());

        HashMap<String, Object> exMap = extraIntent.getExtraMap();
        if (exMap != null && !exMap.isEmpty()) {
            Set<String> keys = exMap.keySet();
            for (String key : keys) {
                Object value = exMap.get(key);
                putExtraValue(i, key, value);
            }
        }

        return i;
    }

    public static Intent buildMainIntent(Context context, long userId, TargetIntent targetIntent) {
        Intent i;
        // User ID 0 counts as the current user, so buildMainIntent(context, 0, target) returns the
        // target intent itself while MainActivity is alive.
        boolean logicLogin = userId == CurrentUser.getUserId();
        if (!logicLogin && userId == 0) {
            logicLogin = true;
        }
        boolean isActive = MainActivity.getInstance() != null;
        if (logicLogin && isActive) {
            i = buildIntent(context, targetIntent);
        } else {
            // MainActivity receives the user ID and the whole TargetIntent. SINGLE_TOP with
            // CLEAR_TOP brings back an existing MainActivity and removes activities above it.
            // putExtra compiles here only because TargetIntent has a type that one of its
            // overloads accepts, such as Parcelable or Serializable.
            i = new Intent(context, MainActivity.class);
            i.putExtra("user_id", userId);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("target_intent", targetIntent);
            // A context that is not an Activity has no task to join, so Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        return i;
    }

    /**
     * Stores one value using the putExtra overload for its runtime type. The first matching
     * instanceof wins, so moving a check changes which overload stores a value; for example, a
     * String already matches CharSequence. A null value matches nothing and is skipped. Any
     * exception is logged and the key is left out.
     */
    private static void putExtraValue(Intent intent, String key, Object value) {
        try {
            if (value instanceof Boolean) {
                intent.putExtra(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Boolean[]) {
                // Boxed arrays are converted to primitive arrays because Intent has array
                // overloads only for the primitive forms.
                intent.putExtra(key, (boolean[]) toPrimitiveArray((Object[]) value, boolean.class));
            } else if (value instanceof Character) {
                intent.putExtra(key, ((Character) value).charValue());
            } else if (value instanceof Character[]) {
                intent.putExtra(key, (char[]) toPrimitiveArray((Object[]) value, char.class));
            } else if (value instanceof Byte) {
                intent.putExtra(key, ((Byte) value).byteValue());
            } else if (value instanceof Byte[]) {
                intent.putExtra(key, (byte[]) toPrimitiveArray((Object[]) value, byte.class));
            } else if (value instanceof CharSequence) {
                intent.putExtra(key, (CharSequence) value);
            } else if (value instanceof CharSequence[]) {
                intent.putExtra(key, (CharSequence[]) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, ((Double) value).doubleValue());
            } else if (value instanceof Double[]) {
                intent.putExtra(key, (double[]) toPrimitiveArray((Object[]) value, double.class));
            } else if (value instanceof Float) {
                intent.putExtra(key, ((Float) value).floatValue());
            } else if (value instanceof Float[]) {
                intent.putExtra(key, (float[]) toPrimitiveArray((Object[]) value, float.class));
            } else if (value instanceof Integer) {
                intent.putExtra(key, ((Integer) value).intValue());
            } else if (value instanceof Integer[]) {
                intent.putExtra(key, (int[]) toPrimitiveArray((Object[]) value, int.class));
            } else if (value instanceof Long) {
                intent.putExtra(key, ((Long) value).longValue());
            } else if (value instanceof Long[]) {
                intent.putExtra(key, (long[]) toPrimitiveArray((Object[]) value, long.class));
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable)value);
            } else if (value instanceof Parcelable[]) {
                intent.putExtra(key, (Parcelable[]) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else if (value instanceof Short) {
                intent.putExtra(key, ((Short) value).shortValue());
            } else if (value instanceof Short[]) {
                intent.putExtra(key, (short[]) toPrimitiveArray((Object[]) value, short.class));
            } else if (value instanceof String) {
                intent.putExtra(key, (String)value);
            } else if (value instanceof String[]) {
                intent.putExtra(key, (String[]) value);
            } else if (value instanceof ArrayList) {
                ArrayList arrayList = (ArrayList) value;
                if (arrayList != null && arrayList.size() > 0) {
                    Object v = arrayList.get(0);
                    if (v instanceof Integer) {
                        intent.putIntegerArrayListExtra(key, (ArrayList) value);
                    } else if (v instanceof CharSequence) {
                        intent.putCharSequenceArrayListExtra(key, (ArrayList) value);
                    } else if (v instanceof Parcelable) {
                        intent.putParcelableArrayListExtra(key, (ArrayList) value);
                    } else if (v instanceof String) {
                        intent.putStringArrayListExtra(key, (ArrayList) value);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a primitive array of the same length and lets Array.set unbox each element, so
     * Integer[]{1, 2} becomes int[]{1, 2}. A null element cannot be unboxed, so Array.set throws,
     * putExtraValue catches the exception, and that extra is dropped.
     */
    private static Object toPrimitiveArray(Object[] src, Class<?> componentType) {
        Object dst = Array.newInstance(componentType, src.length);
        for (int n = 0; n < src.length; n++) {
            Array.set(dst, n, src[n]);
        }
        return dst;
    }

    public static void startMainActivity(Context context, long userId, TargetIntent targetIntent) {
        context.startActivity(buildMainIntent(context, userId, targetIntent));
    }

    /**
     * Unlike buildMainIntent, this always targets MainActivity with the user ID and never carries
     * a TargetIntent. Its flags match the fallback path there.
     */
    public static void startUserActivity(Context context, long userId) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("user_id", userId);
        boolean logicLogin = userId == CurrentUser.getUserId();
        if (!logicLogin && userId == 0) {
            logicLogin = true;
        }
        boolean isActive = MainActivity.getInstance() != null;
        if (!(logicLogin && isActive)) {
            i.putExtra("user_id", userId);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

}
