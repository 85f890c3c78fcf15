package com.im.chat.chathistorycontent.imagebrowse.mediaprocessor;

/**
 * Placement of the source frame for FillMode.CUSTOM. VideoTranscoder takes it with the fill mode
 * and draws the frame full size.
 */
public class FillModeCustomItem {
}
