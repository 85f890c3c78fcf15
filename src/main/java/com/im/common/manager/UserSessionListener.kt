/*
 * Contract for objects bound to one user id, notified on login and logout.
 */
package com.im.common.manager

interface UserSessionListener {
    val uid: Long
    fun onLogin()
    fun onLogout()
}
