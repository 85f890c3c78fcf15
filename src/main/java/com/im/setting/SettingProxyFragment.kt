/*
 * Shows the saved proxy list with a proxy on/off switch and a call-proxy switch, and keeps both in
 * step with ProxyManager. Adapter callbacks for delete, select and info go to ProxyManager first,
 * then update the adapter and call updateSwitches. Adding and editing run through
 * ProxyEditActivity, using a result launcher set up in onViewCreated, and its result inserts or
 * replaces a proxy. An adapter observer hides the add button once five proxies exist. View getters
 * look up the fragment's view on each access, so they return null before the view exists and after
 * it is destroyed.
 */
package com.im.setting

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.ProxyAddressBean
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.dialog.CommonDialog
import com.im.common.network.tcp.proxy.ProxyManager
import com.im.setting.adapter.ProxyItemListener
import com.im.setting.adapter.ProxyListAdapter
import com.im.setting.adapter.ProxyListBean
import com.im.setting.appearance.widget.SettingCheckable

class SettingProxyFragment : Fragment(), ProxyItemListener {
    /**
     * Maps a view id to a found view. findCachedView fills it, and onDestroyView clears it so
     * views from a destroyed layout are not returned.
     */
    val viewCache = mutableMapOf<Int, View>()
    private var dialog: Dialog? = null
    /**
     * Assigned in onViewCreated, which is why onInfo checks isInitialized before launching.
     */
    private lateinit var proxyLauncher: ActivityResultLauncher<Intent>
    /**
     * Kept so onDestroy can unregister the same observer instance.
     */
    private var adapterObserver: RecyclerView.AdapterDataObserver? = null

    private val addProxyButton: View? get() = view?.findViewById(R.id.add_proxy)
    private val proxyCallSwitch: SettingCheckable? get() = view?.findViewById(R.id.proxy_call_switch)
    private val proxySwitch: SettingCheckable? get() = view?.findViewById(R.id.proxy_switch)
    /**
     * The adapter lives as long as the fragment rather than its view, so it is released in
     * onDestroy.
     */
    private val proxyAdapter: ProxyListAdapter = ProxyListAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_setting_proxy, container, false)

    override fun onDestroy() {
        super.onDestroy()
        adapterObserver?.let { proxyAdapter.unregisterAdapterDataObserver(it) }
        proxyAdapter.unregister()
        // Dismisses a delete confirmation that is still open.
        dialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun updateSwitches() {
        // With no proxies, the main switch is disabled and both switches are unchecked.
        if (ProxyManager.getProxyList().isEmpty()) {
            proxySwitch?.isEnabled = false
            proxySwitch?.setChecked(false)
            proxyCallSwitch?.setChecked(false)
        } else {
            proxySwitch?.isEnabled = true
            // Checked only when the stored flag is on and a proxy is selected. If the flag is on
            // but nothing is selected, the switch shows unchecked and the call switch is hidden.
            val proxySwitchChecked = ProxyManager.isProxySwitchOn() && ProxyManager.getSelectedProxy() != null
            proxySwitch?.setChecked(proxySwitchChecked)
            proxyCallSwitch?.visibility = if (proxySwitchChecked) View.VISIBLE else View.GONE
            // The call switch can only be checked while the main switch is checked.
            proxyCallSwitch?.setChecked(proxySwitchChecked && ProxyManager.isCallProxyActive())
        }
    }

    override fun onDelete(proxyListBean: ProxyListBean) {
        if (isDetached) return
        // Any earlier dialog is dismissed before the field is reassigned, so at most one stays
        // tracked.
        dialog?.dismiss()
        val builder = CommonDialog.Builder(requireContext()).apply {
            setTitleText(getString(R.string.setting_proxysetting_deleteproxy))
            setMessageText(getString(R.string.lp_tip_proxy_delete))
            setLeftButtonTextRes(R.string.cancel)
            setRightButtonRes(R.string.delete)
            setMessageTextColor(ContextCompat.getColor(requireContext(), R.color.negative))
            // On confirm, ProxyManager deletes the proxy and reports which proxy it now selects.
            // The adapter drops the row, selects that proxy and refreshes its row when the
            // position is not negative. The switches are then recomputed because the list may now
            // be empty.
            setRightListener { _, _ ->
                ProxyManager.deleteProxy(proxyListBean.proxyBean) { newProxySelected ->
                    proxyAdapter.removeProxy(proxyListBean.proxyBean)
                    proxyAdapter.selectBean(newProxySelected)
                    if (proxyAdapter.getSelectedPosition() >= 0) {
                        proxyAdapter.notifyItemChanged(proxyAdapter.getSelectedPosition())
                    }
                    updateSwitches()
                }
            }
        }
        dialog = builder.build()
        dialog?.show()
    }

    override fun onSelect(proxyListBean: ProxyListBean) {
        ProxyManager.selectProxy(proxyListBean.proxyBean)
        updateSwitches()
    }

    override fun onInfo(proxyListBean: ProxyListBean) {
        if (isDetached || !::proxyLauncher.isInitialized) return
        val intent = Intent(requireContext(), ProxyEditActivity::class.java).apply {
            putExtra(PAGE_IN_STATE_KEY, EDIT)
            // The original bean goes out under the IN key. The result handler reads it back under
            // the same key to know which entry to replace.
            putExtra(PROXY_ADDRESS_IN_KEY, proxyListBean.proxyBean)
        }
        proxyLauncher.launch(intent)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // Every kind of adapter change rechecks the add button.
        adapterObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = updateAddProxyVisibility()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = updateAddProxyVisibility()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateAddProxyVisibility()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateAddProxyVisibility()

            // The add button is only shown while fewer than five proxies exist.
            private fun updateAddProxyVisibility() {
                if (isDetached) return
                // For example, 4 items leave the button visible, while 5 items hide it.
                addProxyButton?.visibility = if (proxyAdapter.itemCount < 5) View.VISIBLE else View.GONE
            }
        }
        // The observer is non-null here because it was assigned just above.
        proxyAdapter.registerAdapterDataObserver(adapterObserver!!)
        proxySwitch?.setOnCheckedChangeListener { _, isChecked ->
            proxyCallSwitch?.visibility = if (isChecked) View.VISIBLE else View.GONE
            // Turning the switch on with nothing selected first selects the first cached proxy and
            // mirrors that in the adapter. The switch flag is stored only after this.
            if (isChecked && ProxyManager.getSelectedProxy() == null) {
                ProxyManager.selectFirstCachedProxy()
                proxyAdapter.selectBean(ProxyManager.getSelectedProxy())
            }
            ProxyManager.setProxySwitch(isChecked)
            proxyAdapter.refreshSelection(isChecked)
        }
        proxyCallSwitch?.setOnCheckedChangeListener { _, isChecked -> ProxyManager.setCallSwitch(isChecked) }

        // Returns without changes for a cancelled result, missing data, a missing page state or a
        // missing proxy bean.
        proxyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }
            val data = result.data ?: return@registerForActivityResult
            val pageState = data.getStringExtra(PAGE_IN_STATE_KEY) ?: return@registerForActivityResult
            // On API 33 and above the typed getter is used. Below that, a safe cast turns a value
            // of any other type into null.
            val newProxy = (if (Build.VERSION.SDK_INT >= 33) {
                data.getSerializableExtra(PROXY_ADDRESS_OUT_KEY, ProxyAddressBean::class.java)
            } else data.getSerializableExtra(PROXY_ADDRESS_OUT_KEY) as? ProxyAddressBean) ?: return@registerForActivityResult
            if (pageState == ADD) {
                // A false result shows the "proxy is same" toast and leaves the adapter unchanged.
                // On success the new row is inserted with the current selection.
                ProxyManager.insertProxy(newProxy) { isSuccess ->
                    if (!isSuccess) {
                        PopTipUtils.showShortToastRes(R.string.ls5_tip_proxy_is_same)
                        return@insertProxy
                    }
                    proxyAdapter.insertProxy(newProxy, ProxyManager.getSelectedProxy())
                }
                // Runs after insertProxy returns, outside its callback.
                updateSwitches()
            } else if (pageState == EDIT) {
                // An edit needs the original bean echoed back; without it, nothing is updated.
                val originProxy = (if (Build.VERSION.SDK_INT >= 33) {
                    data.getSerializableExtra(PROXY_ADDRESS_IN_KEY, ProxyAddressBean::class.java)
                } else data.getSerializableExtra(PROXY_ADDRESS_IN_KEY) as? ProxyAddressBean) ?: return@registerForActivityResult
                // On success the adapter swaps the old row for the new bean. The switches are not
                // recomputed on this path.
                ProxyManager.updateProxy(originProxy, newProxy) { isSuccess ->
                    if (!isSuccess) {
                        PopTipUtils.showShortToastRes(R.string.ls5_tip_proxy_is_same)
                        return@updateProxy
                    }
                    proxyAdapter.replaceProxy(originProxy, newProxy)
                }
            }
        }
        // Clicks within 300 ms of each other are collapsed by the debounced listener.
        addProxyButton?.setOnClickListener(object : DebouncedClickListener<Any?>(300L) {
            override fun onSafeClick(v: View?) {
                if (isDetached) {
                    return
                }
                val intent = Intent(requireContext(), ProxyEditActivity::class.java)
                intent.putExtra(PAGE_IN_STATE_KEY, ADD)
                proxyLauncher.launch(intent)
            }
        })
        proxyAdapter.setListener(this)
        // Sorting by ascending id gives the list a stable order on each creation.
        val proxyList = ProxyManager.getProxyList().sortedBy { it.id }
        view.findViewById<RecyclerView>(R.id.proxy_list)?.let { proxyAdapter.attach(it, proxyList, ProxyManager.getSelectedProxy()) }
        updateSwitches()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        // A cache hit is returned directly. A miss falls back to findViewById and stores only a
        // non-null result, so absent views are looked up again next time.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }
}
