package com.lorrotor.components;

/** A video file that is played while it still downloads: the player asks whether parts are there. */
public class AnimatedFileDrawableStream {

    /** What the downloading side tells the player and answers it. */
    public interface StreamCallBack {
        boolean isFilePartValid(int offset, int size);

        void onDownloadBack(AnimatedFileDrawableStream stream);

        void onDownloadBlocked();

        void onStreamPlaying();
    }

    /** Asks the stream to look again whether the part it waits for is there; this player reads whole files, so nothing waits. */
    public void continueCheck() {
    }
}
