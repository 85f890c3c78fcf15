/*
 * Treats two proxy beans as the same when both are null, or when both are set with equal ip, port,
 * username, password and type.
 */
package com.im.common.network.tcp.proxy

import com.zenlenix.database.ProxyAddressBean

/**
 * 判断 代理地址是否相同
 */
fun ProxyAddressBean?.isSameProxy(proxy: ProxyAddressBean?): Boolean {
    return if (this == null && proxy == null) {
        true
    } else if (this != null && proxy != null) {
        proxyIp == proxy.proxyIp && proxy.proxyPort==proxyPort&&
                proxy.username==username && proxy.password==password && proxy.type==type
    } else {
        false
    }
}
