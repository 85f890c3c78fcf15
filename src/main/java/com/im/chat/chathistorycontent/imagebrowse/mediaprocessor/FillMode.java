package com.im.chat.chathistorycontent.imagebrowse.mediaprocessor;

/**
 * How a source frame is placed into an output frame of another shape: fitted whole, cropped to
 * fill, or placed by a FillModeCustomItem.
 */
public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM
}
