/*
 * A toolbar of video-editing icons: a timer icon and a resolution switch, inflated from a layout.
 * Clicks bound by ButterKnife go through handleClick, which maps the view id to a TARGET_ constant
 * and passes it to the listener. The rest of the methods update the icons: resolution index to
 * drawable, theme-color tint when selected, timer state and visibility, and the enabled look.
 * postResolution lets threads other than the main one update the resolution icon.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class VideoEditControllbar extends LinearLayout {

    /**
     * Values passed to TargetClickListener; TARGET_NONE means nothing has been clicked yet.
     */
    public static final int TARGET_NONE = 0;
    public static final int TARGET_RESOLUTION = 1;
    public static final int TARGET_TIMER = 2;

    @BindView(R.id.timer_layout)
    RelativeLayout mTimerIconLayout;

    @BindView(R.id.iv_timer)
    MediaTimerIconView mTimerIcon;
    @BindView(R.id.iv_video_resolution_switch)
    ImageView mResolutionSwitch;

    public interface TargetClickListener {
        void onTargetClicked(int targetId);
    }

    private TargetClickListener listener;
    private int clickedTarget = TARGET_NONE;
    /**
     * The theme color is read once, for the current user, when the bar is built.
     */
    private int selectedColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();

    public VideoEditControllbar(Context context) {
        super(context);
        initView();
    }

    public VideoEditControllbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoEditControllbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // The layout is attached to this bar, and binding fills the fields and wires the @OnClick
        // method.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_edit_tools_icon_layout, this);
        ButterKnife.bind(view);
    }


    /**
     * clickedTarget is never reset here, so it keeps the last target that was clicked.
     */
    private void handleClick(int id) {
        if (id == R.id.iv_video_resolution_switch) {
            clickedTarget = TARGET_RESOLUTION;
        } else if (id == R.id.iv_timer) {
            clickedTarget = TARGET_TIMER;
        }
        // With no listener, the click is only recorded.
        if (clickedTarget > 0 && listener != null) {
            listener.onTargetClicked(clickedTarget);
        }
    }


    /**
     * 视频分辨率的选择
     * @param selected ：是否选中
     * @param resolution ：选中的分辨率类型
     */
    public void setResolution(boolean selected, int resolution){
        // Indexes 0 through 6 map to the 240, 360, 480, 720, 1080, 2k and 4k drawables; any other
        // index shows the 1080 drawable. The selected state also tints the icon with the theme
        // color.
        if (selected){
            switch (resolution){
                case 0:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_240_selected);
                    break;

                case 1:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_360_selected);
                    break;

                case 2:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_480_selected);
                    break;

                case 3:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_720_selected);
                    break;

                case 4:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_1080_selected);
                    break;

                case 5:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_2k_selected);
                    break;

                case 6:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_4k_selected);
                    break;

                default:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_1080_selected);
                    break;

            }

            mResolutionSwitch.setColorFilter(selectedColor);

        } else {
            switch (resolution){
                case 0:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_240);
                    break;
                case 1:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_360);
                    break;

                case 2:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_480);
                    break;

                case 3:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_720);
                    break;

                case 4:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_1080);
                    break;

                case 5:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_2k);
                    break;

                case 6:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_4k);
                    break;
                default:
                    mResolutionSwitch.setImageResource(R.drawable.video_resolution_1080);
                    break;

            }
            // The tint is cleared so the unselected drawable shows in its own colors.
            mResolutionSwitch.setColorFilter(null);

        }
    }
    public void setTimerVisible(boolean visible) {
        if (visible) {
            mTimerIconLayout.setVisibility(VISIBLE);
        } else {
            // GONE also frees the space the timer took in the bar.
            mTimerIconLayout.setVisibility(GONE);
        }
    }

    /**
     * On the main thread the icon is updated at once; on any other thread the update is posted to
     * the main thread.
     */
    public void postResolution(final boolean selected,final int resolution){
        if (Looper.getMainLooper() == Looper.myLooper()){
            setResolution(selected, resolution);
        }else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    setResolution(selected, resolution);
                }
            });

        }

    }

    /**
     * When disabled, the switch ignores clicks and is drawn at half opacity.
     */
    public void setResolutionEnabled(boolean enable){
        mResolutionSwitch.setEnabled(enable);
        mResolutionSwitch.setClickable(enable);
        mResolutionSwitch.setAlpha(enable ? 1f : 0.5f);

    }

    public void setTimerState(int timerValue, boolean selected) {
        mTimerIcon.updateTimer(timerValue, selected);
    }

    public void setTimerHighlighted(boolean highlighted) {
        mTimerIcon.setHighlighted(highlighted);
    }

    /**
     * Both ids go through handleClick, which turns them into target constants.
     */
    @OnClick({R.id.iv_timer, R.id.iv_video_resolution_switch })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_timer:
            case R.id.iv_video_resolution_switch:
                handleClick(view.getId());
                break;
            default:
                break;
        }
    }

    public void setListener(TargetClickListener listener) {
        this.listener = listener;
    }
}
