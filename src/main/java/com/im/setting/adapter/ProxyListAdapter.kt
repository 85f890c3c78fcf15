/*
 * Drives a RecyclerView of proxies, tracking the selected row, one open slide menu and each
 * proxy's check status. attach fills the list, sets itself as the RecyclerView's adapter and
 * starts a validity check for each proxy through ProxyManager. Results come back through
 * proxyCallback into updateStatus, which sets the row's status and redraws that row. Latency
 * updates arrive through onProxyError and redraw only the selected row. Row clicks go out through
 * the ProxyItemListener, while insert, remove and replace calls keep selectPos and slidPosition in
 * line with the shifting indices.
 */
package com.im.setting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.ProxyAddressBean
import com.zenlenix.utils.getColor
import com.im.R
import com.im.common.ktx.getStringWithArgs
import com.im.common.network.tcp.proxy.ProxyErrorListener
import com.im.common.network.tcp.proxy.ProxyManager
import com.im.common.network.tcp.proxy.isSameProxy
import com.im.databinding.ProxyListItemBinding
import com.im.setting.appearance.AppearanceManager
import java.util.LinkedList

class ProxyListAdapter: RecyclerView.Adapter<ProxyListAdapter.ProxyListViewHolder>(), ProxyErrorListener {

    /**
     * Gates proxyCallback and onProxyError; attach sets it and unregister clears it, so results
     * that arrive late are dropped.
     */
    private var registered = false
    //index of the selected proxy
    private var selectPos = -1
    private val proxyList = LinkedList<ProxyListBean>()
    private var listener: ProxyItemListener? = null
    override fun getItemCount() = proxyList.size

    /**
     * Latency text for the selected valid row; "-" when no value was reported.
     */
    private var ttl = "-"
    /**
     * Row whose slide menu is open, or -1; only one open row is tracked at a time.
     */
    private var slidPosition = -1
    /**
     * Set in attach; onStartSlide reads it, so attach must run before any row is slid.
     */
    private lateinit var rv: RecyclerView
    fun attach(rv: RecyclerView,
               proxyList: List<ProxyAddressBean>,
               selected: ProxyAddressBean?) {
        // Mapping keeps order, so on an empty adapter the index found below in the given list is
        // also the row index.
        this.proxyList.addAll(proxyList.map { ProxyListBean(it) })
        // -1 when nothing matches selected, so no row shows the select icon.
        selectPos = proxyList.indexOfFirst { it.isSameProxy(selected) }
        rv.adapter = this
        this.rv = rv
        registered = true
        ProxyManager.addSpeedListener(this)
        proxyList.forEach { ProxyManager.checkProxyValidity(it,proxyCallback) }
    }

    class ProxyListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bind: ProxyListItemBinding = ProxyListItemBinding.bind(itemView)
    }

    fun removeProxy(bean: ProxyAddressBean) {
        val index = proxyList.indexOfFirst { it.proxyBean.isSameProxy(bean) }
        if (index == -1) return
        // Removing the selected row clears the selection, and removing a row above it shifts it
        // up; e.g. selectPos 3 with index 1 removed becomes 2.
        if (index == selectPos) {
            selectPos = -1
        } else if (index < selectPos) {
            selectPos -= 1
        }
        proxyList.removeAt(index)
        // The open menu's row may have shifted, so it is forgotten rather than adjusted.
        slidPosition = -1
        notifyItemRemoved(index)

    }

    fun getListener() = listener

    fun getSelectedPosition() = selectPos

    fun insertProxy(insertBean: ProxyAddressBean, target: ProxyAddressBean?) {
        // Adding at the head pushes every existing row down by one, which is why slidPosition and
        // the old selection are shifted.
        proxyList.addFirst(ProxyListBean(insertBean))
        if (slidPosition > -1) slidPosition += 1
        // The previous selection's new row; e.g. selectPos 2 is now row 3.
        val old = selectPos + 1
        // The selection follows target, which may be the new head row or any other row.
        selectPos = proxyList.indexOfFirst { it.proxyBean.isSameProxy(target) }
        notifyItemInserted(0)
        // Both rows need a redraw only when the selection moved, e.g. from row 3 to row 0.
        if (old != selectPos) {
            notifyItemChanged(old)
            notifyItemChanged(selectPos)
        }
        // The new row shows as checking until proxyCallback reports on it.
        ProxyManager.checkProxyValidity(insertBean,proxyCallback)
    }

    override fun onBindViewHolder(holder: ProxyListViewHolder, position: Int) {
        val item = proxyList[position]
        holder.bind.setProxyAddress(item.proxyBean)
        if (position == slidPosition) {
            holder.bind.slideMenuItem.openMenu()
        } else {
            holder.bind.slideMenuItem.closeMenu()
        }
        holder.bind.selectIcon.visibility = if (position == selectPos) View.VISIBLE else View.INVISIBLE
        if (item.status == STATUS_INVALID) {
            holder.bind.hostText.text = getStringWithArgs(R.string.lp_unavailable)
            holder.bind.hostText.setTextColor(getColor(R.color.negative))
        } else if (item.status == STATUS_DEFAULT) {
            holder.bind.hostText.text = getStringWithArgs(R.string.lp_checking)
            holder.bind.hostText.setTextColor(getColor(R.color.color_ff909399_99ffffff))
        } else if (item.status == STATUS_VALID) {
            holder.bind.hostText.setTextColor(AppearanceManager.getThemeColorDefault())
            // The latency text needs both the proxy switch on and this row selected; other valid
            // rows just show available.
            if (ProxyManager.isProxySwitchOn() && position == selectPos) {
                holder.bind.hostText.text = getStringWithArgs(R.string.lp_network_ttl_android, ttl)
            } else {
                holder.bind.hostText.text = getStringWithArgs(R.string.lp_available)
            }
        }
        holder.bind.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProxyListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.proxy_list_item, parent, false)
        val holder = ProxyListViewHolder(view)
        // each click listener ignores clicks within 500 ms of the last handled one
        var contentClickTime = 0L
        // The time variables are captured per holder, so each 500 ms window applies to one row's
        // button, not across rows.
        holder.bind.content.setOnClickListener {
            if (System.currentTimeMillis() - contentClickTime > 500L) {
                contentClickTime = System.currentTimeMillis()
                val old = selectPos
                // bindingAdapterPosition is read at click time, so it reflects inserts and
                // removals made after the holder was created.
                selectPos = holder.bindingAdapterPosition
                if (selectPos != old) {
                    val item = proxyList[selectPos]
                    // With the switch on, the newly chosen proxy is rechecked and shows as
                    // checking until proxyCallback answers.
                    if (ProxyManager.isProxySwitchOn()) {
                        item.status = STATUS_DEFAULT
                        ProxyManager.checkProxyValidity(item.proxyBean,proxyCallback)
                    }
                    notifyItemChanged(old)
                    notifyItemChanged(selectPos)
                    listener?.onSelect(item)
                }
            }
        }
        var deleteClickTime = 0L
        holder.bind.delete.setOnClickListener {
            if (System.currentTimeMillis() - deleteClickTime > 500L) {
                deleteClickTime = System.currentTimeMillis()
                listener?.onDelete(proxyList[holder.bindingAdapterPosition])
            }
        }
        var infoClickTime = 0L
        holder.bind.info.setOnClickListener {
            if (System.currentTimeMillis() - infoClickTime > 500L) {
                infoClickTime = System.currentTimeMillis()
                listener?.onInfo(proxyList[holder.bindingAdapterPosition])
            }
        }
        holder.bind.slideMenuItem.setSlidListener(object :ListSlidMenuItem.SlidListener{
            override fun onClosed() {
                // The position is forgotten only if the closing menu is the tracked one, so a menu
                // opened on another row stays tracked.
                if (slidPosition == holder.bindingAdapterPosition) {
                    slidPosition = -1
                }
            }

            override fun onOpened() {
                slidPosition = holder.bindingAdapterPosition
            }

            override fun onStartSlide() {
                // Starting to slide another row closes the open one with animation, keeping one
                // menu open; findViewHolderForAdapterPosition returns null for a row with no view,
                // and the safe calls then skip it.
                if (slidPosition != holder.bindingAdapterPosition) {
                    (rv.findViewHolderForAdapterPosition(slidPosition) as? ProxyListViewHolder)?.bind?.slideMenuItem?.smoothCloseMenu()
                    slidPosition = -1
                }
            }
        })
        return holder
    }

    //时延更新
    override fun onProxyError(error: String?) {
        // A null or empty report shows as "-".
        if (error == null || error.isEmpty()) {
            ttl = "-"
        } else {
            ttl = error
        }
        //refresh List
        if (registered) {
            // Only the selected row shows the latency, so only that row is redrawn.
            notifyItemChanged(selectPos)
        }
    }

    fun refreshSelection(checking: Boolean) {
        // The bounds check skips a selection of -1 or an index past a shrunk list.
        if (selectPos > -1 && selectPos < proxyList.size) {
            // checking resets the row to the checking state and starts a new validity check.
            if (checking) {
                val item = proxyList[selectPos]
                item.status = STATUS_DEFAULT
                ProxyManager.checkProxyValidity(item.proxyBean,proxyCallback)
            }
            notifyItemChanged(selectPos)
        }
    }

    fun selectBean(bean: ProxyAddressBean?) {
        // Nothing is redrawn here; the caller must refresh the rows, for example through
        // refreshSelection.
        selectPos = proxyList.indexOfFirst { it.proxyBean.isSameProxy(bean) }
    }

    fun setListener(listener: ProxyItemListener?) {
        this.listener = listener
    }

    fun unregister() {
        // After this, proxyCallback ignores the results of checks already started, and
        // onProxyError stops redrawing.
        ProxyManager.removeSpeedListener(this)
        registered = false
    }

    fun replaceProxy(oldBean: ProxyAddressBean, newBean: ProxyAddressBean) {
        // The same proxy means there is nothing to swap or recheck.
        if (oldBean.isSameProxy(newBean)) {
            return
        }
        val index = proxyList.indexOfFirst { it.proxyBean.isSameProxy(oldBean) }
        if (index == -1) return
        // The bean is replaced in place, so row order, the selection and the open menu keep their
        // indices.
        proxyList[index].proxyBean = newBean
        proxyList[index].status = STATUS_DEFAULT
        notifyItemChanged(index)
        ProxyManager.checkProxyValidity(newBean,proxyCallback)
    }

    /**
     * Shared by every checkProxyValidity call in this adapter; results are dropped once registered
     * is false.
     */
    private val proxyCallback: (ProxyAddressBean, Boolean) -> Unit = {proxyBean,valid ->
       if (registered) {
           updateStatus(proxyBean,valid)
       }
    }

    private fun updateStatus(bean: ProxyAddressBean, valid: Boolean) {
        // indexOfFirst stops at the first match, so only that item gets the new status; e.g. a
        // valid result for the proxy at row 2 marks row 2 valid and redraws it.
        val index = proxyList.indexOfFirst { item ->
            val match = item.proxyBean.isSameProxy(bean)
            if (match) {
                item.status = if (valid) STATUS_VALID else STATUS_INVALID
            }
            match
        }
        // A proxy removed before its check returned finds no row and is ignored.
        if (index > -1) {
            notifyItemChanged(index)
        }
    }
}
