/*
 * A floating mini player bar built from play_view that shows the current item's name, singer,
 * progress and a play/pause button, plus a speed icon that opens a popup menu. While the view is
 * attached to a window it is registered as a listener on AudioPlayController and starts from
 * PlayerManager's current item. Status changes arrive in onAudioSetChanged: "close" hides the bar,
 * "stop" hides it only for a selected audio item, and any other label shows it and refreshes it
 * through setAudioPlayItem. The cancel, play and speed controls call PlayerManager, and a tap on
 * the whole bar opens PlayerActivity for music items.
 */
package com.im.common.audio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.CallbackUtils;
import com.zenlenix.touchmenu.MenuView;
import com.zenlenix.touchmenu.PopupMenuAttacher;
import com.zenlenix.touchmenu.SelectListener;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.beans.LabeledPlayItem;
import com.im.common.view.CommonSeekBar;

import app.audio.playback.AudioPlayController;
import app.audio.playback.AudioPlayListeners;

public class ActivityPlayView extends FrameLayout implements AudioPlayListeners.AudioSetListener, AudioPlayListeners.VolumeListener {
    private TextView nameView;
    private TextView authorView;
    private ImageView playButton;
    private CommonSeekBar progressBar;
    private ImageView cancelButton;
    private ImageView speedView;
    /**
     * Decides whether a tap on the bar opens PlayerActivity; setAudioPlayItem sets it again for
     * each item.
     */
    private boolean musicItem = false;
    /**
     * The item shown last; it is cleared on "close", which makes onPlayClick hide the bar and
     * makes the next item set its texts again.
     */
    private AudioPlayItem playItem;
    /**
     * Runs on every setVisibility call, including calls that repeat the current visibility.
     */
    private CallbackUtils.VoidCallback visibleChangeListener;

    private PopupMenuAttacher speedPopup;

    public ActivityPlayView(@NonNull Context context) {
        this(context, null);
    }

    public ActivityPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's children are added to this FrameLayout, so the
        // lookups in initViews search them.
        View view = inflater.inflate(R.layout.play_view, this, true);
        initViews(view);
        setOnClickListener(this::onViewClick);
    }

    private void initViews(View view) {
        cancelButton = view.findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(ActivityPlayView::onCancelClick);
        speedView = view.findViewById(R.id.play_speed_iv);
        // setAudioPlayItem recomputes this for each item, adding the rule that the item must be
        // audio.
        speedView.setVisibility(AudioHelper.isAndroidMOrLater() ? VISIBLE : GONE);
        // syncSpeedMenu is passed as the callback and marks PlayerManager's current speed on the
        // menu, so the menu can follow a speed changed after it was built with the speed read
        // here.
        speedPopup = new PopupMenuAttacher().attachWithCallback(speedView,
                new SpeedMenu(getContext(), PlayerManager.getInstance().getSpeed()).setSelectListener(
                        new SelectListener<Float>() {
                            @Override
                            public void onItemSelected(Float value) {
                                // Only the player speed changes here; the icon changes when
                                // setSpeed runs from setAudioPlayItem or onVolumeChanged.
                                PlayerManager.getInstance().setSpeed(value);
                            }

                            @Override
                            public void onItemCancelled(Float value) {
                            }
                        }).setOffset(ApplicationUtil.getDimensionInt(R.dimen.dp_12))
                , ActivityPlayView::syncSpeedMenu);
        playButton = view.findViewById(R.id.iv_play);
        playButton.setOnClickListener(this::onPlayClick);
        nameView = view.findViewById(com.zenlenix.R.id.tv_name);
        authorView = view.findViewById(R.id.tv_author);
        progressBar = view.findViewById(R.id.music_progress);
        // The bar only displays progress; seeking is not possible from it.
        progressBar.setTouchAble(false);
    }

    private static void onCancelClick(View view) {
        // The bar does not hide here; it hides when the resulting "close" label reaches
        // onAudioSetChanged.
        PlayerManager.getInstance().closePlayer();
    }


    private static void syncSpeedMenu(MenuView menuView) {
        menuView.setSelectItem(PlayerManager.getInstance().getSpeed());
    }

    private void onPlayClick(View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        // With no item the button only hides the bar; an item that is neither playing nor paused
        // gets no action.
        if (playItem == null) {
            setVisibility(GONE);
        } else if (playItem.isPlaying()) {
            PlayerManager.getInstance().pause();
        } else if (playItem.isPause()) {
            PlayerManager.getInstance().resume();
        }
    }

    private void onViewClick(View view) {
        if (musicItem && !NoDoubleClickUtils.isDoubleClick()) {
            // getContext() must be an Activity, because it is cast before launching.
            PlayerActivity.launch((Activity) getContext());
        }
    }

    private void setSpeed(float speed) {
        // Any speed other than 1 marks the icon selected, so 1.5 gives a selected one_half_speed
        // image; a value outside the five listed keeps the previous image.
        speedView.setSelected(speed != 1);
        if (speed == 0.5f) {
            speedView.setImageResource(R.drawable.half_speed);
        } else if (speed == 1.0f) {
            speedView.setImageResource(R.drawable.normal_speed);
        } else if (speed == 1.5f) {
            speedView.setImageResource(R.drawable.one_half_speed);
        } else if (speed == 2f) {
            speedView.setImageResource(R.drawable.double_speed);
        } else if (speed == 3f) {
            speedView.setImageResource(R.drawable.triple_speed);
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        // The received value goes through the same icon mapping as the playback speed.
        setSpeed(volume);
    }

    //速度菜单是否显示
    public boolean isSpeedMenuShowing() {
        return speedPopup.dismissMenu();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding here and removing on detach ties the listener to the window's lifetime; reading
        // the current item shows playback that started before the view was attached.
        AudioPlayController.getInstance().addListener(this);
        this.setAudioPlayItem(PlayerManager.getInstance().getCurrentItem());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AudioPlayController.getInstance().removeListener(this);
    }

    //设置播放item
    public void setAudioPlayItem(AudioPlayItem item) {
        if (item == null) {
            setVisibility(GONE);
            return;
        }
        // Status 1 shows the bar with the common_pause image and 2 with common_play; any other
        // status keeps the current visibility and image.
        switch (item.getPlayStatus()) {
            case 1:
                setVisibility(VISIBLE);
                playButton.setImageResource(R.drawable.common_pause);
                break;
            case 2:
                setVisibility(VISIBLE);
                playButton.setImageResource(R.drawable.common_play);
                break;
        }
        // The check compares references, so new name or singer values on the same instance are not
        // shown.
        if (playItem != item) {
            playItem = item;
            nameView.setText(item.getName());
            authorView.setText(item.getSinger());
        }
        musicItem = item.isMusic();
        // The duration is truncated to int as the maximum, and the secondary progress scales
        // getProgress() by the duration, so 0.5 with a duration of 200000 gives 100000.
        progressBar.setMax((int) item.getDuration());
        progressBar.setProgress(item.getSeek());
        progressBar.setSecondaryProgress((int) (item.getProgress() * item.getDuration()));
        // playItem is the same object as item at this point, because of the assignment above.
        speedView.setVisibility(playItem.isAudio() && AudioHelper.isAndroidMOrLater() ? VISIBLE : GONE);
        setSpeed(PlayerManager.getInstance().getSpeed());
    }

    //设置播放界面
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding also closes the speed popup, so it does not stay open over a hidden bar.
        if (visibility != VISIBLE) {
            speedPopup.dismissMenu();
        }
        if (visibleChangeListener != null) {
            visibleChangeListener.run2();
        }
    }

    public void setVisibleChangeListener(CallbackUtils.VoidCallback listener) {
        this.visibleChangeListener = listener;
    }

    @Override
    //播放状态变化
    public void onAudioSetChanged(LabeledPlayItem item) {
        if (item == null) {
            return;
        }
        //关闭
        if (item.getLabel() == "close") {
            playItem = null;
            setVisibility(GONE);
        } else if (item.getLabel() == "stop") { //停止
            //如果item不为空，属于音频消息，且该消息被选中，则消失
            if (playItem != null && playItem.isAudio() && item.isSelected()) {
                setVisibility(GONE);
            }
        } else {
            // Labels such as "playing", "progress" or "error" all reach this branch, which shows
            // the bar and refreshes it from the wrapped item.
            setVisibility(VISIBLE);
            setAudioPlayItem(item.item);
        }
    }
}
