/*
 * Two int codes for a group selection mode, 0 and 1, checked by lint through the IntDef.
 */
package com.im.chat.group.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({GroupSelectModes.NORMAL, GroupSelectModes.RINGS})
@Retention(RetentionPolicy.SOURCE)
public @interface GroupSelectModes {
    int NORMAL = 0;// 普通模式
    int RINGS = 1;// 圈子模式
}
