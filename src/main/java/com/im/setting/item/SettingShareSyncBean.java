/*
 * Holds one reflective Method together with the setting key, alternative keys and numeric types it
 * serves, built by chained setters that each return this. match accepts a key and type when the
 * type is in typeArray, the key is in keys, or the key equals key.
 */
package com.im.setting.item;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SettingShareSyncBean {
    private Method method;
    private String key;
    private String[] keys;
    private int[] typeArray;

    /**
     * Only stored and returned here; match does not read it.
     */
    private boolean multiResult;

    private boolean isKeysMatch() {
        return keys != null && keys.length > 0;
    }

    private boolean isTypeMatch() {
        return typeArray != null && typeArray.length > 0;
    }

    public String getKey() {
        return key;
    }

    public Method getMethod() {
        return method;
    }

    public boolean isMultiResult() {
        return multiResult;
    }

    /**
     * Checks run in order and the first hit wins: with typeArray {3}, type 3 matches whatever the
     * key. Null or empty arrays are skipped.
     */
    public boolean match(String key, int type) {
        if (isTypeMatch()) {
            for (int t : typeArray) {
                if (t == type) {
                    return true;
                }
            }
        }
        if (isKeysMatch()) {
            for (String k : keys) {
                if (key.equals(k)) {
                    return true;
                }
            }
        }
        // TextUtils.equals treats two nulls as equal, so a null key matches a bean with no key
        // set.
        return TextUtils.equals(key, getKey());
    }

    public SettingShareSyncBean setKey(String key) {
        this.key = key;
        return this;
    }

    public SettingShareSyncBean setKeys(String[] keys) {
        this.keys = keys;
        return this;
    }

    public SettingShareSyncBean setMethod(Method method) {
        this.method = method;
        return this;
    }

    public SettingShareSyncBean setMultiResult(boolean multiResult) {
        this.multiResult = multiResult;
        return this;
    }

    public SettingShareSyncBean setTypeArray(int[] typeArray) {
        this.typeArray = typeArray;
        return this;
    }
}
