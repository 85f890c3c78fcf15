/*
 * Has a single method, so a lambda can serve as the handle that undoes a registration.
 */
package com.im.common.ktx

fun interface Unregisterable {
    fun unregister()
}
