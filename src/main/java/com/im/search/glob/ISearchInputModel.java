/*
 * Source-only int constants for two search input modes: NO_CONVERSATION is 0 and OTHER is 1.
 */
package com.im.search.glob;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ISearchInputModel {
    int OTHER = 1;
    int NO_CONVERSATION = 0;
}
