/*
 * Enumerates the states an attachment in a chat message can be in, covering error, normal display
 * per media type, plain and transparent upload and download progress, and music playback, each
 * with a fixed int code.
 */
package com.dorlalor.im.chat.chatwindow.helper.attach;

public enum ChatAttachState
{
    ATTACH_ERROR(0),
    ATTACH_FILE_NORMAL(1),
    ATTACH_VIDEO_NORMAL(2),
    ATTACH_IMAGE_NORMAL(3),
    ATTACH_VOICE_NORMAL(4),
    ATTACH_MUSIC_NORMAL(5),
    ATTACH_TRANSPARENT_DOWNLOAD(6),
    ATTACH_TRANSPARENT_THUMB_DOWNLOAD(7),
    ATTACH_TRANSPARENT_VIDEO_THUMB_DOWNLOAD(8),
    ATTACH_TRANSPARENT_VIDEO_THUMB_DOWNLOADING(9),
    ATTACH_TRANSPARENT_VIDEO_THUMB_UPLOAD(10),
    ATTACH_TRANSPARENT_VIDEO_THUMB_UPLOADING(11),
    ATTACH_TRANSPARENT_VIDEO_GET_THUMB_NORMAL(12),
    ATTACH_TRANSPARENT_DOWNLOADING(13),
    ATTACH_TRANSPARENT_UPLOADING(14),
    ATTACH_TRANSPARENT_UPLOAD(15),
    ATTACH_UPLOAD(16),
    ATTACH_UPLOADING(17),
    ATTACH_FILE_INVALID_NORMAL(18),
    ATTACH_MUSIC_UPLOAD(19),
    ATTACH_MUSIC_UPLOADING(20),
    ATTACH_MUSIC_PLAYING(21),
    ATTACH_MUSIC_PAUSE(22),
    ATTACH_BUTT(23);

    private int value = 0;

    private ChatAttachState(int value)
    {
        this.value = value;
    }

    /**
     * Codes run from 0 to 23 in declaration order, so value() equals ordinal() for each constant.
     */
    public final int value()
    {
        return this.value;
    }
}
