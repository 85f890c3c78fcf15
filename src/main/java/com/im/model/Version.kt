/*
 * Holds one release record; every string defaults to null, force to false and time to 0, so any
 * field may be left unset.
 */
package com.im.model

data class Version(
    var id: String? = null,
    var force: Boolean = false,
    var name: String? = null,
    var version: String? = null,
    var content: String? = null,
    var url: String? = null,
    var build: String? = null,
    var time: Long = 0,
    var date: String? = null,
    var supportMinOsVersion: String? = null,
    var md5: String? = null,
	var sha256: String? = null
)
