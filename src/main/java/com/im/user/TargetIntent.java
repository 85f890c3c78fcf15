/*
 * Serializable description of a screen to launch later: a target class, flags combined by OR, an
 * optional action and an extras map.
 */
package com.im.user;

import java.io.Serializable;
import java.util.HashMap;

public class TargetIntent implements Serializable{
    Class clazz = null;
    int mFlags;
    private String mAction;
    /**
     * Stays null until the first putExtra, so getExtraMap returns null when no extras were added.
     * Because the class is Serializable, any value put here must also be serializable for the
     * object to be written.
     */
    HashMap<String, Object> extraMap = null;

    public TargetIntent(Class clazz) {
        this.clazz = clazz;
    }

    public void putExtra(String name, Object value) {
        if (extraMap == null) {
            extraMap = new HashMap<String, Object>();
        }
        extraMap.put(name, value);

    }

    public HashMap<String, Object> getExtraMap() {
        return extraMap;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public int getFlags() {
        return mFlags;
    }

    /**
     * Flags accumulate and are never cleared, e.g. adding 0x1 then 0x4 leaves 0x5.
     */
    public void addFlags(int flags) {
        mFlags |= flags;
    }
    public String getAction() {
        return mAction;
    }

    public void setAction(String mAction) {
        this.mAction = mAction;
    }
}
