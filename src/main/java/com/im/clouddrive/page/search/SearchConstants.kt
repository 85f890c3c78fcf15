/*
 * Declares two integer flags that are private to this file.
 */
package com.im.clouddrive.page.search

private const val FLAG_ONE = 1

private const val FLAG_TWO = 2
