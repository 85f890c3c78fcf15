/*
 * Integer constants for a day, night or follow-system display mode, checked only at compile time.
 */
package com.im.setting.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NightModeType {

    int DAY = 1;
    int NIGHT = 2;
    int FOLLOW_SYSTEM = -1;

}
