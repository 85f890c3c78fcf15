/*
 * Defines a string constant visible only inside this file.
 */
package com.im.setting.manager

private const val tag = "BF110"
