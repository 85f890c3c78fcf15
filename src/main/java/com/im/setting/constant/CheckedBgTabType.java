/*
 * Source-retained int constants 0 to 2 for the color, pattern and picture tabs.
 */
package com.im.setting.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CheckedBgTabType {
    int COLOR = 0;
    int PATTERN = 1;
    int PICTURE = 2;
}
