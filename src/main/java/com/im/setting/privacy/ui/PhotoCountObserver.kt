/*
 * Keeps the add-photo button shown only while the fragment's adapter has fewer than
 * MAX_PHOTO_COUNT items.
 */
package com.im.setting.privacy.ui

import android.view.View
import androidx.core.view.isVisible
import com.im.R
import com.im.common.ktx.RecyclerDataObserver

class PhotoCountObserver(
    private val view: View,
    private val fragment: AlternativePhotosFragment
) : RecyclerDataObserver() {

    override fun onChanged() {
        // For example, 4 items show the button and 5 hide it.
        view.findViewById<View>(R.id.addAlternativePhoto)?.isVisible = fragment.adapter.itemCount <
                AlternativePhotosFragment.MAX_PHOTO_COUNT
    }
}
