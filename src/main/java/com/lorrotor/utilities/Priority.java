/*
 * Orders urgency from IMMEDIATE, with ordinal 0, down to LOW, with the highest ordinal.
 */
package com.lorrotor.utilities;

public enum Priority {
    IMMEDIATE,
    URGENT,
    HIGH,
    NORMAL,
    LOW,
}
