/*
 * Callbacks for a proxy being set or cleared; both accept a null bean.
 */
package com.im.common.network.tcp.proxy

import com.zenlenix.database.ProxyAddressBean

/**
 * 代理地址修改监听器
 */
interface ProxyChangeListener {
    fun onProxySet(proxy: ProxyAddressBean?)
    fun onProxyCleared(proxy: ProxyAddressBean?)
}
