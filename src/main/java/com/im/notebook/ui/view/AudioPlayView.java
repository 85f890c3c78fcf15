/*
 * A compact audio player view: it inflates a layout with a play/pause icon, a wave-shaped progress
 * bar and a time label, and drives the shared AudioPlayer. play() hands a file path to the player,
 * reads the duration on a worker thread and then posts resume() back to the UI thread, where audio
 * focus is requested before playback starts. Player callbacks update the label and bar, seek
 * callbacks turn the bar fraction into a millisecond position, and detaching from the window
 * releases the player. The duration field is shared by the worker thread, the progress callback
 * and the seek callback.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chatwindow.helper.input.audiorecord.AudioPlayer;
import com.im.chat.chatwindow.widgets.panels.input.WaveProgressbar;
import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.view.tintview.TintBgImageView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

public class AudioPlayView  extends FrameLayout implements AudioPlayer.PlayerListener, WaveProgressbar.SeekListener {
    @BindView(R.id.controll_imageview)
    protected TintBgImageView mPlayPauseIcon;
    @BindView(R.id.rhythm_progress)
    protected WaveProgressbar mVoiceProgress;
    @BindView(R.id.duration_textview)
    protected TextView mProgressText;
    private String currentPath;

    private View.OnClickListener clickListener = new PlayControlClickListener();
    /**
     * Millisecond counts are formatted as elapsed time, so the zone is set to UTC; otherwise the
     * local offset would be added. For example, 75000 ms formats as "01:15".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    { timeFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }
    private AudioFocusHandler audioFocusListener;

    /**
     * Duration in milliseconds, written by the worker thread in play() and zeroed by
     * resetPlayState(). onProgress divides by it and onSeekChanged uses it as the upper clamp.
     */
    private int duration = 0;

    public AudioPlayView(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * With a non-null root, inflate() attaches the layout and returns this view, so ButterKnife
     * binds the three annotated fields through AudioPlayView_ViewBinding.
     */
    private void init(Context context){
        View itemView = LayoutInflater.from(context).inflate(R.layout.audio_play_layout, this);
        ButterKnife.bind(itemView);
        mPlayPauseIcon.setOnClickListener(clickListener);
        mProgressText.setOnClickListener(clickListener);
        mVoiceProgress.setSeekListener(this);
    }

    /**
     * Both the icon and the time label send clicks here, but only the icon id is acted on. A click
     * does nothing until play() has set a player.
     */
    public class PlayControlClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.controll_imageview){
                if(player != null){
                    if(player.isPlaying()){
                        player.pause();
                        mPlayPauseIcon.setImageResource(R.drawable.common_play);
                    }else{
                        // Resuming goes through resume() so that audio focus is requested before
                        // playback restarts.
                        resume();
                    }
                }

            }
        }
    }

    private AudioPlayer player;

    /**
     * One focus handler is created lazily and reused for every request, and losing focus stops the
     * player. The boolean result decides whether resume() may start playback.
     */
    private boolean requestAudioFocus(){
        if(audioFocusListener == null){
            audioFocusListener = new AudioFocusHandler() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if(AudioFocusManager.isFocusLoss(focusChange)){
                        stopPlayer();
                    }
                }
            };
        }
        return AudioFocusManager.requestFocus(9,audioFocusListener);
    }

    /**
     * Called from play() before the new duration is known, so the bar and icon start from zero for
     * every new source.
     */
    private void resetPlayState(){
        duration = 0;
        mPlayPauseIcon.setImageResource(R.drawable.common_play);
        mVoiceProgress.setProgress(0, true);
    }

    /**
     * Only the icon is reset here; the progress bar and label keep their last values.
     */
    private void stopPlayer(){
        if(player != null){
            player.stop();
            mPlayPauseIcon.setImageResource(R.drawable.common_play);
        }
    }

    /**
     * Drops any previous source, then prepares the shared AudioPlayer instance and resets the UI.
     * Duration is read on a worker thread, which then posts resume() to the UI thread to start
     * playback.
     */
    public synchronized void play(String path, byte[] data){
        // The previous source is released before the shared instance is set to the new path.
        if(player != null){
            player.releasePlayer();
        }
        currentPath = path;
        player = AudioPlayer.getInstance();
        player.setSource(this, path);
        player.prepare();
        resetPlayState();
        // When no waveform bytes are given, the bytes of a random UUID string give the bar
        // something to draw.
        if(data == null)
            mVoiceProgress.setDatas(UUID.randomUUID().toString().getBytes());
        else
            mVoiceProgress.setDatas(data);

        // The duration is read off the UI thread, and resume() is posted to this view's queue only
        // afterwards. Playback therefore starts once duration holds the real value used by
        // onProgress and onSeekChanged.
        new Thread(){
            @Override
            public void run() {
                super.run();
                duration = VideoUtil.getVideoDuration(currentPath);
                AudioPlayView.this.post(AudioPlayView.this::resume);
            }
        }.start();
    }

    /**
     * Requires play() to have set the player first. If focus is refused, nothing plays and the
     * icon stays unchanged.
     */
    public void resume(){
        if(requestAudioFocus()) {
            player.play();
            mPlayPauseIcon.setImageResource(R.drawable.common_pause);
        }
    }

    /**
     * Unlike the click handler, this does not switch the icon back to the play image.
     */
    public void pause(){
        player.pause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(player != null) {
            player.releasePlayer();
            player.clearListener();
            player = null;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.GONE){
            if(player != null && player.isPlaying()){
                player.pause();
                mPlayPauseIcon.setImageResource(R.drawable.common_play);
            }
        }
    }

    @Override
    public void onCompletion2() {
        mPlayPauseIcon.setImageResource(R.drawable.common_play);
        mVoiceProgress.setProgress(0,true);
    }

    @Override
    public void onError5(Exception e) {

    }

    @Override
    public void onProgress(int progress) {
        mProgressText.setText(timeFormat.format(progress) + "/"+ timeFormat.format(duration));
        mVoiceProgress.setProgress((progress * 1.0f/ duration), false);
    }

    @Override
    public void onDurationReady(int duration) {
        mProgressText.setText("00:00" +"/"+ timeFormat.format(this.duration));
    }

    @Override
    public void onSeekChanged(float current) {
        if(player != null) {
            int position = (int) (current * duration);
            if (position < 0) {
                position = 0;
            } else if (position > duration) {
                position = duration;
            }
            player.seekTo(position);
        }
    }

    @Override
    public void onSeekFinished() {
        stopPlayer();
    }
}
