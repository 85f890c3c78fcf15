/*
 * Attaches cancel, dismiss and show listeners to a Dialog by building Messages aimed at the
 * dialog's private mListenersHandler, found by reflection on the dialog's class and then its
 * superclasses. The listener goes in the message's obj with a local what code, and the message is
 * stored through setCancelMessage, setDismissMessage or the private mShowMessage field. If no
 * handler is found, each setter falls back to the plain public listener setter. Two small callback
 * classes carry a value captured at construction into their handler method.
 */
package com.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;

import java.lang.reflect.Field;

public class DialogListeners {
    private static final int WHAT_DISMISS = 0x43;
    private static final int WHAT_CANCEL = 0x44;
    private static final int WHAT_SHOW = 0x45;

    /**
     * Checks the runtime class first, then each superclass in turn, and returns null if no class
     * declares the name.
     */
    private static Field findField(Dialog d, String fieldName) {
        Class clz = d.getClass();
        Field field = findDeclaredField(clz, fieldName);
        Class parent = d.getClass().getSuperclass();
        while (field == null && parent != null) {
            field = findDeclaredField(parent, fieldName);
            parent = parent.getSuperclass();
        }
        return field;
    }

    /**
     * Each class that lacks the field logs an exception here, so a search that has to climb the
     * hierarchy logs once per miss.
     */
    private static Field findDeclaredField(Class clz, String fieldName) {
        try {
            return clz == null ? null : clz.getDeclaredField(fieldName);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Keeps climbing while the value read is null, so a declared but unset field counts as not
     * found; any reflection failure in getFieldValue is silently treated as null.
     */
    private static Handler getListenersHandler(Dialog dialog) {
        Handler mListenersHandler = (Handler) getFieldValue(dialog, "mListenersHandler", dialog.getClass());
        Class parent = dialog.getClass().getSuperclass();
        while (mListenersHandler == null && parent != null) {
            mListenersHandler = (Handler) getFieldValue(dialog, "mListenersHandler", parent);
            parent = parent.getSuperclass();
        }
        return mListenersHandler;
    }

    private static Object getFieldValue(Dialog dialog, String fieldName, Class clz) {
        Field field;
        Object value = null;
        try {
            field = clz.getDeclaredField(fieldName);
            if (dialog != null) {
                field.setAccessible(true);
                value = field.get(dialog);
            }
        } catch (Exception e) {
        }
        return value;
    }
    
    public static void setCancelListenerCompat(Dialog dialog, @Nullable DialogInterface.OnCancelListener listener) {
        if (dialog == null) return;
        Handler handler = getListenersHandler(dialog);
        // A null listener with a handler present clears the stored message; with no handler, the
        // public setter is called, even with null.
        if (listener == null || handler == null) {
            if (handler == null) dialog.setOnCancelListener(listener);
            else dialog.setCancelMessage(null);
            return;
        }
        Message cancel = handler.obtainMessage();
        cancel.setTarget(handler);
        cancel.what = WHAT_CANCEL;
        cancel.obj = listener;
        dialog.setCancelMessage(cancel);
    }

    public static void setDismissListenerCompat(Dialog dialog, @Nullable DialogInterface.OnDismissListener listener) {
        if (dialog == null) return;
        Handler handler = getListenersHandler(dialog);
        if (listener == null || handler == null) {
            if (handler == null) dialog.setOnDismissListener(listener);
            else dialog.setDismissMessage(null);
            return;
        }
        Message dismiss = handler.obtainMessage();
        dismiss.setTarget(handler);
        dismiss.what = WHAT_DISMISS;
        dismiss.obj = listener;
        dialog.setDismissMessage(dismiss);
    }

    public static void setShowListenerCompat(Dialog dialog, @Nullable DialogInterface.OnShowListener listener) {
        if (dialog == null) return;
        Handler handler = getListenersHandler(dialog);
        if (listener == null || handler == null) {
            if (handler == null) dialog.setOnShowListener(listener);
            else setShowMessage(dialog, null);
            return;
        }
        Message show = handler.obtainMessage();
        show.setTarget(handler);
        show.what = WHAT_SHOW;
        show.obj = listener;
        setShowMessage(dialog, show);
    }

    /**
     * Does nothing if no class declares mShowMessage, in which case the show listener is quietly
     * not installed.
     */
    private static void setShowMessage(Dialog dialog, Message message) {
        if (dialog == null) return;
        try {
            Field field = findField(dialog, "mShowMessage");
            if (field != null) {
                field.setAccessible(true);
                field.set(dialog, message);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Holds a value fixed at construction and passes it, with the dialog and button index, to
     * handleClick on every click.
     */
    public abstract static class ClickCallback<I> implements DialogInterface.OnClickListener {
        I value;

        public ClickCallback(I value) {
            this.value = value;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleClick(value, dialog, which);
        }

        public abstract void handleClick(I value, DialogInterface dialog, int which);
    }

    /**
     * Same pattern for cancellation: the captured value is handed to handleCancel.
     */
    public abstract static class CancelCallback<I> implements DialogInterface.OnCancelListener {
        I value;

        public CancelCallback(I value) {
            this.value = value;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            handleCancel(value, dialog);
        }

        public abstract void handleCancel(I value, DialogInterface dialog);
    }
}
