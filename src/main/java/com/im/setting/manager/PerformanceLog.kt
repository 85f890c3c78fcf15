/*
 * Holds a tag constant that no other file can reference.
 */
package com.im.setting.manager

private const val tag = "BF109_Performance"
