/*
 * Receives load state: CombinedObserver reports false first, then true.
 */
package com.im.chat.combined

import com.zenlenix.Marker2

interface LoadCallback:Marker2 {
	fun onResult(finished:Boolean)
}
