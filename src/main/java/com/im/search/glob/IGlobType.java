/*
 * Source-only int constants naming the global search categories, numbered 0 through 7 for use as
 * annotated int values.
 */
package com.im.search.glob;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface IGlobType {
    int CHATS = 0;
    int MEDIA = 1;
    int FILES = 2;
    int NOTES = 3;
    int LINKS = 4;
    int AUDIO = 5;
    int VOICE = 6;
    int DOWNLOAD = 7;
}
