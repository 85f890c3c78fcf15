/*
 * Subscribes itself to every event in the given collection under one fingerprint during
 * construction, and unsubscribes each one with that same fingerprint on unregister. Observer
 * exceptions are forwarded to EventUtils.
 */
package com.im.common.ktx

import com.zenlenix.utils.EventBus
import com.zenlenix.utils.EventUtils

abstract class EventObserverBase(
    private val uid: Long,
    private val fingerprint: String,
    private val events: Collection<Any>,
) : EventBus.EventCallback, Unregisterable {

    init {
        registerObservers()
    }

    private fun registerObservers() {
        events.forEach {
            EventBus.getInstance().subscribe(it, fingerprint, false, this)
        }
    }

    /**
     * Gives the hash code in hex, padded to eight characters; for example, 255 becomes 000000ff.
     */
    fun computeHexHash() = hashCode().toString(16).padStart(8, '0')

    override fun onObserverException(message: String?) {
        EventUtils.onEvent(this, message)
    }

    override fun unregister() {
        events.forEach {
            EventBus.getInstance().unsubscribe(it, fingerprint)
        }
    }
}
