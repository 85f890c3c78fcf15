/*
 * Source-retained int codes 0 to 4, one for each notify kind, from NORMAL to PIN.
 */
package com.im.setting.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MsgNotifyType
{
    int NORMAL = 0;
    int REPLY = 1;
    int AIT_YOU = 2;
    int AIT_ALL = 3;
    int PIN = 4;
}
