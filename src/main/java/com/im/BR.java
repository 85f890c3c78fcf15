package com.im;

/**
 * Ids of the bindable properties that the app names; the binding classes compare these numbers.
 */
public class BR {
    public static final int _all = 0;
    public static final int callMe = 8;
    public static final int forwardedMessages = 25;
    public static final int lastSeen = 27;
    public static final int profilePhoto = 38;
    public static final int status = 55;
}
