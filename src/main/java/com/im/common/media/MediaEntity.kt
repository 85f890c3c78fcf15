/*
 * Mutable record for one image or video item, plus a selection flag. copyFrom overwrites every
 * field from another entity so an existing instance can be refreshed in place.
 */
package com.im.common.media

import android.net.Uri

class MediaEntity {

    var id = -1L
    var width = 0
    var height = 0
    var rotation = 0
    var ratio = 0f
    var size = 0L
    var duration = 0L
    var dateModified = 0L
    var name = ""
    var thumbnailPath: String? = null
    var path: String? = null
    var type: MediaType = MediaType.IMAGE
    var uri: android.net.Uri? = null
    var selected = false

    /**
     * Strings and uri are copied by reference, so both entities share those objects afterwards;
     * selected is copied too, so a refresh also replaces selection state.
     */
    fun copyFrom(updateMedia: MediaEntity) {
        id = updateMedia.id
        width = updateMedia.width
        height = updateMedia.height
        rotation = updateMedia.rotation
        ratio = updateMedia.ratio
        size = updateMedia.size
        duration = updateMedia.duration
        dateModified = updateMedia.dateModified
        name = updateMedia.name
        thumbnailPath = updateMedia.thumbnailPath
        path = updateMedia.path
        type = updateMedia.type
        uri = updateMedia.uri
        selected = updateMedia.selected
    }

    enum class MediaType {
        IMAGE,
        VIDEO
    }

}
