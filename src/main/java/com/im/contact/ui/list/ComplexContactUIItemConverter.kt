/*
 * Turns a contact list into display rows for one of two sort styles. Before anything else, a bean
 * built by ContactUtils.createStorageContactBean for the uid is appended. Style 1 hands the list
 * to the base converter. Any other style wraps each bean as an entry with its section letter,
 * orders the entries with LastSeenComparator, and puts a "sort by time" label at the top.
 */
package com.im.contact.ui.list

import com.im.R
import com.im.common.ktx.getStringWithArgs
import com.im.contact.ContactSortStyle
import com.im.contact.LastSeenManager
import com.im.contact.adapter.AbstractContactAdapter
import com.im.contact.adapter.ContactUIItem
import com.im.contact.model.ContactBean
import com.im.contact.utils.ContactUtils
import im.UserLastSeen

internal class ComplexContactUIItemConverter(
    private val uid: Long,
    @ContactSortStyle
    var sortStyle: Int
) :
    AbstractContactAdapter.ContactItemConverter() {
    /**
     * Built on first use, so the LastSeenManager lookup happens only once a non-name sort actually
     * runs.
     */
    private val lastSeenComparator by lazy { LastSeenComparator(uid) }
    override fun apply(input: MutableList<ContactBean>?): List<ContactUIItem> {
        val contactList = input ?: mutableListOf<ContactBean>()
        val contactBean = ContactUtils.createStorageContactBean(uid)
        // This appends to the caller's list itself, not to a copy; a null input gets a fresh list
        // instead.
        contactList.add(contactBean)
        // 1: sorted by name, otherwise sorted by last seen time
        if(sortStyle == 1){
            return super.apply(contactList)
        }else{
            val result = mutableListOf<ContactUIItem>()
            for (bean in contactList) {
                val sectionLetter = AbstractContactAdapter.getSectionLetter(bean.displayName)
                result.add(ContactUIItem.ContactEntryItem(bean, sectionLetter))
            }
            result.sortWith(lastSeenComparator)
            // The label is inserted after sorting, so it stays at index 0.
            result.add(0,ContactUIItem.StableLabelItem(getStringWithArgs(R.string.sort_by_time)))
            return result
        }
    }

    /**
     * Orders rows by rank from getLastSeenRank, then by newest last-seen timestamp, then by the
     * items' own ordering.
     */
    private class LastSeenComparator(uid: Long): Comparator<ContactUIItem> {
        private val contactManager = LastSeenManager.getInstance(uid)
        // Lower ranks come first: online users, official contacts, certified users, then by last seen type
        private fun getLastSeenRank(
            lastSeen: UserLastSeen,
            contact: ContactBean
        ): Int {
            // Checked first, so contactType 5 ranks -2 whatever its certification or online state.
            if (contact.contactType == 5) {
                return -2
            }
            // Only contacts that are uncertified and whose userType is not 1 get ranked by
            // presence; the rest get -1.
            if (!contact.isCertified && contact.userType != 1) {
                if (lastSeen.type == UserLastSeen.Type.ONLINE) {
                    return -3
                }
                // Other presence types rank by their enum ordinal, and EMPTY or UNRECOGNIZED go
                // last. So an online uncertified user (-3) sorts ahead of a type with ordinal 2.
                return if (lastSeen.type != UserLastSeen.Type.EMPTY && lastSeen.type != UserLastSeen.Type.UNRECOGNIZED) {
                    lastSeen.type.ordinal
                } else {
                    Int.MAX_VALUE
                }
            }
            return -1
        }

        override fun compare(o1: ContactUIItem?, o2: ContactUIItem?): Int {
            if (o1 == null && o2 == null) return 0
            // Rows that are not contact entries sort ahead of entries.
            if (o1 == null || o1 !is ContactUIItem.ContactEntryItem) return -1
            if (o2 == null || o2 !is ContactUIItem.ContactEntryItem) return 1
            val bv = contactManager.getOrEmpty(o1.contact.contactIdL.toInt())
            val av = contactManager.getOrEmpty(o2.contact.contactIdL.toInt())
            val ar = getLastSeenRank(bv, o1.contact)
            val br = getLastSeenRank(av, o2.contact)
            return if (ar != br) {
                ar.compareTo(br)
            } else {
                // Negating the comparison puts newer timestamps first: with 200 and 100,
                // -(200.compareTo(100)) is -1, so 200 leads.
                if(bv.lastSeenTimestamp != av.lastSeenTimestamp){
                    -bv.lastSeenTimestamp.compareTo(av.lastSeenTimestamp)
                }else{
                    return o1.compareTo(o2)
                }
            }
        }

    }
}
