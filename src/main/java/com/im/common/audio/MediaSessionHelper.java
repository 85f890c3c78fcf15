/*
 * Connects PlayerManager to an Android media session so that system controls and media buttons can
 * drive playback. The constructor posts session creation to ApplicationUtil.getBgHandler(), and
 * publishMetadata and publishPlaybackState post their updates to that same handler. As a result,
 * the mediaSession field is only touched from posted tasks, and each update depends on running
 * after initMediaSession. Commands arriving from the session are forwarded through the callback to
 * the PlayerManager given at construction.
 */
package com.im.common.audio;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.receiver.AudioPlayerReceiver;

public class MediaSessionHelper {
    private final static String logTag = "MediaSessionHelper";

    PlayerManager audioPlayer;

    private MediaSessionCompat mediaSession;

    /**
     * Advertised with every playback state; controls outside this mask, such as fast-forward, are
     * not offered to the system.
     */
    private static final long supportedActions =
            PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SEEK_TO;

    /**
     * Maps each session command to one PlayerManager call; stop closes the player rather than
     * pausing it.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPause() {
            audioPlayer.pause();
        }

        @Override
        public void onPlay() {
            audioPlayer.resume();
        }

        @Override
        public void onSeekTo(long pos) {
            // The long position is narrowed to int milliseconds, which holds positions up to about
            // 24.8 days.
            audioPlayer.seekToPosition((int) pos);
        }

        @Override
        public void onSkipToNext() {
            audioPlayer.playNext();
        }

        @Override
        public void onSkipToPrevious() {
            audioPlayer.previous();
        }

        @Override
        public void onStop() {
            audioPlayer.closePlayer();
        }
    };

    public MediaSessionHelper(PlayerManager audioPlayer) {
        this.audioPlayer = audioPlayer;
        startSessionOnMainThread();
    }

    private void initMediaSession() {
        // Media button intents are addressed to AudioPlayerReceiver, wrapped in an immutable
        // broadcast PendingIntent with request code 0.
        final ComponentName mediaButtonReceiver = new ComponentName(ApplicationUtil.getContext(), AudioPlayerReceiver.class.getName());
        final Intent receiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        receiverIntent.setComponent(mediaButtonReceiver);
        final PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(ApplicationUtil.getContext(), 0, receiverIntent, PendingIntent.FLAG_IMMUTABLE);
        mediaSession = new MediaSessionCompat(ApplicationUtil.getContext(), logTag, mediaButtonReceiver, mediaPendingIntent);
        // The session declares that it handles media buttons and transport controls, then gets the
        // callback and is made active straight away.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setActive(true);
    }

    private void updateMetadata(AudioPlayItem item) {
        // A null item clears the metadata and deactivates the session; any non-null item
        // reactivates it first.
        if (item == null) {
            mediaSession.setMetadata(null);
            mediaSession.setActive(false);
        } else {
            mediaSession.setActive(true);
            // Title, artist, duration and cover bitmap are copied from the item into one metadata
            // object.
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getName())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getSinger())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, item.getMusic_cover());
            mediaSession.setMetadata(builder.build());
        }
    }

    private void updatePlaybackState(AudioPlayItem item) {
        // The item must be non-null here; it supplies playing or paused, the position from
        // getSeek(), and a fixed playback speed of 1.
        mediaSession.setActive(true);
        final int state = item.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        final PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(supportedActions)
                .setState(state, item.getSeek(), 1)
                .build();
        mediaSession.setPlaybackState(playbackStateCompat);
    }

    private void startSessionOnMainThread() {
        ApplicationUtil.getBgHandler().post(() -> initMediaSession());
    }

    public void publishMetadata(AudioPlayItem item) {
        ApplicationUtil.getBgHandler().post(() -> updateMetadata(item));
    }

    public void publishPlaybackState(AudioPlayItem item) {
        ApplicationUtil.getBgHandler().post(() -> updatePlaybackState(item));
    }

}
