/*
 * A panel showing the selected resolution's label, a size text supplied from outside, and a
 * VideoResolutionLineView track. setResolutions builds a level map from the original resolution on
 * the TaskRunner pool and picks the entry for the requested level, with fallbacks. Its onResult
 * then reports that choice to the listener as not user-made, shows its label and hands the map to
 * the track, with this view as the track's listener. Picks from the track flow through
 * onResolutionChanged to the outer listener and to VideoEditStateManager.
 */
package com.im.chat.chathistorycontent.imagebrowse.videoeidtviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoEditStateManager;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;

import java.util.LinkedHashMap;

public class VideoResolutionSelectorView
        extends RelativeLayout
        implements VideoResolutionLineView.ResolutionListener {
    private final static String TAG = "VIDEO_RESOLUTION_SELECTOR_VIEW_TAG";

    @BindView(R.id.video_resolution_file_size_tv)
    TextView mSizeTv;
    @BindView(R.id.video_resolution_orignal_resolution_tv)
    TextView mSelectedResolutionTv;
    @BindView(R.id.video_resolution_line_view)
    VideoResolutionLineView mLineView;

    private VideoUtil.Resolution originalResolution;

    /**
     * Outer listener, replaced on each setResolutions call; it receives both the initial choice
     * and track-driven picks.
     */
    VideoResolutionLineView.ResolutionListener _listener;

    /**
     * Built on the background pool and shared with the line view by reference, so the track's
     * clearResolutions empties it too.
     */
    private LinkedHashMap<Integer, VideoUtil.Resolution> resolutionMap;

    private VideoUtil.Resolution selectedResolution;

    static {
        TaskRunner.setPoolSize(TAG, 3);
    }

    public VideoResolutionSelectorView(Context context) {
        super(context);
        init(context);
    }

    public VideoResolutionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoResolutionSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_video_resolution_selector, this, true);
        ButterKnife.bind(view);
    }

    @Override
    public void onResolutionChanged(VideoUtil.Resolution selectedResolution, boolean isUserInteract) {
        this.selectedResolution = selectedResolution;
        if (null != _listener) {
            _listener.onResolutionChanged(selectedResolution, isUserInteract);
        }

        if(this.selectedResolution != null){
            mSelectedResolutionTv.setText(VideoUtil.levelToLabel(selectedResolution.getLevel()));
        }

        VideoEditStateManager.getInstance().notifyClipChanged(true, selectedResolution.getLevel());
    }

    public VideoUtil.Resolution getSelectedResolution() {
        return selectedResolution;
    }

    /**
     * Empties both texts and the track's map, which is this view's resolutionMap.
     */
    public void resetView() {
        mSelectedResolutionTv.setText("");
        mSizeTv.setText("");
        mLineView.clearResolutions();
    }

    /**
     * The listener is stored before the task is queued, and notifyClipChanged(false,
     * selectedLevel) is sent after queueing. The choice falls back in order: the entry for
     * selectedLevel, then the entry at key 0 if the map has any entries, then the original
     * resolution. For example, a requested level of 4 missing from a non-empty map gives the entry
     * at key 0.
     */
    public void setResolutions(final VideoUtil.Resolution resolution, final int selectedLevel,
                               VideoResolutionLineView.ResolutionListener listener) {
        this._listener = listener;
        TaskRunner.execute(TAG, true,
                new TaskRunner.TaskCallback(null) {
                    @Override
                    public Object run(Object o)
                            throws InterruptedException {
                        originalResolution = resolution;
                        resolutionMap =
                                VideoUtil.buildLevelMap(originalResolution);

                        selectedResolution = resolutionMap.get(selectedLevel);
                        if (null == selectedResolution) {
                            if (resolutionMap.size() > 0) {
                                selectedResolution = resolutionMap.get(0);
                            } else {
                                selectedResolution = originalResolution;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onInterrupted(Object o) {

                    }

                    @Override
                    public void onResult(Object o) {
                        if (null != _listener && null != selectedResolution) {
                            _listener.onResolutionChanged(selectedResolution, false);
                        }

                        if (selectedResolution != null) {
                            mSelectedResolutionTv.setText(VideoUtil.levelToLabel(selectedResolution.getLevel()));
                        }

                        // The track receives the requested level as its index, not the position of
                        // the fallback entry.
                        mLineView.setResolutions(resolutionMap, selectedLevel, VideoResolutionSelectorView.this);
                    }
                });

        VideoEditStateManager.getInstance().notifyClipChanged(false, selectedLevel);
    }

    /**
     * Re-sends the current selection as not user-made; the edit view calls this when the panel
     * opens so a crop is requested.
     */
    public void notifyListener() {
        if (null != _listener) {
            _listener.onResolutionChanged(selectedResolution, false);
        }
    }

    /**
     * Shows text supplied by the caller, such as the size string built in VideoEditView.
     */
    public void setEstimateSizeInfo(String s) {
        mSizeTv.setText(s);
    }
}
