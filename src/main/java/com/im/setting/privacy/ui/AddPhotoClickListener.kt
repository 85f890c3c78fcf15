/*
 * Debounced click handler for the add-photo button that opens the image options with the add
 * request code.
 */
package com.im.setting.privacy.ui

import android.view.View
import com.im.chat.group.callback.DebouncedClickListener

class AddPhotoClickListener(
    time: Long,
    private val fragment: AlternativePhotosFragment
) : DebouncedClickListener<Any>(time) {

    override fun onSafeClick(view: View?) {
        // Once the fragment is detached there is no usable context for the dialog.
        if (fragment.isDetached) return
        AlternativePhotoUtils.showHeadImageOptions(
                fragment.requireContext(), AlternativePhotosFragment.REQUEST_ADD_PHOTO, null)
    }
}
