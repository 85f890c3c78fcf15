/*
 * Callback that receives a nullable description when a proxy attempt fails.
 */
package com.im.common.network.tcp.proxy

/**
 * 是否设置了代理或设置的代理失败(尝试代理失败)
 */
interface ProxyErrorListener {
    fun onProxyError(proxyError: String?)
}
