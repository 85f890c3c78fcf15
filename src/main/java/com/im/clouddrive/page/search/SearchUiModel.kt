/*
 * Declares the single search operation that the view model's proxy implements.
 */
package com.im.clouddrive.page.search

import com.im.clouddrive.page.DriveMarker

interface SearchUiModel : DriveMarker {
    fun search(parameter: SearchParameter)
}
