/*
 * Runs the given lambda for every adapter change, whole or ranged.
 */
package com.im.common.ktx

class ChangedLambdaObserver(private val onChangedLambda: () -> Unit) : RecyclerDataObserver() {

    override fun onChanged() {
        onChangedLambda()
    }
}
