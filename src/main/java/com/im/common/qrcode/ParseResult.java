/*
 * Declares three integer match constants and a source-retained MATCH_TYPE annotation with no
 * members.
 */
package com.im.common.qrcode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

interface ParseResult {

    int MATCH_ONE = 1;
    int MATCH_TWO = 2;
    int MATCH_THREE = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface MATCH_TYPE {
    }
}
