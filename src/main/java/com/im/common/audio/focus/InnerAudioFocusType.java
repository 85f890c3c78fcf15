/*
 * Source-retained int codes for the internal focus types, from NON at 0 up to REMINDER_AUDIO at
 * 10; AudioFocusStack.getTop discards entries stored under 0.
 */
package com.im.common.audio.focus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内部抢夺焦点类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface InnerAudioFocusType {

    int REMINDER_AUDIO = 10;
    int NOTE_AUDIO = 9;
    int PIP_VIDEO = 8;
    int SILENT_VIDEO_PLAY = 7;
    int RECORD_PLAY_VIDEO = 6;
    int AUDIO_RECORD = 5;
    int VIDEO = 4;
    int MEDIA_RECORD = 3;
    int CALL = 2;
    int MUSIC = 1;
    int NON = 0;

}
