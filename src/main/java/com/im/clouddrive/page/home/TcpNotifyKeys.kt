/*
 * Holds one TCP notification key, which is private to this object.
 */
package com.im.clouddrive.page.home

object TcpNotifyKeys {
    /**
     * TCP通知Key
     */
    private const val TCP_NOTIFY_KEY = "TCP_NTF_RS_151"
}
