/*
 * Declares one query through which an implementer reports whether it is connected.
 */
package com.zenlenix.rxjava;

public interface Connectable {

    boolean isConnected();

}
