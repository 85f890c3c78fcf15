/*
 * Holds shared audio player constants as static finals: source type codes, playback order codes,
 * event name strings and broadcast action strings. PlayerNotification sends the action strings as
 * intent actions to AudioPlayerReceiver from its notification buttons. It also compares an item's
 * play status against typeLocal before showing the notification.
 */
package com.im.common.audio;

public class AudioConstant {

    public final static String tag = "AudioConstant";
    public final static int defaultLimit = 25;
    public final static int retryLimit = 2;

    public final static int typeLocal = 0;
    public final static int typeRemote = 1;
    public final static int typeStream = 2;

    public final static int orderSequential = 0;
    public final static int orderRandom = 1;
    public final static int orderLoop = 2;

    public final static String eventStartPlay = "start_play";
    public final static String eventProgress = "progress";
    public final static String eventStop = "stop";

    public final static String eventPlaying = "playing";
    public final static String eventError = "error";
    public final static String eventOnResume = "onResume";
    public final static String eventOnPause = "onPause";

    public final static String eventClose = "close";
    public final static String eventBlocking = "blocking";
    public final static String eventPlayingDownloadChange = "onPlayingDownloadChange";

    /**
     * Each action string must stay distinct, since the notification's broadcast PendingIntents
     * share request code 0 and are told apart only by their action.
     */
    public final static String actionPrevious = "com.im.audio.android.musicplayer.previous";
    public final static String actionCloseByPreview = "com.im.audio.android.musicplayer.closeByPreview";

    public final static String actionPause = "com.im.audio.android.musicplayer.pause";
    public final static String actionPlay = "com.im.audio.android.musicplayer.play";
    public final static String actionNext = "com.im.audio.android.musicplayer.next";

}
