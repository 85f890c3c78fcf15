/*
 * Keeps a contact adapter in step with contact events while it is attached to a RecyclerView.
 * onAttach registers an observer for the names in updateEvents, and onUpdateEvent filters each
 * event by owner, turns its payload into ContactBean lists and routes them to onItemsAdded,
 * onItemsRemoved or onItemsUpdated. The default hooks reload the whole list, except non-name
 * updates, which diffUpdate patches in place with a DiffUtil result from ContactDiffCallback.
 * pendingWork holds the latest diff job; each non-empty dispatch and onDetach cancel it.
 */
package com.im.contact.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.EventBus.Event
import com.zenlenix.utils.TaskRunner
import com.im.common.ktx.EventCompat
import com.im.common.ktx.Unregisterable
import com.im.common.ktx.work
import com.im.contact.ContactManager
import com.im.contact.model.ContactBean
import com.im.contact.model.ContactSnapshot
import com.im.main.CurrentUser
import im.UserLastSeen

/**
 * @see FooterTipPlugin
 */
open class EventUpdatePlugin : AbstractContactAdapter.ContactAdapterPlugin() {
    /**
     * Handle from onAttach, kept so onDetach can unregister the event observer.
     */
    private var registration: Unregisterable? = null
    /**
     * Latest diffUpdate job; a newer dispatch or onDetach cancels it so a stale diff is not
     * applied.
     */
    private var pendingWork: TaskRunner.TaskCallback? = null
    /**
     * Event targets the observer listens to; onUpdateEvent matches on exactly these strings.
     */
    private val updateEvents = listOf(
        "CTT-ADD-FRIEND",
        "CTT-DEL-FRIEND",
        "CTT-ADD-BLL",
        "CTT-DEL-BLL",
        "ANY-CTT-UPDT-NAME",
        "ANY-CTT-UPDT-PHOTO",
        "ANY-CTT-UPDT-OL-STATE"
    )

    @Retention(AnnotationRetention.RUNTIME)
    annotation class UpdateType

    private fun dispatchAdded(
        adapter: AbstractContactAdapter,
        items: List<ContactBean>,
        event: Event
    ) {
        // Empty payloads are ignored; otherwise a pending diff, computed against the list before
        // this change, is cancelled first.
        if (items.isEmpty()) return
        pendingWork?.cancel()
        adapter.onItemsAdded(items, event.target.toString())
    }

    private fun dispatchRemoved(
        adapter: AbstractContactAdapter,
        items: List<ContactBean>,
        event: Event
    ) {
        if (items.isEmpty()) return
        pendingWork?.cancel()
        adapter.onItemsRemoved(items, event.target.toString())
    }

    private fun dispatchUpdated(adapter: AbstractContactAdapter, items: List<ContactBean>, event: Event) {
        if (items.isEmpty()) return
        pendingWork?.cancel()
        adapter.onItemsUpdated(items, event.target.toString())
    }

    /**
     * Keeps the owner's current friends whose contactIdL is in the id set, in friend-list order,
     * or returns null if the ids or adapter are null; ids [5, 5, 9] collapse to {5, 9}.
     */
    private fun findContactsByIds(tidList: List<Long>?): List<ContactBean>? {
        val idSet = tidList?.toSet() ?: return null
        val contactList = adapter?.ownerId?.let {
            ContactManager.getInstance(it).listFriends()
        } ?: return null
        return contactList.filterTo(ArrayList()) { idSet.contains(it.contactIdL) }
    }

    private fun onUpdateEvent(event: Event) {
        val adapter = adapter ?: return
        // Ignores events whose delay field or the signed-in user differs from the adapter's owner,
        // so another account's changes never touch this list.
        if (adapter.ownerId != event.delay || adapter.ownerId != CurrentUser.getUserId()) return
        when (event.target.toString()) {
            "CTT-ADD-FRIEND" -> {
                val contactList = event.payload as? List<ContactBean> ?: return
                dispatchAdded(adapter, contactList, event)
            }
            "CTT-DEL-FRIEND" -> {
                val contactList = event.payload as? List<ContactBean> ?: return
                dispatchRemoved(adapter, contactList, event)
            }
            "CTT-ADD-BLL" -> {
                val blackBeans = event.payload as? List<ContactBean> ?: return
                dispatchRemoved(adapter, blackBeans, event)
            }
            "CTT-DEL-BLL" -> {
                // Only beans with contactType 1 go back in as additions; for types [1, 0, 1] two
                // beans are dispatched, and nothing happens if none match.
                val blackBeans = event.payload as? List<ContactBean> ?: return
                val alreadyFriend = ArrayList<ContactBean>()
                for (b in blackBeans) {
                    if (b.contactType == 1) {
                        alreadyFriend.add(b)
                    }
                }
                if (alreadyFriend.size > 0)
                    dispatchAdded(adapter, alreadyFriend, event)
            }
            "ANY-CTT-UPDT-NAME" -> findContactsByIds(
                (event.payload as? List<ContactSnapshot>)?.map { it.contactId })?.let {
                // Name updates carry ContactSnapshot ids, so the full beans are looked up from the
                // friend list before dispatch.
                dispatchUpdated(adapter, it, event)
            }
            "ANY-CTT-UPDT-PHOTO" -> {
                val contactList = event.payload as? List<ContactBean> ?: return
                dispatchUpdated(adapter, contactList, event)
            }
            "ANY-CTT-UPDT-OL-STATE" -> (event.payload as? List<UserLastSeen>)?.map {
                it.uid.toLong()
            }?.let { idList ->
                findContactsByIds(idList)?.let { dispatchUpdated(adapter, it, event) }
            }
        }
    }


    override fun onAttach(recyclerView: RecyclerView, adapter: AbstractContactAdapter) {
        super.onAttach(recyclerView, adapter)
        // The observer is scoped to the adapter owner and this plugin's key; the callback returns
        // false after handling each event.
        this.registration = EventCompat.createEventObserver(adapter.ownerId, updateEvents, key) {
            onUpdateEvent(it)
            false
        }
    }

    override fun onDetach(recyclerView: RecyclerView, adapter: AbstractContactAdapter) {
        super.onDetach(recyclerView, adapter)
        pendingWork?.cancel()
        pendingWork = null
        registration?.unregister()
    }

    /**
     * Compute the diff of [contactBeans] and update items if contents not match.
     */
    protected fun AbstractContactAdapter.diffUpdate(contactBeans: List<ContactBean>) {
        // Only the newest update is diffed; an earlier job still pending is dropped.
        pendingWork?.cancel()
        // Declared before work so the block can compare pendingWork with its own handle.
        var scheduled: TaskRunner.TaskCallback? = null
        scheduled = work {
            // Works on a copy of the adapter data so oldList stays intact for DiffUtil to compare
            // against.
            val oldList = this@diffUpdate.data
            val newList = ArrayList(oldList)
            var contentChanged = false
            contactBeans.forEach {
                // Finds the row of type 1089 whose id is the contact id as Int; rows missing or
                // out of range are skipped.
                val index = this@diffUpdate.indexOfItem(
                    1089,
                    it.contactIdL.toInt()
                )
                if (index >= 0 && index < newList.size) {
                    val item = newList[index]
                    if (item is ContactUIItem.ContactEntryItem) {
                        val oldContact = item.contact
                        // Replaces the row only while it still holds the same contact, using a
                        // fresh item whose section letter comes from the new displayName; an
                        // update for id 42 at index 3 swaps newList[3] alone, so only row 3
                        // differs by identity.
                        if (oldContact != null && oldContact.contactIdL == it.contactIdL) {
                            newList[index] = ContactUIItem.ContactEntryItem(
                                it, AbstractContactAdapter.getSectionLetter(it.displayName)
                            )
                            contentChanged = true
                        }
                    }
                }
            }
            // Nothing matched, so no diff is computed; the handle is cleared only if no newer job
            // has replaced it.
            if (!contentChanged) {
                if (pendingWork === scheduled) pendingWork = null
                return@work
            }
            val diffResult = DiffUtil.calculateDiff(
                ContactDiffCallback(oldList, newList)
            )
            // The work block may run off the main thread, so the result is posted to the main
            // thread when needed.
            if (ApplicationUtil.isMainThread())
                diffResult.dispatchUpdatesTo(this@diffUpdate)
            else//force to main
                ApplicationUtil.runOnMain(DispatchDiffRunnable(diffResult, this@diffUpdate))
            if (pendingWork === scheduled) pendingWork = null
        }
        pendingWork = scheduled
    }

    /**
     * Called if new contact records added to the database or memory cache
     * @param contactBeans contacts to be added
     * @param event event which triggers this method
     */
    @JvmSuppressWildcards
    protected open fun AbstractContactAdapter.onItemsAdded(
        contactBeans: List<ContactBean>,
        @UpdateType event: String
    ) {
        loadContacts()
    }

    /**
     * Called if some of contact records removed from the database or memory cache
     */
    @JvmSuppressWildcards
    protected open fun AbstractContactAdapter.onItemsRemoved(
        contactBeans: List<ContactBean>,
        @UpdateType event: String
    ) {
        loadContacts()
    }

    /**
     * Called if some of contact records updated
     */
    @JvmSuppressWildcards
    protected open fun AbstractContactAdapter.onItemsUpdated(
        contactBeans: List<ContactBean>,
        @UpdateType event: String
    ) {
        // A rename can change the section letter derived from displayName, so names trigger a full
        // reload while other updates are patched by diffUpdate.
        if (event == "ANY-CTT-UPDT-NAME") {
            loadContacts()
        } else {
            diffUpdate(contactBeans)
        }
    }


    /**
     * Compare two list and get the diff result.
     * @param oldItems the list to be compare
     * @param newItems compare to the [oldItems]
     * @see DiffUtil.DiffResult
     */
    class ContactDiffCallback(
        private val oldItems: List<ContactUIItem>?,
        private val newItems: List<ContactUIItem>?
    ) : DiffUtil.Callback() {


        override fun getNewListSize(): Int {
            return newItems?.size ?: 0
        }


        override fun getOldListSize(): Int {
            return oldItems?.size ?: 0
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // A position outside either list compares as different rather than throwing.
            val oldItem: ContactUIItem = oldItems?.getOrNull(oldItemPosition) ?: return false
            val newItem: ContactUIItem? = newItems?.getOrNull(newItemPosition)
            return areContentsSame(oldItem, newItem)
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem: ContactUIItem = oldItems?.getOrNull(oldItemPosition) ?: return false
            val newItem: ContactUIItem? = newItems?.getOrNull(newItemPosition)
            return areSameKind(oldItem, newItem)
        }

        private fun areContentsSame(oldItem: ContactUIItem, newItem: ContactUIItem?): Boolean {
            if (!areSameKind(oldItem, newItem)) return false

            return if (oldItem is ContactUIItem.ContactEntryItem
                && newItem is ContactUIItem.ContactEntryItem
            ) {
                // diffUpdate replaces only the rows of the update, and an online-state update keeps
                // their beans, so a replaced row is rebound and the others are not.
                oldItem === newItem
            } else true
        }

        /**
         * Items match when both exist, share a class and have equal contentHash values; this also
         * gates the content check.
         */
        private fun areSameKind(oldItem: ContactUIItem, newItem: ContactUIItem?): Boolean {
            return newItem != null
                    && oldItem.javaClass == newItem.javaClass
                    && oldItem.contentHash() == newItem.contentHash()
        }
    }
}
