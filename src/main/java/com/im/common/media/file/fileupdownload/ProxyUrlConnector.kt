/*
 * Opens URL connections either directly or through the user-selected proxy. Direct connections are
 * used when the proxy switch is off or no proxy is selected; otherwise the proxy's credentials are
 * passed to ProxyAuthenticator and the connection is opened through a SOCKS or HTTP proxy at the
 * stored address and port.
 */
package com.im.common.media.file.fileupdownload

import com.im.common.network.tcp.proxy.ProxyAuthenticator
import com.im.common.network.tcp.proxy.ProxyManager
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.net.URLConnection

/**
 * 代理URL连接工具
 * 用于创建支持代理的URL连接
 */
object ProxyUrlConnector {

    /**
     * 打开URL连接，根据代理设置决定是否使用代理
     */
    @JvmStatic
    @Throws(IOException::class)
    fun openConnection(url: URL): URLConnection {
        val proxyManager = ProxyManager

        // 开关关闭，使用直连
        if (!proxyManager.isProxySwitchOn()) {
            // Nothing is set on ProxyAuthenticator on the direct paths.
            return url.openConnection()
        }

        // 获取选中的代理
        val selectedProxy = proxyManager.getSelectedProxy() ?: return url.openConnection()

        // 设置代理认证
        ProxyAuthenticator.setCredentials(
            selectedProxy.username,
            selectedProxy.password
        )

        // 根据代理类型创建连接：0 为 SOCKS，其余为 HTTP
        return if (selectedProxy.type == 0) {
            // Both branches build the proxy from the same ip and port; only the proxy type
            // differs.
            url.openConnection(
                Proxy(
                    Proxy.Type.SOCKS,
                    InetSocketAddress(selectedProxy.proxyIp, selectedProxy.proxyPort)
                )
            )
        } else {
            url.openConnection(
                Proxy(
                    Proxy.Type.HTTP,
                    InetSocketAddress(selectedProxy.proxyIp, selectedProxy.proxyPort)
                )
            )
        }
    }
}
