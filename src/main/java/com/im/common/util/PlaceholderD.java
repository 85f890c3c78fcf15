/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.im.common.util;

public final class PlaceholderD
{
}
