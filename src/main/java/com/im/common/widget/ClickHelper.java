/*
 * Ignores a click when NoDoubleClickUtils flags the view's hash code as a repeat; otherwise calls
 * doClick.
 */
package com.im.common.widget;

import android.view.View;

import com.zenlenix.utils.NoDoubleClickUtils;

public final class ClickHelper {

    @Deprecated
    public static void safeClick(SafeClickListener safeClickListener, View view) {
        if (NoDoubleClickUtils.isDoubleClickId(view.hashCode())) {
            return;
        }

        safeClickListener.doClick(view);
    }
}
