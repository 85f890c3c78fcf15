/*
 * Drives the contact list screen: rows that swipe open to reveal remark and delete buttons, a
 * header with entries for friend requests, groups, tags and unread requests, and a switch between
 * name and last-seen ordering. createConverter builds a ComplexContactUIItemConverter once.
 * sortStyle then reads and writes that converter and reloads the list. Attaching to a RecyclerView
 * adds the scroll listener, the header and the plugins; detaching releases the request observer
 * and removes the scroll listener. Clicks go through SwipeManager first, so a tap while a row is
 * swiped open only closes it.
 */
package com.im.contact.ui.list

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.google.protobuf.GeneratedMessageV3
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.widget.SwipeLayout
import com.im.common.widget.SwipeManager
import com.im.common.widget.adapter.BaseQuickAdapter
import com.im.common.widget.adapter.BaseViewHolder
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.ContactSortStyle
import com.im.contact.adapter.AbstractContactAdapter
import com.im.contact.adapter.ContactUIItem
import com.im.contact.adapter.EventUpdatePlugin
import com.im.contact.adapter.FooterTipPlugin
import com.im.contact.adapter.LetterIndexPlugin
import com.im.contact.model.ContactBean
import com.im.contact.model.ContactRequestObserver
import com.im.main.CurrentUser

class ContactAdapter(accountId: Long, viewLifecycleOwner: LifecycleOwner) : AbstractContactAdapter(accountId, viewLifecycleOwner) {
    /**
     * Assigned only in createConverter; every other use checks isInitialized, or runs inside a
     * plugin callback.
     */
    private lateinit var dataConverter: ComplexContactUIItemConverter
    /**
     * Tracks the row that is currently swiped open; scrolling closes it through scrollListener.
     */
    private val swipeManager = SwipeManager(true)
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            swipeManager.resetCurrent()
        }
    }
    private val requestObserver = ContactRequestObserver(viewLifecycleOwner, accountId)
    private var contactClickListener: ContactActionListener? = null
    private val headerSpacing = ApplicationUtil.getResources2().getDimension(R.dimen.dp_20).toInt()
    /**
     * Holds the creation time until the first setNewData logs it, and is -1 after that.
     */
    private var createdAtMillis = -1L

    // 1: sorted by name, 2: sorted by last seen time
    @get:ContactSortStyle
    var sortStyle: Int
        get() = if (::dataConverter.isInitialized) dataConverter.sortStyle else 1
        set(@ContactSortStyle value) {
            if (::dataConverter.isInitialized) {
                dataConverter.sortStyle = value
            }
            // The letter index only fits name order, so it is hidden for any other style before
            // the reload.
            findPlugin(LetterIndexPlugin::class.java)?.setIndexHidden(value != 1)
            loadContacts()
        }

    init {
        // A tap on the label row, or on a row's content while a swipe is open, only closes the
        // swipe. Remark and delete go to the listener and then close the swipe.
        onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if(view.id == R.id.tv_label) {
                if (!swipeManager.isEmpty) {
                    swipeManager.resetCurrent()
                }
                return@OnItemChildClickListener
            }
            // Positions that don't resolve to a contact are ignored.
            val contact = getContactAt(position) ?: return@OnItemChildClickListener
            when (view.id) {
                R.id.remarkContact -> {
                    contactClickListener?.onRemarkContact(contact)
                }

                R.id.deleteContact -> {
                    contactClickListener?.onDeleteContact(contact)
                }

                R.id.itemContent -> {
                    if (!swipeManager.isEmpty) {
                        swipeManager.resetCurrent()
                        return@OnItemChildClickListener
                    }
                    contactClickListener?.onItemContentClick(contact)
                }
            }
            swipeManager.resetCurrent()
        }
        createdAtMillis = System.currentTimeMillis()
    }

    override fun getContactItemLayout(): Int = R.layout.im_contacts_item2

    override fun convertContactItem(
        holder: BaseViewHolder,
        contactItem: ContactUIItem.ContactEntryItem
    ) {
        // If the bean or any of the three views is missing, nothing is bound.
        val contact = contactItem.contact ?: return
        val headView: HeadImageView = holder.getView(R.id.contacts_item_head) ?: return
        val nameView: TextView = holder.getView(R.id.contacts_item_name) ?: return
        val descView: TextView = holder.getView(R.id.contacts_item_desc) ?: return
        bindItem(headView, nameView, descView, ownerId, contact, recyclerView, true)
        val swipeLayout: SwipeLayout? = holder.getView(com.dorlalor.im.R.id.swipeLayout)
        swipeLayout?.setSwipeManager(swipeManager)
        // Rows with contactType 5 can't be swiped, so their remark and delete buttons can't be
        // reached.
        swipeLayout?.setDisabled(contact.contactType == 5)

        //点击
        holder.addOnClickListener(R.id.remarkContact)
        holder.addOnClickListener(R.id.deleteContact)
        holder.addOnClickListener(R.id.itemContent)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)

        //添加顶部
        val header: View = View.inflate(recyclerView.context, R.layout.contacts_header_item2, null)
        val unreadRequestLayout: UnreadRequestLayout = header.findViewById(R.id.unreadRequest)
        val onItemClickedListener = object : DebouncedClickListener<Any>() {
            override fun onSafeClick(view: View) {
                when (view.id) {
                    R.id.friendRequestList -> contactClickListener?.onFriendRequestClick()
                    R.id.groupList -> contactClickListener?.onGroupListClick()
                    R.id.unreadRequest -> contactClickListener?.onFriendRequestClick()
                    R.id.tagList -> contactClickListener?.onTagListClick()
                    else -> {}
                }
            }

        }
        header.findViewById<View>(R.id.friendRequestList).setOnClickListener(onItemClickedListener)
        header.findViewById<View>(R.id.groupList).setOnClickListener(onItemClickedListener)
        header.findViewById<View>(R.id.unreadRequest).setOnClickListener(onItemClickedListener)
        header.findViewById<View>(R.id.tagList).setOnClickListener(onItemClickedListener)
        // The unread count is forwarded only while the owner account is accessible and the adapter
        // is still attached.
        unreadRequestLayout.setOnUnreadCountUpdateListener { count ->
            if (CurrentUser.isUserAccessible(ownerId) && !this@ContactAdapter.isDetached) {
                contactClickListener?.onCountChanged(count)
            }
        }
        // Each request's source message is collected; a null list passes an empty list to the
        // unread layout.
        requestObserver.setOnRequestsUpdatedListener { requests ->
            if(!isDetached) {
                val messages = mutableListOf<GeneratedMessageV3>()
                requests?.forEach { messageV3 -> messages.add(messageV3.source) }
                unreadRequestLayout.setUnreadRequests(ownerId, messages)
            }
        }
        addHeaderView(header)

        addPlugin(FooterTipPlugin())

        // A name change, or an online-state change while sorting by last seen, alters row order,
        // so those events reload everything. Other events patch only the changed beans through
        // diffUpdate.
        addPlugin(object : EventUpdatePlugin() {
            override fun AbstractContactAdapter.onItemsUpdated(
                contactBeans: List<ContactBean>,
                event: String
            ) {

                if(!TextUtils.equals(event, "ANY-CTT-UPDT-NAME") && !(dataConverter.sortStyle == 2 && TextUtils.equals(event, "ANY-CTT-UPDT-OL-STATE"))){
                    diffUpdate(contactBeans)
                }else{
                    this.loadContacts()
                }
            }

        })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Stops request updates for this lifecycle owner, so the header no longer receives them
        // after detach.
        requestObserver.release(lifecycleOwner)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    /**
     * The converter is reused across calls, which keeps the chosen sortStyle between reloads.
     */
    override fun createConverter(): androidx.arch.core.util.Function<MutableList<ContactBean>, MutableList<ContactUIItem>> {
        if (!::dataConverter.isInitialized) {
            dataConverter = ComplexContactUIItemConverter(ownerId, 1)
        }
        return dataConverter
    }

    override fun setNewData(data: List<ContactUIItem>?) {
        // Only the first call after construction logs the size and how long it took; resetting to
        // -1 turns logging off for later calls.
        if (createdAtMillis != -1L) {
            LogUtils.info(tag, "first set contacts started, source: ${data?.size ?: 0}")
            val start = System.currentTimeMillis()
            super.setNewData(data)
            val end = System.currentTimeMillis()
            LogUtils.info(tag, "first set contacts finished, ${end - start} ms after set new data, ${end - createdAtMillis} ms after this adapter created")
            createdAtMillis = -1L
        } else {
            super.setNewData(data)
        }
    }

    fun setOnContactClickListener(listener: ContactActionListener?) {
        contactClickListener = listener
    }


    /**
     * Extends the unread-count callback, so one listener receives header clicks, row actions and
     * count changes.
     */
    interface ContactActionListener : UnreadRequestLayout.UnreadCountListener {
        fun onFriendRequestClick()
        fun onGroupListClick()
        fun onTagListClick()
        fun onItemContentClick(contactBean: ContactBean)
        fun onRemarkContact(contactBean: ContactBean)
        fun onDeleteContact(contactBean: ContactBean)
    }
}
