/*
 * Check states of a proxy row, shown as checking, unavailable or available.
 */
package com.im.setting.adapter

const val STATUS_DEFAULT = "PROXY_STATUS_DEFAULT"
const val STATUS_INVALID = "PROXY_STATUS_INVALID"
const val STATUS_VALID = "PROXY_STATUS_VALID"
