/*
 * Pairs a proxy with its mutable check status, which starts at STATUS_DEFAULT.
 */
package com.im.setting.adapter

import com.zenlenix.database.ProxyAddressBean

data class ProxyListBean(var proxyBean: ProxyAddressBean, var status: String = STATUS_DEFAULT)
