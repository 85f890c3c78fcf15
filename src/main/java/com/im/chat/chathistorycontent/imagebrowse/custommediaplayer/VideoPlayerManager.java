/*
 * Keeps one process-wide reference to the current BaseVideoView so that pause, resume and release
 * can reach it from anywhere; each call does nothing while none is set.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

public class VideoPlayerManager {

    private static volatile VideoPlayerManager instance;
    private BaseVideoView videoView;

    private VideoPlayerManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resume() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void release() {
        if (videoView != null) {
            // Stops the view, then drops it, so later pause or resume calls are ignored until
            // setVideoView runs again.
            videoView.stop();
            videoView = null;
        }
    }

    public void setVideoView(BaseVideoView videoView) {
        this.videoView = videoView;
    }
}
