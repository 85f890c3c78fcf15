/*
 * Posts a computed DiffUtil result to a contact adapter as a Runnable, for main-thread dispatch.
 */
package com.im.contact.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * @see DiffUtil
 */
class DispatchDiffRunnable(
    private val diffResult: DiffUtil.DiffResult,
    private val adapter: AbstractContactAdapter
) : Runnable {
    override fun run() {
        diffResult.dispatchUpdatesTo(adapter)
    }
}
