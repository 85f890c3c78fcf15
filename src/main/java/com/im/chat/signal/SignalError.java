/*
 * Maps group encryption result codes to texts; any code other than 200 or 202 gets a generic text
 * that carries the number.
 */
package com.im.chat.signal;

/**
 * Texts of the group encryption result codes.
 */
public class SignalError {
    public static String getErrorMessage(int code) {
        switch (code) {
            case 200:
                return "no message to encrypt";
            case 202:
                return "forwarded message has no signature";
            default:
                return "encryption failed: " + code;
        }
    }
}
