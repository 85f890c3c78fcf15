/*
 * Adds a footer that shows how many rows of type 1089 the contact adapter holds. onAttach inflates
 * the footer, fills its text if the adapter has items, adds it and registers dataObserver, which
 * recounts on every onChanged; onDetach drops the text view and unregisters the observer.
 */
package com.im.contact.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.common.ktx.RecyclerDataObserver

/**
 * @see AbstractContactAdapter
 * @see EventUpdatePlugin
 */
class FooterTipPlugin : AbstractContactAdapter.ContactAdapterPlugin() {
    private var countText: TextView? = null

    /**
     * provides contact count format to [countText]
     */
    var countFormatter: (Int) -> String = { count: Int ->
        ApplicationUtil.getResources().getQuantityString(
            R.plurals.contact_count_format, count, count
        )
    }

    private val dataObserver = object : RecyclerDataObserver() {
        override fun onChanged() {
            updateCountText()
        }
    }

    /**
     * Falls back to a count of 0 when no adapter is set; the text is skipped while countText is
     * null.
     */
    private fun updateCountText() {
        val count =
            adapter?.countItemsOfType(1089) ?: 0
        countText?.text = countFormatter.invoke(count)
    }


    override fun onAttach(recyclerView: RecyclerView, adapter: AbstractContactAdapter) {
        super.onAttach(recyclerView, adapter)
        // Inflated without a parent, since the adapter hosts the view as a footer.
        val footerHolder = View.inflate(recyclerView.getContext(), R.layout.im_contacts_count_item, null)
        footerHolder.isClickable = false
        this.countText = footerHolder.findViewById(R.id.contactCountText)

        if (adapter.itemCount > 0)
            updateCountText()
        adapter.addFooterView(footerHolder)
        adapter.registerAdapterDataObserver(dataObserver)
    }

    override fun onDetach(recyclerView: RecyclerView, adapter: AbstractContactAdapter) {
        super.onDetach(recyclerView, adapter)
        this.countText = null
        adapter.unregisterAdapterDataObserver(dataObserver)
    }
}
