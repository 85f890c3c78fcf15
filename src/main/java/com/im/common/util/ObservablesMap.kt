/*
 * Keeps a list of observers per string key and dispatches actions to them. Each put, notify and
 * remove is posted with postToBg, so the map is read and changed only inside those posted blocks,
 * and nothing has happened yet when the call returns.
 */
package com.im.common.util

import com.zenlenix.utils.ApplicationUtil.isMainThread
import com.zenlenix.utils.ApplicationUtil.postToBg
import com.zenlenix.utils.ApplicationUtil.runOnMain
import com.zenlenix.utils.ObserverList
import com.im.common.ktx.runTask

open class ObservablesMap<T> {
	var observers = hashMapOf<String, ObserverList<T>>()

	fun put(key: String, value: T) {
		postToBg {
			var list = observers[key]
			if (list == null) {
				list = ObserverList()
				observers[key] = list
			}
			list.add(value)
		}
	}

	@JvmOverloads
	fun notify(key: String, paramBlock: (T) -> ObservableParam = { ObservableParam() }, action: (T) -> Unit) {
		postToBg {
			observers[key]?.dispatch {
				val param = paramBlock(it)
				// Each observer gets its own param; observers that fail the filter are skipped,
				// and the rest run on the main thread or through runTask.
				if (param.matchFilter()) {
					if (param.isRunOnMain())
						if(isMainThread()) action(it) else runOnMain { action(it) }
					else
						runTask { action(it) }
				}
			}
		}
	}

	fun remove(key: String, value: T) {
		postToBg {
			val v = observers[key]?.apply {
				remove(value)
			}
			if (v?.isEmpty() == true) {
				observers.remove(key)
			}
		}
	}
}
