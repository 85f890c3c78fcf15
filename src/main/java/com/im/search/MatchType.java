/*
 * Source-retained int constants that label how a search term matched. UN_KNOW is -1 and DEFAULT is
 * Integer.MAX_VALUE.
 */
package com.im.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MatchType {
    int UN_KNOW = -1;
    int FULL = 0;
    int FULL_SPELL = 1;
    int FULL_JANE = 2;
    int HEAD = 3;
    int HEAD_SPELL = 4;
    int HEAD_JANE = 5;
    int OTHER = 6;
    int OTHER_SPELL = 7;
    int OTHER_JANE = 8;

    int TRANS_FULL = 9;
    int TRANS_HEAD = 10;
    int TRANS_OTHER = 11;

    int ID = 12;
    int DEFAULT = Integer.MAX_VALUE;
}
