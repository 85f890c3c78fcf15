package com.zenlenix.database.message;

public class MessageDbAccessorHolder {
    public interface RowMessageAccessor<T extends RowImMessage>{
        T load(long msgId);
        void store(long msgId,T m);
    }

    /**
     * Static and unset here. Its raw type accepts an accessor for any RowImMessage subtype.
     */
    public static RowMessageAccessor accessor;
}
