/*
 * Declares twenty-second read, write and connect timeout values, visible only within this file.
 */
package com.im.common.network.retrofit

private const val readTimeoutSeconds   = 20
private const val writeTimeoutSeconds   = 20
private const val connectTimeoutSeconds   = 20
