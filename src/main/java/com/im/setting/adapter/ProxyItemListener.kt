/*
 * Callbacks for deleting, selecting or showing the details of a proxy row.
 */
package com.im.setting.adapter

interface ProxyItemListener {
    fun onDelete(item: ProxyListBean)
    fun onSelect(item: ProxyListBean)
    fun onInfo(item: ProxyListBean)
}
