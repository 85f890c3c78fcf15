/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.im.setting.appearance;

public final class AppearanceHelper2 {
}
