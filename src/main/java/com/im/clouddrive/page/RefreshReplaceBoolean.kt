package com.im.clouddrive.page

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 刷新时，替换指定的参数
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RefreshReplaceBoolean(
    val index: Int,
    val value: Boolean
)
