package com.im.common.util;

import java.lang.ref.WeakReference;

/**
 * A listener held weakly, so a registry does not keep it alive.
 */
public class WeakMonitorRef<T> extends WeakReference<T> {

    public WeakMonitorRef(T referent) {
        super(referent);
    }
}
