/*
 * A single mutable top-level flag, off until some code sets it.
 */
package com.im.common.media

var enabled = false
