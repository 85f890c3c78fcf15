/*
 * Holds one static, mutable slot for a raw-typed accessor that builds a message for a user id and
 * is notified when one has been loaded.
 */
package com.zenlenix.database.message;

public class MessageDbAccessorHolder {
    public interface RowMessageAccessor<T extends RowImMessage>{
        T createMessage(long userId);
        void onLoaded(long userId, T m);
    }

    public static RowMessageAccessor accessor;
}
