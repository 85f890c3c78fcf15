/*
 * Private mode values for none and first, used only here.
 */
package com.im.setting.appearance.widget

private const val MODE_NONE = 0
private const val MODE_FIRST = 1
