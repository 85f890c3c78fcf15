/*
 * Pairs a success flag, false by default, with a nullable generic payload.
 */
package com.im.model

data class HttpApiResp<T>(
	var succ: Boolean = false,
	var data: T?
)
