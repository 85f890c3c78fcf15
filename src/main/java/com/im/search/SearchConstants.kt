/*
 * Declares a log tag string visible only within this file.
 */
package com.im.search

private const val TAG: String = "ListSearchTask"
