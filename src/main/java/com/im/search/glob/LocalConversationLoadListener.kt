/*
 * Handles the local conversation load event for a waiting GlobalSearchTask: it unregisters the
 * task's observer, then calls searchAll on the task.
 */
package com.im.search.glob

import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler

class LocalConversationLoadListener(private val task: GlobalSearchTask) : EventHandler(false) {
    override fun handle(event: EventActionManager.Event) {
        EventActionManager.removeObserver(task.eventSubscription)
        task.searchAll()
    }
}
