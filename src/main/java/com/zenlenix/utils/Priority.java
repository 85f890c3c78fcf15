/*
 * Source-only holder of int priority constants: HIGH 0, MIDDLE 1, LOW 2, LOW_EST
 * Integer.MAX_VALUE.
 */
package com.zenlenix.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Priority {
    int HIGH = 0;
    int MIDDLE = 1;
    int LOW = 2;
    int LOW_EST = Integer.MAX_VALUE;
}
