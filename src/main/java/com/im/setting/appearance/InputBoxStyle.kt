/*
 * IntDef-checked style values for the input box: DEFAULT (0) or SIMPLICITY (1).
 */
package com.im.setting.appearance

import androidx.annotation.IntDef

@IntDef(flag = false, value = [InputBoxStyle.DEFAULT, InputBoxStyle.SIMPLICITY])
@Retention(AnnotationRetention.RUNTIME)
annotation class InputBoxStyle {
    companion object {
        const val DEFAULT = 0
        const val SIMPLICITY = 1
    }
}
