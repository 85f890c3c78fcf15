/*
 * Declares an empty internal class with no members or behavior.
 */
package com.im.setting.appearance

internal class AppearanceReserved
