/*
 * Source-retained int constants ranking which field a search matched on. DEFAULT is
 * Integer.MAX_VALUE.
 */
package com.im.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OrderWeight {
    int GROUP_NICK = 0;
    int NOTE = 1;
    int NICK = 2;
    int GROUP_NAME = 3;
    int HINT = 4;
    int DEFAULT = Integer.MAX_VALUE;
}
