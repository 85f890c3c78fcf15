/*
 * Defines int codes 0 to 4 for the operation mode of a member list; the source-retention IntDef
 * lets lint reject other ints wherever the annotation is used.
 */
package com.im.chat.group.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({GroupMemberListOperates.NORMAL,GroupMemberListOperates.TRANSFER_OWNERSHIP,GroupMemberListOperates.ADD_MANAGERS,GroupMemberListOperates.BLOCK_USERS,GroupMemberListOperates.ADD_EXCEPTION})
@Retention(RetentionPolicy.SOURCE)
public @interface GroupMemberListOperates{
    int NORMAL = 0;// 普通操作
    int TRANSFER_OWNERSHIP = 1; //群主转让
    int ADD_MANAGERS = 2;//设置管理员
    int BLOCK_USERS = 3; //屏蔽用户
    int ADD_EXCEPTION = 4; //添加例外
}
