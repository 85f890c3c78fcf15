/*
 * Annotation whose companion holds the swipe direction values: right is 0 and left is 1.
 */
package com.im.setting.appearance

@Retention(AnnotationRetention.RUNTIME)
annotation class SwipeDirection{
    companion object{
        const val RIGHT = 0
        const val LEFT = 1
    }
}
