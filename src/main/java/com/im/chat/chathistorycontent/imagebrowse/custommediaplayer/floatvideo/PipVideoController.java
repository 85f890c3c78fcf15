/*
 * Builds the picture-in-picture control overlay: a row of three round buttons along the bottom for
 * expand, play or pause, and close. Expand and close go to a PipActionListener set with
 * setDelegate. The middle button toggles playback through the base controller's start and pause.
 * Play states pushed in through setPlayState keep the middle icon in step, and state 3, which the
 * player sends once prepared, starts playback.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.BaseVideoController;

public class PipVideoController extends BaseVideoController {

    private LinearLayout container;
    private ImageView scaleButton;
    private ImageView playButton;
    private ImageView closeButton;
    /**
     * Receives expand and close clicks; while it is null those clicks do nothing.
     */
    private PipActionListener delegate;

    public PipVideoController(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public PipVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PipVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The row spans the full width at the bottom, inset by the dp_12 bottom margin and the
        // dp_8 side margins.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        lp.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_12);
        lp.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        lp.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        container.setLayoutParams(lp);

        scaleButton = new ImageView(context);
        playButton = new ImageView(context);
        closeButton = new ImageView(context);

        CircleIconDrawable scaleDrawable = new CircleIconDrawable(R.drawable.video_scale_big);
        // One square size, dp_38, is used for all three buttons, each centred in its own cell.
        int width = ApplicationUtil.getDimensionInt(R.dimen.dp_38);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        params.gravity = Gravity.CENTER;
        scaleButton.setLayoutParams(params);
        scaleButton.setImageDrawable(scaleDrawable);
        FrameLayout leftWrapper = new FrameLayout(context);
        // All three cells are MATCH_PARENT with weight 1, so the horizontal LinearLayout gives
        // each a third of the width.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        leftParams.weight = 1f;
        leftWrapper.addView(scaleButton);

        // The middle button starts with the pause icon.
        CircleIconDrawable toggleDrawable = new CircleIconDrawable(R.drawable.media_pipvideo_pause);
        FrameLayout.LayoutParams toggleParams = new FrameLayout.LayoutParams(width, width);
        toggleParams.gravity = Gravity.CENTER;
        playButton.setLayoutParams(toggleParams);
        playButton.setImageDrawable(toggleDrawable);
        FrameLayout midWrapper = new FrameLayout(context);
        LinearLayout.LayoutParams midParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        midParams.weight = 1f;
        midWrapper.addView(playButton);

        CircleIconDrawable closeDrawable = new CircleIconDrawable(R.drawable.media_pipvideo_close);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(width, width);
        closeParams.gravity = Gravity.CENTER;
        closeButton.setLayoutParams(closeParams);
        closeButton.setImageDrawable(closeDrawable);
        FrameLayout rightWrapper = new FrameLayout(context);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rightParams.weight = 1f;
        rightWrapper.addView(closeButton);

        container.addView(leftWrapper, leftParams);
        container.addView(midWrapper, midParams);
        container.addView(rightWrapper, rightParams);
        addView(container);
        // Listeners are bound only after all three buttons exist.
        bindClickListeners();
    }

    private void bindClickListeners() {
        scaleButton.setOnClickListener(this::onScaleClick);
        playButton.setOnClickListener(this::onPlayClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onScaleClick(View v) {
        if (this.delegate != null) {
            this.delegate.onExpandClick();
        }
    }

    private void onPlayClick(View v) {
        // State 4 is the one in which a tap pauses and shows the start icon; any other state
        // starts playback and shows the pause icon.
        if (playState == 4) {
            pause();
            setTogglePlayStatus(true);
        } else {
            start();
            setTogglePlayStatus(false);
        }
    }

    private void onCloseClick(View v) {
        if (this.delegate != null) {
            this.delegate.close();
        }
    }

    private void setTogglePlayStatus(boolean isPause) {
        // A new drawable, and so a newly decoded bitmap, is built on each toggle; true shows the
        // start icon, false the pause icon.
        CircleIconDrawable drawable = new CircleIconDrawable(isPause ? R.drawable.media_pipvideo_start : R.drawable.media_pipvideo_pause);
        playButton.setImageDrawable(drawable);
    }

    @Override
    public void setPlayState(int playState) {
        // The base class handles the state first; then 3 starts playback, 4 shows the pause icon,
        // and 5, 6 and 7 show the start icon, while other values reach only the base class.
        super.setPlayState(playState);
        switch (playState) {
            case 3:
                start();
                break;
            case 4:
                setTogglePlayStatus(false);
                break;
            case 5:
            case 6:
            case 7:
                setTogglePlayStatus(true);
                break;
        }
    }

    public void setDelegate(PipActionListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface PipActionListener {
        void onExpandClick();
        void close();
    }
}
