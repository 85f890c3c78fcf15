/*
 * Holds one private string constant inside a singleton object.
 */
package com.im.chat.label.ui

object ParamKeys {
    private const val PARAM_KEY = "param"
}
