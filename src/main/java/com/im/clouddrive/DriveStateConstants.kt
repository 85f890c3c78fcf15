/*
 * Defines three file-private integer states, idle, loading and done, numbered 0 to 2.
 */
package com.im.clouddrive

private const val STATE_IDLE = 0
private const val STATE_LOADING = 1
private const val STATE_DONE = 2
