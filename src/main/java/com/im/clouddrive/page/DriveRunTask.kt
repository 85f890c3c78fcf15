/*
 * Pairs an action to run with whether to show a loading indicator.
 */
package com.im.clouddrive.page

data class DriveRunTask(
    val showLoading: Boolean,
    val action: () -> Unit
)
