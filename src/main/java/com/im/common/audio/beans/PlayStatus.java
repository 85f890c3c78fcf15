/*
 * Source-retained int constants for an item's play state; NORMAL is the state every new item
 * starts in.
 */
package com.im.common.audio.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlayStatus {
    int NORMAL = 0;
    int PLAYING = 1;
    int PAUSE = 2;
}
