/*
 * Overlay for a video clip player that shows one of five states: nothing, a text label, a spinning
 * loading image, or a briefly pulsing play or pause icon. Callers use the public show methods,
 * which post setState to ApplicationUtil.runOnMain. setState switches visibility among the four
 * views bound by ButterKnife and starts or cancels the two animations built during construction.
 * The pulse hides the play/pause icon again when it ends, so that icon only flashes. The rotation
 * repeats until it is cancelled by a later state change or by detaching from the window.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class PlayerStateIndicatorLayout  extends RelativeLayout {
    private static final int STATE_IDLE = 0; //什么都不显示
    private static final int STATE_CLIP_INFO = 1;//显示一个信息
    private static final int STATE_LOADING = 2; //显示转动的菊花图
    private static final int STATE_PLAY = 3;//显示播放图标
    private static final int STATE_PAUSE = 4;//显示暂停图标
    private static final int STATE_COUNT = 5;

    @BindView(R.id.rl_video_convert_loading_layout)
    RelativeLayout mLoadingLayout;

    @BindView(R.id.iv_video_convert_loading)
    ImageView mLoadingImage;

    @BindView(R.id.video_clip_duration_info_tv)
    TextView mClipInfoTv;

    @BindView(R.id.iv_video_play_pause)
    ImageView mPlayPauseView;

    private AnimationSet rotateAnimation = null;
    private AnimationSet pulseAnimation = null;

    /**
     * Last requested state; setState writes it and nothing in this class reads it afterwards.
     */
    private volatile int state = 0;

    public PlayerStateIndicatorLayout(Context context) {
        super(context);
        init(context);
    }

    public PlayerStateIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerStateIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate with this as root attaches the layout and returns this view, so ButterKnife
        // binds the annotated fields of this instance.
        View v = inflater.inflate(R.layout.video_clip_player_state_indicator_layout, this);
        ButterKnife.bind(v);
        initRotation();
        initPulse();
    }

    /**
     * 初始化旋转动画
     */
    private void initRotation() {
        // One full turn (0 to 359 degrees) about the image's centre every 800ms, repeated forever
        // at constant speed.
        rotateAnimation = new AnimationSet(true);
        Animation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setStartOffset(0);
        animation.setDuration(800);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.addAnimation(animation);
    }

    /**
     * 初始化脉冲动画
     */
    private void initPulse() {
        pulseAnimation = new AnimationSet(true);
        // Grows the icon from 1x to 1.5x about its centre while fading it from opaque to
        // transparent, both over the set's 300ms.
        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        Animation alpha = new AlphaAnimation(1.0f, 0.0f);

        LinearInterpolator linearInterpolator = new LinearInterpolator();
        pulseAnimation.setInterpolator(linearInterpolator);
        pulseAnimation.addAnimation(animation);
        pulseAnimation.addAnimation(alpha);

        //动画的执行时间
        pulseAnimation.setDuration(300);

        //如果不想自动回到原大小就设置这个属性为true
        pulseAnimation.setFillAfter(true);
        pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //播放动画前把View设置为可见的
                mPlayPauseView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //播放结束后把View设置为不可见
                mPlayPauseView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 展示播放和暂停的图标
     * @param playOrPause 展示播放，还是暂停
     */
    private void showPlayPauseIcon(boolean playOrPause) {

        // Cancelling first restarts the pulse from its beginning when play and pause are shown in
        // quick succession.
        pulseAnimation.cancel();
        if (playOrPause) {
            mPlayPauseView.setImageResource(R.drawable.video_play_icon);
        } else {
            mPlayPauseView.setImageResource(R.drawable.video_pause_icon);
        }
        // Made visible before the animation starts; the end listener sets it back to GONE.
        mPlayPauseView.setVisibility(VISIBLE);
        mPlayPauseView.startAnimation(pulseAnimation);
    }

    /**
     * 设置本界面状态
     * @param state 目标状态
     */
    private void setState(int state) {
        this.state = state;
        // Out-of-range values are stored as STATE_IDLE; for example, 7 is not below STATE_COUNT
        // (5) is false, so it is replaced.
        if ((this.state < 0) || (this.state >= STATE_COUNT)) {
            this.state = STATE_IDLE;
        }

        switch (state) {
            case STATE_IDLE:
                mClipInfoTv.setVisibility(GONE);
                mPlayPauseView.setVisibility(GONE);
                //菊花图、和动画都停了
                mLoadingLayout.setVisibility(GONE);
                mLoadingImage.setVisibility(GONE);
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                break;
            case STATE_CLIP_INFO://显示视频的长度等信息
                mClipInfoTv.setVisibility(VISIBLE);
                mPlayPauseView.setVisibility(GONE);
                //菊花图、和动画都停了
                mLoadingLayout.setVisibility(GONE);
                mLoadingImage.setVisibility(GONE);
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                break;
            case STATE_LOADING://显示菊花图，和转动的动画
                mClipInfoTv.setVisibility(GONE);
                mPlayPauseView.setVisibility(GONE);
                mLoadingLayout.setVisibility(VISIBLE);
                mLoadingImage.setVisibility(VISIBLE);
                // Only the loading state starts the rotation; each other state cancels it if it
                // has been created.
                mLoadingImage.startAnimation(rotateAnimation);
                break;
            case STATE_PLAY://显示播放图标
                mClipInfoTv.setVisibility(GONE);
                //菊花图、和动画都停了
                mLoadingLayout.setVisibility(GONE);
                mLoadingImage.setVisibility(GONE);
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                // The play and pause states turn off the loading views, then leave the icon to
                // showPlayPauseIcon, which shows it and starts the pulse.
                showPlayPauseIcon(true);
                break;
            case STATE_PAUSE://显示暂停图标
                mClipInfoTv.setVisibility(GONE);
                //菊花图、和动画都停了
                mLoadingLayout.setVisibility(GONE);
                mLoadingImage.setVisibility(GONE);
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                showPlayPauseIcon(false);
                break;
        }
    }

    /**
     * Every public show method posts its change through ApplicationUtil.runOnMain, so it may be
     * called from any thread.
     */
    public void showLoading() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                setState(STATE_LOADING);
            }
        });
    }

    /**
     * 显示或隐藏信息
     *
     * @param animation 为true时显示信息，否则什么都不显示
     * @param info      要显示的内容
     * @param toast     未使用
     */
    public void showClipInfo(final boolean animation, final String info, final boolean toast) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (animation) {
                    // The state changes before the text is set, so the label becomes visible and
                    // then gets the new info.
                    setState(STATE_CLIP_INFO);
                    mClipInfoTv.setText(info);
                } else {
                    setState(STATE_IDLE);
                }
            }
        });
    }

    public void showPause() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                setState(STATE_PAUSE);
            }
        });
    }

    public void showPlay() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                setState(STATE_PLAY);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless rotation when the view leaves the window; the pulse is not cancelled
        // here, since it ends on its own after 300ms.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
}
