/*
 * Hosts a crop view and a resolution selector in one frame, and slides one out and the other in
 * when the panel is toggled. setVideo binds a path to the crop view, then on a background pool
 * decodes the video's resolution, picks a starting level, builds a CropCacheManager for the path
 * and passes the data to the selector. A generation counter, guarded by this view's monitor, makes
 * a task from an older setVideo call discard its results. The selector reports picks back through
 * onResolutionChanged, which forwards them to the ClipListener, refreshes the size estimate and,
 * while the selector is shown, asks the transcoder for a crop whose path is kept in outputPath.
 * Transcoder callbacks reach VideoEditStateManager only for that path and only while the selector
 * is visible.
 */
package com.im.chat.chathistorycontent.imagebrowse.videoeidtviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.imagebrowse.util.CropCacheManager;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoEditStateManager;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.setting.manager.SettingPreferenceManager;

public class VideoEditView
        extends FrameLayout
        implements VideoResolutionLineView.ResolutionListener {
    /**
     * Names the TaskRunner pool that every instance queues its decode work on.
     */
    private final static String TAG = "VIDEO_EDIT_VIEW_TAG";

    @BindView(R.id.video_edit_crop_view)
    VideoCropView mCropView;
    @BindView(R.id.video_edit_resolution_view)
    VideoResolutionSelectorView mResolutionView;
    private ClipListener clipListener;
    /**
     * Last resolution reported by the selector; cleared by resetState on each new video.
     */
    private VideoUtil.Resolution selectedResolution = null;
    /**
     * Resolution decoded from the file; null until the current generation's task installs it, and
     * used as the source size in formatEstimatedSize.
     */
    private VideoUtil.Resolution decodedResolution = null;
    /**
     * Together with videoPath, forms the key that setVideo compares against to skip rebinding the
     * same item.
     */
    private int selectedIndex;
    private String videoPath = null;
    /**
     * Path of the crop last requested from the transcoder; callbacks carrying any other path are
     * ignored, and releaseTranscoder resets it to null so an old crop's callbacks stop matching.
     */
    private String outputPath = null;

    /**
     * Flips only when a slide animation ends, so it can lag the real visibility that
     * isResolutionShowing reads.
     */
    private volatile boolean resolutionShowing = false;
    private final static long ANIMATION_DURATION = 180L;

    /**
     * Holds the last level the user picked, under the key read back in setVideo.
     */
    private SettingPreferenceManager preferences = new SettingPreferenceManager();
    /**
     * Set only by the latest generation's background task, released on rebind, and released and
     * nulled on detach.
     */
    private CropCacheManager transcoder;
    /**
     * Incremented under the view's monitor on each rebind; a task compares the value it captured
     * with this one to tell whether it is stale.
     */
    private int bindGeneration = 0;
    private volatile boolean muteStatus = false;

    static {
        // Sets the pool size for TAG to 3 once, at class load, before any setVideo call can queue
        // work on it.
        TaskRunner.setPoolSize(TAG, 3);
    }

    public VideoEditView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * With attachToRoot true, inflate returns this frame itself, so binding it fills mCropView and
     * mResolutionView; the rest of the class assumes both are non-null after construction.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_video_edit_layout, this, true);
        ButterKnife.bind(view);
    }

    public boolean getMuteStatus() {
        return muteStatus;
    }

    /**
     * Closes the selector only if the last completed slide left it open; otherwise it does
     * nothing.
     */
    public void restoreIfShowing() {
        if (resolutionShowing) {
            toggleResolutionPanel();
        }
    }

    /**
     * Reads the selector's actual visibility, which changes only after the first half of a toggle
     * ends.
     */
    public boolean isResolutionShowing() {
        return mResolutionView != null && mResolutionView.getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (transcoder != null) {
            transcoder.release();
            transcoder.clearCacheDir();
            transcoder = null;
        }
    }

    /**
     * Rebinding with the same non-empty path (ignoring case) and the same index returns at once
     * and keeps the current state and transcoder; any other call starts a new generation.
     */
    public void setVideo(
            final String path,
            int i,
            final boolean isDuo,
            VideoClipInfoBean clipInfo,
            ClipListener listener) {
        if (!TextUtils.isEmpty(path) && path.equalsIgnoreCase(videoPath) && i == selectedIndex) {
            return;
        }
        this.videoPath = path;
        final int generation;
        // Bumping the generation and releasing the old transcoder under the same lock the
        // background task takes means a task still running for a previous video sees a mismatch
        // and drops its own transcoder instead of installing it.
        synchronized (this) {
            generation = ++bindGeneration;
            releaseTranscoder();
        }
        // Clears the selector text, the track and the crop view before the new video is bound to
        // the crop view.
        resetState();
        this.clipListener = listener;
        this.decodedResolution = null;
        this.selectedIndex = i;

        mCropView.bindVideo(path, i, clipInfo, listener);

        // A decode flag already stored in clipInfo is published at once; the background task
        // publishes a fresh value after decoding.
        if (null != clipInfo && null != clipInfo.getmCanDecode()) {
            VideoEditStateManager.getInstance().notifyFlagChanged(path, clipInfo.getmCanDecode());
        }

        TaskRunner.execute(TAG, true,
                new TaskRunner.TaskCallback(null) {
                    @Override
                    public Object run(Object obj)
                            throws InterruptedException {

                        // A null result marks the path as not decodable and ends the task without
                        // creating a transcoder or filling the selector.
                        final VideoUtil.Resolution decoded = VideoUtil.getVideoResolution(path);

                        if (decoded == null) {
                            VideoEditStateManager.getInstance().notifyFlagChanged(path, false);
                            return null;
                        } else {
                            VideoEditStateManager.getInstance().notifyFlagChanged(path, VideoUtil.isMediaPlayable(path));
                        }

                        int selectedLevel;
                        int originalLevel = decoded.getLevel();

                        // In duo mode the selected level is the decoded level, and a resolution
                        // stored in clipInfo is replaced by the decoded one. Otherwise a stored
                        // resolution's level is used. Without one, the saved preference (default
                        // 3) is capped at the decoded level: for example, a preference of 5 with a
                        // decoded level of 2 gives 2.
                        if (isDuo) {
                            selectedLevel = decoded.getLevel();
                            if (null != clipInfo && null != clipInfo.getmResolution()) {
                                clipInfo.setmResolution(decoded);
                            }
                        } else {
                            if (null != clipInfo && null != clipInfo.getmResolution()) {
                                selectedLevel = clipInfo.getmResolution().getLevel();
                            } else {
                                selectedLevel = Math.min(
                                        preferences.getInt2(
                                                "SP_USER_PREFER_SELECTED_RESOLUTION",
                                                3),
                                        originalLevel);
                            }
                        }

                        // Every callback filters on outputPath, so results of crops that have
                        // since been superseded or released are dropped.
                        final CropCacheManager newTranscoder = new CropCacheManager(path, new CropCacheManager.CropListener() {
                            @Override
                            public void onStart(String resultPath) {
                                // Records the path of the crop that has just started, so later
                                // callbacks can match it.
                                outputPath = resultPath;
                            }

                            @Override
                            public void onError(String resultPath, int errorCode, Exception error) {
                                // Errors are reported only for the current crop and only while the
                                // selector is on screen.
                                if (resultPath.equalsIgnoreCase(outputPath)
                                        && mResolutionView.getVisibility() == VISIBLE) {
                                    VideoEditStateManager.getInstance().notifyError(error);
                                }
                            }

                            @Override
                            public void onBegin(String resultPath, int errorCode) {
                                // Resets the shared edit state when the current crop begins, under
                                // the same path and visibility filter.
                                if (mResolutionView.getVisibility() == VISIBLE
                                        && resultPath.equalsIgnoreCase(outputPath)
                                        && mResolutionView.getVisibility() == VISIBLE) {
                                    VideoEditStateManager.getInstance().notifyReset();
                                }

                            }

                            @Override
                            public void onProgress2(String resultPath, int code, double progress) {
                            }

                            @Override
                            public void onComplete(String resultPath, int code, String outfile) {
                                // Publishes the finished output file only for the current crop
                                // while the selector is visible.
                                if (resultPath.equalsIgnoreCase(outputPath) && mResolutionView.getVisibility() == VISIBLE) {
                                    VideoEditStateManager.getInstance().notifyFinished(outfile);
                                }
                            }
                        });

                        // Hands the selector the decoded resolution, the chosen level and this
                        // view as its listener. A task for an older setVideo call releases its
                        // own transcoder and leaves the view alone.
                        synchronized (VideoEditView.this) {
                            if (generation != bindGeneration) {
                                newTranscoder.release();
                                return null;
                            }
                            // decodedResolution and transcoder are assigned here inside the lock,
                            // after the generation check, so a stale task cannot overwrite them.
                            decodedResolution = decoded;
                            transcoder = newTranscoder;
                            mResolutionView.setResolutions(decoded, selectedLevel, VideoEditView.this);
                        }
                        return null;
                    }

                    @Override
                    public void onInterrupted(Object o) {

                    }

                    @Override
                    public void onResult(Object o) {
                        restoreIfShowing();
                    }
                }
        );
    }

    /**
     * The old transcoder is released but the field keeps it until a new task replaces it; clearing
     * outputPath stops its pending callbacks from matching.
     */
    private void releaseTranscoder() {
        if (transcoder != null) {
            transcoder.release();
        }
        outputPath = null;
    }

    private void resetState() {
        mResolutionView.resetView();
        mCropView.reset();

        selectedResolution = null;
        decodedResolution = null;
    }

    /**
     * Toggles in two slides of ANIMATION_DURATION each (360 ms in all), chosen by the selector's
     * current visibility. The shown panel first slides down by the crop view's height; when that
     * ends, the visibilities swap and the other panel slides up from that offset back to 0.
     */
    public void toggleResolutionPanel() {
        if (mResolutionView.getVisibility() == View.VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    0,
                    Animation.ABSOLUTE,
                    0,
                    Animation.ABSOLUTE,
                    0,
                    Animation.ABSOLUTE,
                    mCropView.getHeight());
            translateAnimation.setDuration(ANIMATION_DURATION);
            translateAnimation.setInterpolator(new DecelerateInterpolator());

            translateAnimation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Closing path: the crop view comes back, then the clip range is
                            // published and, if the selector holds a choice, its level is sent
                            // with false.
                            mCropView.setVisibility(View.VISIBLE);
                            mResolutionView.setVisibility(INVISIBLE);

                            TranslateAnimation ta = new TranslateAnimation(
                                    Animation.ABSOLUTE,
                                    0,
                                    Animation.ABSOLUTE,
                                    0,
                                    Animation.ABSOLUTE,
                                    mCropView.getHeight(),
                                    Animation.ABSOLUTE,
                                    0);
                            ta.setDuration(ANIMATION_DURATION);
                            ta.setInterpolator(new DecelerateInterpolator());
                            mCropView.startAnimation(ta);

                            resolutionShowing = false;
                            VideoEditStateManager.getInstance().notifyFileProgress(videoPath, mCropView.getClipStartTime(), mCropView.getClipEndTime());
                            if (mResolutionView.getSelectedResolution() != null) {
                                VideoEditStateManager.getInstance().notifyClipChanged(false, mResolutionView.getSelectedResolution().getLevel());
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

            mResolutionView.startAnimation(translateAnimation);

        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    0,
                    Animation.ABSOLUTE,
                    0,
                    Animation.ABSOLUTE,
                    0,
                    Animation.ABSOLUTE,
                    mCropView.getHeight()
            );

            translateAnimation.setDuration(ANIMATION_DURATION);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Opening path: the selector is made VISIBLE before notifyListener runs, so
                    // the re-sent selection passes the visibility check in onResolutionChanged and
                    // requests a crop for the current clip range.
                    mResolutionView.setVisibility(View.VISIBLE);
                    mCropView.setVisibility(View.INVISIBLE);

                    TranslateAnimation ta = new TranslateAnimation(
                            Animation.ABSOLUTE,
                            0,
                            Animation.ABSOLUTE,
                            0,
                            Animation.ABSOLUTE,
                            mCropView.getHeight(),
                            Animation.ABSOLUTE,
                            0);
                    ta.setDuration(ANIMATION_DURATION);
                    ta.setInterpolator(new DecelerateInterpolator());
                    mResolutionView.startAnimation(ta);
                    resolutionShowing = true;
                    mResolutionView.notifyListener();

                    // Falls back to level 3 when the selector has no choice yet, matching the
                    // default used for the saved preference.
                    int resolutionLevel = mResolutionView.getSelectedResolution() != null ? mResolutionView.getSelectedResolution().getLevel() : 3;

                    VideoEditStateManager.getInstance().notifyClipChanged(true, resolutionLevel);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mCropView.startAnimation(translateAnimation);
        }
    }

    public void setMuteStatus(boolean muteStatus) {
        this.muteStatus = muteStatus;
    }

@Override
    public void onResolutionChanged(VideoUtil.Resolution resolution, boolean isUserPick) {
        this.selectedResolution = resolution;
        if (null != clipListener) {
            clipListener.onResolutionPicked(VideoUtil.levelToLabel(resolution.getLevel()), resolution);
            mResolutionView.setEstimateSizeInfo(formatEstimatedSize(resolution));
        }
        if (mResolutionView.getVisibility() == VISIBLE) {
            if (transcoder != null) {
                outputPath = transcoder.obtainCrop(mCropView.getClipStartTime(), mCropView.getClipEndTime(), resolution, false);
            }

            if (isUserPick) {
                preferences.putInt("SP_USER_PREFER_SELECTED_RESOLUTION", resolution.getLevel());
            }
        }

    }

    /**
     * Estimates the clip's size over its length (end minus start) from the decoded to the chosen
     * resolution, then converts bytes to MB with a divisor of 1048576. Below 1 MB it keeps two
     * decimals, otherwise it rounds to a whole number: 524288 bytes gives "0.5MB", and 3670016
     * bytes (3.5 MB) gives "4MB". The size is then followed by " width*height", for example "4MB
     * 1280*720".
     */
    private String formatEstimatedSize(VideoUtil.Resolution resolution) {
        long fileSize = (long) VideoUtil.estimateFileSize(
                videoPath,
                mCropView.getClipEndTime() - mCropView.getClipStartTime(),
                decodedResolution,
                resolution);
        float sizeInMb = fileSize / (1024f * 1024f);

        String result;
        result = "" + (sizeInMb < 1.0f ? (Math.round(sizeInMb * 100) / 100f) : String.valueOf(Math.round(sizeInMb))) + "MB";
        if (resolution != null) {
            result = result + " " + resolution.getWidth() + "*" + resolution.getHeight();
        }
      return result;
    }

    /**
     * Progress is passed on only while the crop view is the visible panel.
     */
    public void setProgress(int progress) {
        if (mCropView.getVisibility() == View.VISIBLE) {
            mCropView.setProgress(progress);
        }
    }

    /**
     * Callbacks to the owner of this view; onResolutionPicked is called from onResolutionChanged,
     * and the listener is also handed to the crop view in setVideo.
     */
    public interface ClipListener {
        void onClipRangeChanged(long startTime, long endTime, long totalTime, boolean isComplete);

        void onClipSeek(long start, long end, boolean isFromStart);

        void onResolutionPicked(String resolutionLabel, VideoUtil.Resolution resolution);
    }
}
