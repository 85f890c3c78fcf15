/*
 * Stand-in for the protoo signalling client (org.protoojs.droid, protoo-client-android; not served).
 * Speaks the protoo JSON messages (request / response / notification) over the given transport.
 */
package org.protoojs.droid;

public class ProtooException extends Exception {
    private final long code;

    public ProtooException(long code, String message) {
        super(message);
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
