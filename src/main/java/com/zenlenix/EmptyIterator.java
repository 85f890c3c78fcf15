/*
 * A shared, stateless iterator with no elements: hasNext is always false and next returns null.
 */
package com.zenlenix;

import java.util.Iterator;

public class EmptyIterator implements Iterator {
    private static final EmptyIterator INSTANCE = new EmptyIterator();

    public static final EmptyIterator getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        return null;
    }
}
