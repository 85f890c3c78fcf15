/*
 * Stand-in for the mediasoup client library (org.mediasoup.droid; native, needs a device and a media
 * server). Only the members that the call code uses.
 */
package org.mediasoup.droid;

public class MediasoupException extends Exception {
    public MediasoupException(String message) {
        super(message);
    }
}
