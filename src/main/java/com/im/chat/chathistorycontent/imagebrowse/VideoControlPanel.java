/*
 * Inflates the video control panel with a VideoEditView clip editor and drives a PlayVideoView
 * that the owner supplies through setPlayVideoView. In modes 3 and 6, loadVideo shows the editor
 * and wires its clip callbacks, so trimming or scrubbing updates the player's clip range, position
 * and time label, the shared VideoEditStateManager and an optional EditInfoListener; in other
 * modes the editor is hidden. Mute state and the play-source flag are kept here and reapplied when
 * playback is started or resumed in modes 3, 5 and 6. Of the ProgressListener callbacks only
 * onProgress acts, forwarding progress to the editor in modes 3 and 6.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.imagebrowse.listener.ProgressListener;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoEditStateManager;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.imagebrowse.videoeidtviews.VideoEditView;

public class VideoControlPanel extends FrameLayout implements ProgressListener {

    private final String TAG = VideoControlPanel.class.getSimpleName();

    private VideoEditView editView;
    private PlayVideoView playView;

    /**
     * Gates resumePlayer and pausePlayer in modes 3, 5 and 6; volatile so a write from another
     * thread is seen by the next call.
     */
    private volatile boolean playSourceAvailable = true;
    private int durationMs = 0;

    /**
     * Last mute state set through setMuteStatus, reapplied to the player on each start or resume
     * in the editing modes.
     */
    private volatile boolean muted = false;

    private EditInfoListener editInfoListener;
    /**
     * Formatted total length, used as the right-hand half of the clip label.
     */
    private String durationText;

    /**
     * Called with a time range and a null resolution after a clip seek, or with -1, -1 and the
     * picked resolution, so the listener can tell the two apart.
     */
    interface EditInfoListener {
        void onClipEdited(long startMs, long endMs, VideoUtil.Resolution resolution);
    }

    public VideoControlPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public VideoControlPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_media_preview_video_control_panel, this);
        editView = findViewById(R.id.video_thumb_view);
    }

    /**
     * The playback methods do nothing until this is set, except getTextureView, which needs it
     * set.
     */
    public void setPlayVideoView(PlayVideoView playView) {
        this.playView = playView;
    }

    @Override
    public void onSeekTo(int positionMs) {

    }

    public void onProgress(int progress) {
        if (ImageBrowseState.getInstance().getCurrentMode() == 3 || ImageBrowseState.getInstance().getCurrentMode() == 6) {
            editView.setProgress(progress);
        }
    }

    @Override
    public void onVolumeChanged(int delta) {

    }

    @Override
    public void onBrightnessChanged(int delta) {

    }

    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onSpeedChanged(int val) {

    }

    @Override
    public void onLoading(int code) {

    }

    @Override
    public void onError(int what) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onStop() {

    }

    public PlayVideoView getPlayVideoView() {
        return playView;
    }

    public TextureView getTextureView() {
        return playView.getTextureView();
    }

    /**
     * Forwards to the view's pausePlayback.
     */
    public void stopPlayer() {
        if (playView != null) {
            playView.pausePlayback();
        }
    }

    /**
     * In modes 3, 5 and 6 the player starts only while the play source is flagged available, and
     * the stored mute and the editor's resolution-panel state, used as the loop flag, are applied
     * right after starting.
     */
    public void resumePlayer() {
        if (playView != null) {
            if (ImageBrowseState.getInstance().getCurrentMode() == 3
                    || ImageBrowseState.getInstance().getCurrentMode() == 6
                    || ImageBrowseState.getInstance().getCurrentMode() == 5) {
                if (playSourceAvailable) {
                    playView.startPlayer();
                    playView.setMute(muted);
                    playView.setNeedLoopPlay(editView.isResolutionShowing());
                }
            } else {
                playView.startPlayer();
            }
        }
    }

    /**
     * Forwards to the view's resumePlayback, under the same mode and availability checks as
     * resumePlayer.
     */
    public void pausePlayer() {
        if (playView != null) {
            if (ImageBrowseState.getInstance().getCurrentMode() == 3
                    || ImageBrowseState.getInstance().getCurrentMode() == 6
                    || ImageBrowseState.getInstance().getCurrentMode() == 5) {
                if (playSourceAvailable) {
                    playView.setMute(muted);
                    playView.resumePlayback();
                }
            } else {
                playView.resumePlayback();
            }
        }
    }

    public boolean isPlaying() {
        if (playView != null) {
            return playView.isPlaying();
        }
        return false;
    }

    public boolean isPaused() {
        if (playView != null) {
            return playView.isStopped();
        }
        return false;
    }

    /**
     * Stops playback, then toggles the editor's resolution panel.
     */
    public void release() {
        stopPlayer();
        editView.toggleResolutionPanel();
    }

    public void loadVideo(String path,int durationMs, boolean mute, VideoClipInfoBean... videoMutes) {
        LogUtils.debug(TAG, " duration is:" + durationMs);
        this.durationMs = durationMs;
        // Milliseconds are cut to whole seconds before formatting: 95,500 ms becomes 95.
        this.durationText = VideoUtil.formatDuration(durationMs / 1000);
        if(ImageBrowseState.getInstance().getCurrentMode() == 3
                || ImageBrowseState.getInstance().getCurrentMode() == 6) {
            editView.setVisibility(VISIBLE);
            VideoClipInfoBean fileMute = null;
            // The panel's mute flag comes only from the first clip bean, false when there is none
            // or its mute is null; the mute argument goes only to the editor.
            if (videoMutes != null && videoMutes.length > 0) {
                fileMute = videoMutes[0];
                if (fileMute.getMute() != null) {
                    setMuteStatus(fileMute.getMute());
                } else {
                    setMuteStatus(false);
                }
            } else {
                setMuteStatus(false);
            }
            editView.setVideo(path, durationMs,mute,fileMute, new VideoEditView.ClipListener() {
                @Override
                public void onClipSeek(long startMs, long endMs, boolean seekFlag) {
                    LogUtils.debug("videoCrop", "crop start=" + startMs + " end=" + endMs);
                    if (editInfoListener != null) {
                        editInfoListener.onClipEdited(startMs, endMs, null);
                    }
                    if (playView != null) {
                        playView.setClipMode(true);
                        playView.setClipRange(startMs, endMs, seekFlag);
                        // The label shows the clip length over the total length: start 2,000 ms
                        // and end 12,000 ms give 10 seconds before the slash.
                        playView.setClipInfo(VideoUtil.formatDuration((endMs - startMs) / 1000) + " / " + durationText, !seekFlag);
                    }
                    VideoEditStateManager.getInstance().notifyProgress(startMs, endMs, seekFlag);
                }

                @Override
                public void onClipRangeChanged(long startMs, long endMs, long pointMs, boolean firstBarRef) {
                    LogUtils.debug("videoCrop", "pointTimeMs=" + pointMs);
                    if (playView != null) {
                        playView.setSpoilerEnabled(true);
                        playView.seekTo(pointMs);
                        // The label shows the position inside the clip over the clip length: point
                        // 5,000, start 2,000 and end 12,000 give 3 s over 10 s.
                        playView.setClipInfo(VideoUtil.formatDuration((pointMs - startMs) / 1000) + " / " + VideoUtil.formatDuration((endMs - startMs) / 1000), !firstBarRef);
                    }
                    VideoEditStateManager.getInstance().notifyTimeChanged(pointMs, firstBarRef);
                }

                @Override
                public void onResolutionPicked(String path, VideoUtil.Resolution resolution) {
                    LogUtils.debug("videoCrop", "new resolution is:" + resolution.getWidth() + ":" + resolution.getHeight());
                    if (editInfoListener != null) {
                        editInfoListener.onClipEdited(-1, -1, resolution);
                    }
                }
            });
            // Loading a video in the editing modes marks the play source available again.
            setPlaySourceAvailableFlag(true);
        } else {
            editView.setVisibility(GONE);
        }
    }

    /**
     * Always seeks, passing true as the seek flag.
     */
    public void setClipRange(boolean activate, long startPosMs, long endPosMs) {
        if (playView != null) {
            playView.setClipMode(activate);
            playView.setClipRange(startPosMs, endPosMs, true);
        }
    }

    public void updateSource(String path, int durationMs) {
        LogUtils.debug("videoCrop", "updatePlayerSource source = " + path);
        if (playView != null) {
            playView.setVideoPath(path, durationMs);
        }
    }

    public void setEditInfoListener(EditInfoListener listener) {
        this.editInfoListener = listener;
    }

    /**
     * Applies the state to the editor and to the player, each only if present, and stores it for
     * later restarts.
     */
    public void setMuteStatus(boolean mute) {
        muted = mute;
        if (editView != null) {
            editView.setMuteStatus(mute);
        }
        if (playView != null) {
            playView.setMute(mute);
        }
    }

    public void setNeedLoopPlay(boolean loopPlay) {
        if (playView != null) {
            playView.setNeedLoopPlay(loopPlay);
        }
    }

    public void setPlaySourceAvailableFlag(boolean available) {
        this.playSourceAvailable = available;
        LogUtils.debug("videoCrop", "setPlaySourceAvailableFlag is: " + available);
    }
}
