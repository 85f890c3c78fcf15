/*
 * Unchecked exception that keeps its text in msg rather than in the superclass message, which
 * stays null.
 */
package com.im.clouddrive.utils

class DriveException(
    val msg: String
) : RuntimeException()
