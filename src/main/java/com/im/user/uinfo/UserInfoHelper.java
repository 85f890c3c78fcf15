/*
 * Declares an empty final class with no fields or methods.
 */
package com.im.user.uinfo;

public final class UserInfoHelper {
}
