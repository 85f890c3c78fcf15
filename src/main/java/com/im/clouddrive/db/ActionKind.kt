/*
 * Integer action kinds: zero for none, then first and second.
 */
package com.im.clouddrive.db

const val KIND_NONE = 0
const val KIND_FIRST = 1
const val KIND_SECOND = 2
