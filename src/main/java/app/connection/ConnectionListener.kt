/*
 * Callbacks for connection events and state changes of a TCP client, tied to one uid.
 */
package app.connection

import com.im.common.network.tcp.TcpClient

/**
 * 连接状态监听器
 */
interface ConnectionListener {
    val uid: Long
    fun onConnected()
    fun onConnectFailed()
    fun onDisconnected()
    fun onConnectStateChanged(state: TcpClient.ConnectState)
}
