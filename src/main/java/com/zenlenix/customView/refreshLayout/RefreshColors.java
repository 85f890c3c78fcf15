/*
 * Holds the gray color value that the refresh header uses for both its spinner and its text.
 */
package com.zenlenix.customView.refreshLayout;

public class RefreshColors
{
    public static final int GRAY = 0xffaaaaaa;
}
