/*
 * Intent extra keys and page-state values passed between the proxy list and its edit screen.
 */
package com.im.setting

const val PAGE_IN_STATE_KEY: String = "PAGE_IN_STATE_KEY"
const val EDIT: String = "EDIT"
const val ADD: String = "ADD"
const val PROXY_ADDRESS_IN_KEY: String = "PROXY_ADDRESS_IN_KEY"
const val PROXY_ADDRESS_OUT_KEY: String = "PROXY_ADDRESS_OUT_KEY"
