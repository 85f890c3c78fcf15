/*
 * Registers itself as the default Authenticator on first access and answers credential requests
 * with whatever the calling thread last set.
 */
package com.im.common.network.tcp.proxy

import java.net.Authenticator
import java.net.PasswordAuthentication

object ProxyAuthenticator : Authenticator() {
    private val credentials = ThreadLocal<PasswordAuthentication?>()

    init {
        setDefault(this)
    }

    override fun getPasswordAuthentication(): PasswordAuthentication? {
        return credentials.get()?:super.getPasswordAuthentication()
    }

    fun setCredentials(name: String?, pass: String?) {
        // Both empty clears this thread's entry, so later requests fall back to the base class.
        if (name.isNullOrEmpty() && pass.isNullOrEmpty()) {
            credentials.set(null)
        } else {
            credentials.set(PasswordAuthentication(name, pass!!.toCharArray()))
        }
    }
}
