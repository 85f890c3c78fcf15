/*
 * Reports a user's type code, one of the three constants, and certification.
 */
package com.im.contact.model;

public interface UserTypeInfo {
    int USER_TYPE_UNKNOWN = -1;
    int USER_TYPE_NORMAL = 0;
    int USER_TYPE_SPECIAL = 1;
    int getUserType();

    boolean isCertified();
}
