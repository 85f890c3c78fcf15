/*
 * Shows a recorded voice clip for review before sending, with play/pause, seeking on a waveform,
 * delete and send. setBriefMode must run first, because it inflates the compact or full layout,
 * binds the views and wires their listeners. play() then loads a file into an AudioPlayer and
 * resets the UI. Progress and completion callbacks from the player, and seek callbacks from the
 * waveform, all update the shared duration, progress text and waveform. The send and delete paths
 * release the player and pass control to the ControlListener host, whose record type decides
 * whether sending goes through a schedule dialog first.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.AppFileUtils;
import app.item.Item;
import com.im.R;
import com.im.chat.chatwindow.helper.input.audiorecord.AudioPlayer;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintSelectImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Voice playback view.
 */
public class VoicePlayView extends FrameLayout implements AudioPlayer.PlayerListener, WaveProgressbar.SeekListener {
    @BindView(R.id.audio_play_send_imageview)
    AppCompatImageView mSendIcon;
    @BindView(R.id.audio_play_pause_iv)
    TintImageView mPlayPauseIcon;
    @BindView(R.id.audio_play_speed_iv)
    TintSelectImageView mSpeedIcon;
    @BindView(R.id.audio_play_delete_iv)
    ImageView mDeleteIcon;
    @BindView(R.id.audio_play_progress_tv)
    TextView mProgressText;
    @BindView(R.id.audio_play_rhythm_progress)
    WaveProgressbar mVoiceProgress;
    private ControlListener listener;
    private View.OnClickListener clickListener = new PlayerClickListener();
    /**
     * Numbers passed to format() are read as milliseconds, and UTC stops the local offset from
     * shifting them, so 75000 prints 01:15; an hour or more wraps because the pattern has no hour
     * field.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    { timeFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }
    /**
     * Set by play() and set to null whenever it is released, so the handlers check it before use.
     */
    private AudioPlayer player;
    /**
     * Clip length in the same units as progress values, used for the text and the waveform
     * fraction; resetPlayUi zeroes it and play() then sets it.
     */
    private int duration = 0; // duration.
    private volatile boolean briefMode = false;
    /**
     * Path of the clip loaded by play(); the delete button removes this file.
     */
    private String filePath;
    private String dialogId;

    public VoicePlayView(Context context) {
        super(context);
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Brief mode picks the compact layout and changes how the progress text is shown; this method
     * also does all view binding and listener wiring, so it must run before play() or any
     * callback.
     */
    public void setBriefMode(boolean isFlag) {
        this.briefMode = isFlag;
        int layout = isFlag ? R.layout.layout_voice_player_briefmode : R.layout.layout_voice_player;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with this view as parent returns the view itself, so ButterKnife fills the
        // fields through VoicePlayView_ViewBinding with the view as its own source.
        ButterKnife.bind(layoutInflater.inflate(layout, this));
        mSendIcon.setOnClickListener(clickListener);
        mPlayPauseIcon.setOnClickListener(clickListener);
        mSpeedIcon.setOnClickListener(clickListener);
        mDeleteIcon.setOnClickListener(clickListener);
        mVoiceProgress.setSeekListener(this);
        mSendIcon.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Record types 3 and 4 from the host decide which bubble menu actions are enabled;
                // without a listener or record info both flags are false.
                boolean schedule = listener != null && listener.getRecordInfo() != null
                        && listener.getRecordInfo().type == 3;
                boolean isAlarm = listener != null && listener.getRecordInfo() != null
                        && listener.getRecordInfo().type == 4;
                final BubbleMenuWindow menuWindow;
                // The first flag is off for type 3; the second is also off for type 4 and for
                // quick-reply dialogs, and type 4 additionally turns on scheduleSend.
                BubbleMenuConfig bubbleMenuConfig = new BubbleMenuConfig(!schedule, !schedule && !isAlarm && !QuickReplyHelper.isQuickReplyDialog(dialogId));
                bubbleMenuConfig.scheduleSend = isAlarm;
                BubbleHandleView menu = new BubbleHandleView(getContext(), 1, mSendIcon, ChatViewUtilities.captureViewBitmap(getRootView(), true), null, dialogId, bubbleMenuConfig);
                menuWindow = new BubbleMenuWindow(getRootView(), menu);
                final boolean tmp = isAlarm;
                menuWindow.setDelegate(new BubbleHandleView.BubbleActionDelegate() {
                    @Override
                    public void onAction(final Item item) {
                        // For type 4 the chosen item is sent only after a time is picked, with
                        // that time stored on the item; the menu is dismissed right away in either
                        // case.
                        if (tmp) {
                            ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                                @Override
                                public void onTimeSelected(long timestamp) {
                                    // 0x1000 is 4096, the schedule bit, added to the chosen
                                    // action's index.
                                    item.index |= 0x1000;
                                    item.timestamp = timestamp;
                                    stopPlayback(item);
                                }
                            });
                        } else {
                            stopPlayback(item);
                        }
                        menuWindow.dismiss();
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player and drops the host when the view leaves the window, so later sends
        // or deletes from this view notify nobody.
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        listener = null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE pauses, while INVISIBLE leaves playback running; the icon is switched back to
        // play to match.
        if (visibility == View.GONE && player != null && player.isPlaying()) {
            player.pause();
            mPlayPauseIcon.setImageResource(R.drawable.input_pannel_audio_play_icon);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Pauses without changing the play/pause icon, unlike the button and visibility paths.
     */
    public void pause() {
        player.pause();
    }

    /**
     * Releases any previous player before loading the new file, then prepares the new one and
     * resets the UI.
     */
    public synchronized void play(String m4aFilePath, long timeLength, byte[] energyArray) {
        if (player != null) {
            player.releasePlayer();
        }
        this.filePath = m4aFilePath;
        player = AudioPlayer.getInstance();
        player.setSource(this, m4aFilePath);
        player.prepare();
        resetPlayUi();
        // Must follow resetPlayUi, which zeroes duration; in the other order the text and the
        // progress fraction would use 0.
        duration = (int) timeLength;
        setPlayProgressText(0);
        mVoiceProgress.setDatas(energyArray);
    }

    private void resetPlayUi() {
        duration = 0;
        mPlayPauseIcon.setImageResource(R.drawable.input_pannel_audio_play_icon);
        mVoiceProgress.setProgress(0.0f, true);
        mSpeedIcon.setImageResource(R.drawable.input_panel_double_play);
        mSpeedIcon.setSelected(false);
    }

    /**
     * In brief mode a positive progress shows elapsed time alone and zero shows the full length;
     * otherwise both are shown, e.g. 15000 of 60000 gives 00:15/01:00.
     */
    private void setPlayProgressText(int progress) {
        if (briefMode) {
            if (progress > 0) {
                mProgressText.setText(timeFormat.format(progress));
            } else {
                mProgressText.setText(timeFormat.format(duration));
            }
        } else {
            mProgressText.setText(timeFormat.format(progress) + "/" + timeFormat.format(duration));
        }
    }

    @Override
    public void onProgress(int second) {
        setPlayProgressText(second);
        // Fraction of the clip played, e.g. 15000 of 60000 gives 0.25.
        mVoiceProgress.setProgress(((second * 1.0f) / duration), false);
    }

    @Override
    public void onError5(Exception exception) {

    }

    @Override
    public void onSeekChanged(float progress) {
        if (player != null) {
            // Maps the waveform fraction to a time and clamps it to 0..duration, so with duration
            // 10000 a fraction of 1.2 seeks to 10000 and -0.1 seeks to 0.
            int time = (int) (progress * duration);
            time = time < 0 ? 0 : (time > duration ? duration : time);
            player.seekTo(time);
        }
    }

    @Override
    public void onSeekFinished() {
        // Stops playback once the drag ends and shows the play icon.
        if (player != null) {
            player.stop();
            mPlayPauseIcon.setImageResource(R.drawable.input_pannel_audio_play_icon);
        }
    }

    @Override
    public void onDurationReady(int duration) {
        // Ignores the reported value, since the parameter hides the field, and redraws using the
        // duration given to play().
        setPlayProgressText(0);
    }

    @Override
    public void onCompletion2() {
        // Returns the controls to their start state after the clip ends.
        mPlayPauseIcon.setImageResource(R.drawable.input_pannel_audio_play_icon);
        mVoiceProgress.setProgress(0.0f, true);
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setmListener(ControlListener mListener) {
        this.listener = mListener;
    }

    /**
     * Releases the player before handing the item to the host, so the clip has stopped by the time
     * onSend runs; the host is still notified when no player exists.
     */
    private void stopPlayback(Item item) {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }

        if (listener != null) {
            listener.onSend(item);
        }
    }

    /**
     * getRecordInfo supplies the type that the send button and its long-press menu branch on (3
     * and 4).
     */
    public interface ControlListener {

        BrowserTab getRecordInfo();

        /**
         * Sends the recorded voice with the given item.
         */
        void onSend(Item item);

        /**
         * Delete voice record
         */
        void onDelete();

    }

    /**
     * Routes the four buttons by view id; a single instance is shared by all of them through
     * clickListener.
     */
    public class PlayerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.audio_play_delete_iv:
                    // Releases playback and tells the host before removing the recording file from
                    // disk.
                    if (player != null) {
                        player.releasePlayer();
                        player = null;
                    }
                    if (listener != null) {
                        listener.onDelete();
                    }
                    // Delete recording.
                    AppFileUtils.deleteRecursively(new File(filePath));
                    break;
                case R.id.audio_play_pause_iv:
                    if (player != null) {
                        // Toggles by the player's current state and keeps the icon in step: the
                        // pause icon while playing, the play icon otherwise.
                        if (player.isPlaying()) {
                            player.pause();
                            mPlayPauseIcon.setImageResource(R.drawable.input_pannel_audio_play_icon);
                        } else {
                            player.play();
                            mPlayPauseIcon.setImageResource(R.drawable.input_pannel_audio_pause_icon);
                        }
                    }
                    break;
                case R.id.audio_play_speed_iv:
                    if (player != null) {
                        // The speed icon's selected state just mirrors whether the player reports
                        // itself as seekable.
                        if (player.isSeekable()) {
                            mSpeedIcon.setSelected(true);
                        } else {
                            mSpeedIcon.setSelected(false);
                        }
                    }
                    break;
                case R.id.audio_play_send_imageview:
                    boolean isAlarm = listener != null && listener.getRecordInfo() != null
                            && listener.getRecordInfo().type == 4;
                    // Type 4 sends only once a time is picked, carrying the same 4096 value that
                    // the long-press path sets on the index; otherwise an item with 0 and no time
                    // is sent at once.
                    if (isAlarm) {
                        ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                            @Override
                            public void onTimeSelected(long timestamp) {
                                stopPlayback(new Item(4096, Long.valueOf(timestamp)));
                            }
                        });
                    } else {
                        stopPlayback(new Item(0, null));
                    }
                    break;
                default: {
                    break;
                }
            }
        }
    }
}
