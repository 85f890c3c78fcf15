/*
 * Keeps, for each user, the callbacks that are waiting for a dialog's combined message to finish
 * loading. requestLoad answers at once and registers the callback if the load is not done yet.
 * notifyLoadFinish later reports that the load finished, and callers unregister when they no
 * longer need to hear about it.
 */
package com.im.chat.combined

import com.im.common.util.ObservablesMap
import java.util.concurrent.ConcurrentHashMap

class CombinedObserver(val userId:Long) {
	private val observables = ObservablesMap<LoadCallback>()

	fun requestLoad(dialogId: String, uuid: String, onLoadCallBack: LoadCallback) {
		if (CombinedMsgManager.getInstance(userId).isCompleted(dialogId, uuid)) {
			onLoadCallBack.onResult(true)
			return
		}
		// Callers first hear false, then true through notifyLoadFinish. A load that is already
		// complete returns before anything is registered.
		onLoadCallBack.onResult(false)
		observables.put(dialogKey(dialogId, uuid), onLoadCallBack)
	}

	private fun dialogKey(dialogId: String, uuid: String): String {
		// Example: dialog "d1" and uuid "u2" give "d1_u2".
		return "${dialogId}_$uuid"
	}

	fun notifyLoadFinish(dialogId: String, uuid: String) {
		observables.notify(dialogKey(dialogId, uuid)) {
			it.onResult(true)
		}
	}

	fun unregisterLoadFinish(dialogId: String, uuid: String, onLoadFinish:LoadCallback) {
		observables.remove(dialogKey(dialogId, uuid), onLoadFinish)
	}

	companion object {
		private val instances = ConcurrentHashMap<Long, CombinedObserver>()

		// One instance per userId, created by its first caller.
		@JvmStatic
		fun forUser(userId: Long): CombinedObserver {
			return instances.getOrPut(userId) { CombinedObserver(userId) }
		}
	}
}
