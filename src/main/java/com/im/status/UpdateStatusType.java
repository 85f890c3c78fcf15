/*
 * Source-only int annotation whose nine constants (1 to 9, declared out of numeric order) name the
 * sync list types UpdateStatusManager tracks.
 */
package com.im.status;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UpdateStatusType {
    int LIST_DIALOGS = 1;
    int LIST_MESSAGES = 2;
    int LIST_DEVICE_MESSAGES = 3;
    int LIST_CONTACTS = 4;
    int LIST_CONTACT_REQUESTS = 6;
    int LIST_SHARED_PREFERENCES = 8;
    int LIST_GROUP_MEMBER_UPDATES = 7;
    int LIST_MY_GROUP_PERMISSIONS = 9;
    int LIST_GROUPS = 5;
}
