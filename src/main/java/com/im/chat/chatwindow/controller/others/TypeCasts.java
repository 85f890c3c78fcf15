/*
 * Casts a value to a given class at runtime.
 */
package com.im.chat.chatwindow.controller.others;

public final class TypeCasts {

    /**
     * The processor argument is not used, and a mismatched value makes Class.cast throw
     * ClassCastException.
     */
    public static Object castTo(OfflineStorage.Processor processor, Class clazz, Object value) {
        return clazz.cast(value);
    }
}
