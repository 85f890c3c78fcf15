/*
 * Holds one private boolean flag, set to false.
 */
package com.im.contact.adapter

object AdapterConfig {
    private val ENABLED = false
}
