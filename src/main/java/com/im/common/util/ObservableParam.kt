/*
 * Immutable holder of a match flag and a run-on-main flag.
 */
package com.im.common.util

data class ObservableParam(
    private val isMatch:Boolean = true,
    private val runOnMain:Boolean = true,
){
    fun matchFilter() = isMatch

    fun isRunOnMain() = runOnMain
}
