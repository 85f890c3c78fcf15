/*
 * Runs one app-wide audio player for chat voice messages and music. A play request goes through
 * playMessage or playItemWithOptions, which check file support and audio focus and, while unbound,
 * store the item and bind AudioControllerService, whose connection callback registers listeners
 * and plays the stored item. Playback goes from playItemInternal to prepareCurrentItem and then to
 * a local file, a play-while-download stream, or a download whose listener starts play when the
 * file arrives. Most steps run as ThreadTask instances tagged with TAG, so cancelling that tag
 * drops pending steps before a new action. The player, currentItem, playList and currentIndex are
 * shared by these tasks and the player callbacks, and the playlist grows by loading pages of
 * earlier and later items from the same dialog.
 */
package com.im.common.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.TaskRunner.ThreadTask;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.beans.PlayOptions;
import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.audio.focus.FocusRequest;
import com.im.common.audio.focus.MediaPlayerFocusController;
import com.im.common.audio.receiver.HeadsetPlugReceiver;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FinishedListener;
import com.im.common.media.file.playwhiledown.PlayWhileDownServer;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.audio.playback.AudioPlayController;
import app.audio.playback.AudioPlayListener;
import app.audio.playback.AudioPlayListeners;

public class PlayerManager implements EventBus.EventCallback, AudioPlayListeners.CompletionListener {

    private PlayerManager() {

        // The singleton registers itself once with the playback controller, so onItemCompleted
        // receives completions from it for the life of the process.
        AudioPlayController.getInstance().addListener(this);

    }

    /**
     * Written only under the class lock in getInstance; volatile lets the unlocked first read see
     * a fully built object.
     */
    private static volatile PlayerManager instance = null;
    /**
     * Set when loading earlier items reports no more and adds nothing; resetFlags clears it each
     * time the playlist restarts, and updatePlayList checks it before loading earlier items.
     */
    private static volatile boolean previousFinished = false;
    /**
     * Set by the same rule as previousFinished for the forward direction; loadNextItems returns at
     * once while it is true.
     */
    private static volatile boolean nextFinished = false;
    public static final long TIMEOUT_MS = 5000;
    private static final String TAG = "AudioMediaController";
    /**
     * Delay passed to delayStart between two runs of progressTask, which queues itself again with
     * it as long as an item is current.
     */
    private static final int PROGRESS_INTERVAL = 20;


    /**
     * Double-checked locking: the first check avoids the lock once the instance exists, and the
     * second check under the lock stops two racing threads from each building one.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built lazily by createPlayer; set to null when released on error, on disconnect or in
     * releasePlayer, and the first and last of these build a new one at once.
     */
    SpeedMediaPlayer player;
    AudioPlayItem currentItem;
    /**
     * For an audio message played without autoplay, this records whether loadNextAudio found a
     * following item; onPlayCompletion passes its negation to onStop as the needShow flag.
     */
    boolean hasCurrentItem;
    private void setHasCurrentItem(AudioPlayItem currentItem) {
        this.hasCurrentItem = currentItem != null;
    }
    private int repeatMode = 0;
    private int shuffleMode = 0;
    /**
     * Position of currentItem in playList, or -1 when it is not found; recomputed after every
     * playlist change so that getNextItem and getPreviousItem step from the right place.
     */
    private int currentIndex;
    private String dialogId;
    private long currentUserId;
    /**
     * When true, completion closes the player instead of moving on; set from the hasNext or
     * autoplay argument of a play request and cleared by closePlayer.
     */
    private boolean continueOnComplete;
    private AudioControllerService.ControllerBinder serviceBinder;
    /**
     * In-flight guards, one per direction: compareAndSet in loadPreviousItems and loadNextItems
     * takes the guard, and the async page handler releases it before it does anything else.
     */
    private final AtomicBoolean loadingPrevious = new AtomicBoolean();
    private final AtomicBoolean loadingNext = new AtomicBoolean();
    /**
     * Runs on a background task for each download callback. Callbacks for another file are
     * ignored. Items that play online ignore all callbacks, because their playback never waits for
     * the download.
     */
    private final FinishedListener downloadListener = new FinishedListener() {
        @Override
        public void onFinished(final DownloadTask task) {
            new ThreadTask() {

                @Override
                public void run() {

                    if (currentItem != null && currentItem.isSupportPlayOnline()) {
                        return;
                    }
                    if (currentItem != null && task != null && TextUtils.equals(currentItem.getFileId(), task.getFileId())) {
                        LogUtils.debug(TAG, "onFileUpdate:" + currentItem.getName() + "|" + task);
                        // A task in state 4 with type 11 skips to the next item instead of
                        // updating this one.
                        if (task.getState() == 4 && task.getType() == 11) {
                            playNext();
                            return;
                        }
                        // Runs only when the stored download state changed. A playing audio
                        // message then starts once its file is downloaded, or pauses when its
                        // download status becomes 4, and the service gets the new progress in
                        // every case.
                        if (com.im.common.audio.AudioHelper.updateDownloadState(currentUserId, currentItem)) {
                            if (currentItem.getPlayStatus() == 1 && currentItem.isAudio()) {
                                if (currentItem.isDownloadSuccess()) {
                                    playCurrent();
                                } else if (currentItem.getDownloadStatus() == 4) {
                                    pause();
                                }
                            }
                            serviceBinder.onProgress(currentItem);
                        }
                        // Once the file is complete, this item needs no more callbacks, so the
                        // listener is released.
                        if (currentItem.isDownloadSuccess()) {
                            unregisterDownloadListener(currentItem);
                        }
                    }
                }
            }.setTag(TAG).start();

        }
    };

    private final MsgCenter.MsgCenterListener msgCenterListener = new MsgCenter.MsgCenterListener(null) {
        @Override
        public void clearMsgsForMsgLimit(String chatId, long firstMsgSeq, long lastSeq) {
            // The inclusive sequence range is expanded into ids, so 5 to 7 gives [5, 6, 7].
            // Another chat, or a range with firstMsgSeq above lastSeq, does nothing.
            if (TextUtils.equals(dialogId, chatId) && firstMsgSeq <= lastSeq) {
                List<Long> ids = new ArrayList<>();
                for (long i = firstMsgSeq; i <= lastSeq; i++) {
                    ids.add(i);
                }
                removeMessagesByIds(ids);
            }
        }

        @Override
        public void needDeleteMsgBySender(long userId) {
            // Applies to every playlist item from that sender, whatever its dialog.
            removeMessagesBySender(userId);
        }

    };
    /**
     * Polls the player while an item is current and copies duration and position into the item. A
     * position equal to the last stored seek, before the end and with no local file, means the
     * stream is waiting for data, so blocking is raised; any movement clears blocking and
     * publishes progress.
     */
    private final TaskRunner.TaskCallback progressTask = new ThreadTask() {
        @Override
        public void run() {
            if (currentItem != null) {
                try {
                    if (player != null && player.isPlaying() && player.getCurrentPosition() >= 0) {
                        if (player.getDuration() > 0) {
                            currentItem.setDuration(player.getDuration());
                        }

                        if (currentItem.getSeek() == player.getCurrentPosition()) {
                            if (player.getCurrentPosition() < player.getDuration() && !currentItem.isLocalExist()) {
                                setBlockingState(true);
                            }
                        } else {
                            setBlockingState(false);
                            currentItem.setSeek(player.getCurrentPosition());
                            serviceBinder.onProgress(currentItem);
                            stateNotifier.publishPlaybackState(currentItem);
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions are only logged so that the loop survives. It stops when
                    // currentItem becomes null or when stopProgressTimer cancels it.
                    LogUtils.logException(ex);
                }
                // Re-queues itself, which keeps the poll running at PROGRESS_INTERVAL without a
                // separate timer.
                delayStart(PROGRESS_INTERVAL);
            }
        }
    }.setName("mProgressTask");


    private final AudioFocusHandler audioFocusListener = new AudioFocusHandler() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss pauses passively, which keeps focus so that a later AUDIOFOCUS_GAIN
            // resumes playback; any other loss also releases focus.
            if (AudioFocusManager.isFocusLoss(focusChange)) {
                pauseInternal(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange);
                return;
            }
            if (AudioManager.AUDIOFOCUS_GAIN == focusChange) {
                resume();
            }
        }
    }.setController(new MediaPlayerFocusController() {
        @Override
        protected MediaPlayer getPlayer() {
            return player;
        }
    });

    private final List<AudioPlayItem> playList = new ArrayList<>();
    /**
     * Rebuilds playList around a newly set currentItem. Audio messages, self-destroying items, and
     * items with no dialog or no message get a one-item list pushed to the controller. Otherwise
     * the list restarts when the dialog or schedule flag differs from the first entry, or when
     * music follows audio; an unknown item is appended, and a known item near either end triggers
     * paging that way.
     */
    private void updatePlayList() {
        if (!TextUtils.isEmpty(currentItem.getDialog()) && currentItem.getMsg() != null) {
            if (!currentItem.isAudio() && !currentItem.isSelfDestroy()) {
                if (playList.isEmpty()) {
                    playList.add(currentItem);
                    resetFlags();
                } else if (!currentItem.getDialog().equals(playList.get(0).getDialog()) ||
                        currentItem.getMsg().isScheduleData() != playList.get(0).getMsg().isScheduleData() ||
                        currentItem.isMusic() && playList.get(0).isAudio()) {
                    playList.clear();
                    playList.add(currentItem);
                    resetFlags();
                } else {
                    int index = indexOfMessage(currentItem.getMsg(), playList);
                    if (index == -1) {
                        playList.add(currentItem);
                        resetFlags();
                    } else if (index < 2 || index > playList.size() - 2) {
                        if (index < 2 && !previousFinished) {
                            loadPreviousItems(false);
                        }

                        if (index > playList.size() - 2) {
                            loadNextItems(false);
                        }
                    }
                }
            } else {
                playList.clear();
                playList.add(currentItem);
                AudioPlayController.getInstance().updatePlaylist(playList, true);
            }
        } else {
            playList.clear();
            playList.add(currentItem);
            AudioPlayController.getInstance().updatePlaylist(playList, true);
        }
        setCurrentIndex(indexOfMessage(currentItem.getMsg(), playList));
    }

    /**
     * Clears the paging state for a fresh list and requests one page each way with needShow true.
     * It must run after the first item is added, because both loaders read the list's ends.
     */
    private void resetFlags() {
        previousFinished = false;
        nextFinished = false;
        loadingPrevious.set(false);
        loadingNext.set(false);
        loadNextItems(true);
        loadPreviousItems(true);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder service) {
            if (service instanceof AudioControllerService.ControllerBinder) {
                serviceBinder = (AudioControllerService.ControllerBinder) service;
                registerListeners();
                playCurrent();
            } else {
                throw new IllegalArgumentException("[binder] must be \"AudioControllerService.AudioControllerBinder\".");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the player and the list, so the next play request has to bind again.
            resetOnDisconnect();
        }
    };
    private final SensorAudioHelper playTimer = new SensorAudioHelper();
    private final MediaSessionHelper stateNotifier = new MediaSessionHelper(this);

    /**
     * Each subscription uses TAG as its key, which unregisterListeners uses to remove it. The
     * MsgCenter listener attaches to currentUserId's instance, so startPlayItem sets that id
     * before binding.
     */
    private void registerListeners() {
        HeadsetPlugReceiver.register();
        EventBus.getInstance().subscribe(MessageEventData.ListGroup.class.getName(), TAG, true, this);
        EventBus.getInstance().subscribe(MessageEventData.MessageIdList.class.getName(), TAG, true, this);
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", TAG, true, this);
        MsgCenter.getInstance(currentUserId, false).addOnMsgCenterListener(msgCenterListener);
        EventBus.getInstance().subscribe("EVENT_START_CALL_MIC", TAG, true, this);
    }

    private void unregisterListeners() {
        HeadsetPlugReceiver.unregister();
        EventBus.getInstance().unsubscribe(MessageEventData.ListGroup.class.getName(), TAG);
        EventBus.getInstance().unsubscribe(MessageEventData.MessageIdList.class.getName(), TAG);
        EventBus.getInstance().unsubscribe("EVENT_CURRENT_USER_CHANGED", TAG);
        MsgCenter.getInstance(currentUserId, false).removeOnMsgCenterListener(msgCenterListener);
        EventBus.getInstance().unsubscribe("EVENT_START_CALL_MIC", TAG);
    }

    /**
     * Sender ids are compared as strings, so userId 42 matches "42". If the current item came from
     * that sender, playback moves on as a completion, which closes the player when no next item
     * exists.
     */
    private void removeMessagesBySender(final long userId) {
        new ThreadTask() {
            @Override
            public void run() {

                List<AudioPlayItem> removeList = new ArrayList<>();
                for (AudioPlayItem item : playList) {
                    if (TextUtils.equals(item.getMsg().getFromUserId(), userId + "")) {
                        removeList.add(item);
                    }
                }
                playList.removeAll(removeList);
                if (TextUtils.equals(currentItem.getMsg().getFromUserId(), userId + "")) {
                    playNextItem(true);
                }
            }
        }.setName("msg checkPlayListBySender").setTag(TAG).start();
    }

    /**
     * Combined inner messages match on their combined message id, and other messages match on
     * their server id. The controller gets the shrunken list before playback moves on, in case the
     * current item was removed.
     */
    private void removeMessagesByIds(final List<Long> ids) {
        new ThreadTask() {
            @Override
            public void run() {
                if (ids == null || ids.size() == 0) {
                    return;
                }
                // A set gives a quick membership test for each playlist item.
                Set<Long> messageIds = new HashSet<>();
                messageIds.addAll(ids);

                List<AudioPlayItem> removeList = new ArrayList<>();
                boolean closePlayer = false;
                for (AudioPlayItem item : playList) {
                    if (item.getMsg() == null) {
                        continue;
                    }
                    if (!item.getMsg().isCombinedInnerMessage() && messageIds.contains(item.getMsg().getMsgServerId()) ||
                            (item.getMsg().isCombinedInnerMessage() && messageIds.contains(item.getMsg().getCombinedMsgId()))) {
                        // The current item counts as removed when its unique key equals the
                        // removed item's message key.
                        if (currentItem.getUniqueKey().equals(item.getMsg().getUniqueKey())) {
                            closePlayer = true;
                        }
                        removeList.add(item);
                    }
                }
                if (removeList.size() > 0) {
                    playList.removeAll(removeList);
                    AudioPlayController.getInstance().updatePlaylist(playList, false);
                    if (closePlayer) {
                        playNextItem(true);
                    }
                }
            }
        }.setTag(TAG).start();
    }

    /**
     * Same flow as removeMessagesByIds, matching uuids instead: the combined message uuid for
     * combined inner messages, and the message's own uuid for all others.
     */
    private void removeMessagesByUuids(final List<String> uuids) {
        new ThreadTask() {
            @Override
            public void run() {
                if (uuids == null || uuids.size() == 0) {
                    return;
                }
                Set<String> messageUuids = new HashSet<>();
                messageUuids.addAll(uuids);

                List<AudioPlayItem> removeList = new ArrayList<>();
                boolean closePlayer = false;
                for (AudioPlayItem item : playList) {
                    if (item.getMsg() == null) {
                        continue;
                    }
                    if (!item.getMsg().isCombinedInnerMessage() && messageUuids.contains(item.getMsg().getUuid()) ||
                            (item.getMsg().isCombinedInnerMessage() && messageUuids.contains(item.getMsg().getCombinedMsgUuid()))) {
                        if (currentItem.getUniqueKey().equals(item.getMsg().getUniqueKey())) {
                            closePlayer = true;
                        }
                        removeList.add(item);
                    }
                }
                if (removeList.size() > 0) {
                    playList.removeAll(removeList);
                    AudioPlayController.getInstance().updatePlaylist(playList, false);
                    if (closePlayer) {
                        playNextItem(true);
                    }
                }
            }
        }.setTag(TAG).start();
    }

    private static void callWithInstance(CallbackUtils.Callback2<PlayerManager> callback) {
        callback.onCallBack(getInstance());
    }

    /**
     * Does nothing before the singleton exists, so this never creates it; otherwise the callback
     * runs on the background handler.
     */
    public static void postWithInstance(final CallbackUtils.Callback2<PlayerManager> callback) {
        if (instance == null) {
            return;
        }
        ApplicationUtil.getBgHandler().post(() -> callWithInstance(callback));
    }

    /**
     * Posts a played event, with the dialog and server id, for the message's user. This happens
     * only for a real audio message that is not schedule data and is not already marked played.
     */
    private void reportPlayed() {
        if (currentItem.isAudio() && currentItem.getMsg() != null && !currentItem.getMsg().isScheduleData()
                && currentItem.getMsg().getMsgStatusEnum() != MsgStatusEnum.played) {
            AppEventPoster.postObjectEvent(currentItem.getMsg().userId, new MessageEventData.KeyValueLong(currentItem.getDialog(), currentItem.getMsg().getMsgServerId()));
        }
    }

    /**
     * Synchronous path: the file is on disk, so progress is set to full and prepare() blocks until
     * the player is ready, then startPlaying runs. An IOException shows a toast and skips to the
     * next item.
     */
    private void playLocalFile() {
        createPlayer();
        currentItem.setProgress(1F);
        try {
            // Stopping the timer also clears any blocking state left over from the previous item.
            stopProgressTimer();
            player.reset();
            player.setDataSource(currentItem.getPath());
            player.prepare();
            startPlaying();
            reportPlayed();
        } catch (IOException e) {
            PopTipUtils.showShortToastRes(R.string.chat_unsupported_audio_type);
            playNext();
        }

    }

    /**
     * Streams through the play-while-download server. prepareAsync returns at once, onPrepared
     * later starts playback, and blocking is shown until that happens. An empty URL or any
     * exception moves to the next item.
     */
    private void playRemoteUrl() {
        createPlayer();
        try {
            stopProgressTimer();
            player.reset();
            currentItem.setProgress(0F);
            String playUrl = PlayWhileDownServer.getInstance().getPlayUrl(currentItem.getMsg(), currentItem.getFileId());
            LogUtils.debug(TAG, "startPlayRemote:" + playUrl);
            if (TextUtils.isEmpty(playUrl)) {
                playNext();
                return;
            }
            player.setDataSource(playUrl);
            player.prepareAsync();
            setBlockingState(true);
            reportPlayed();
        } catch (Exception e) {
            PopTipUtils.showShortToastRes(R.string.chat_unsupported_audio_type);
            playNext();
        }

    }

    /**
     * Common last step of every start: the sensor listener starts, speed control is enabled only
     * for audio messages, progress polling starts, and a received audio starts its TTL countdown.
     */
    private void startPlayback() {
        playTimer.startListening();
        player.setSpeedEnabled(currentItem.isAudio());
        startProgressTimer();
        if (com.im.common.audio.AudioHelper.isReceivedAudio(currentItem)) {
            MessageTtlManager.getInstance(currentItem.getMsg().userId).startTtlUntriggered(currentItem.getMsg(), true, false);
        }
    }

    /**
     * The service is notified only when setBlocking returns true, so the repeated calls from each
     * poll do not notify it again.
     */
    private void setBlockingState(boolean blocking) {
        if (currentItem != null && currentItem.setBlocking(blocking) && serviceBinder != null) {
            serviceBinder.onBlocking(currentItem);
        }
    }

    /**
     * Marks the item as status 1, then chooses a source: the local file, a download for items that
     * cannot play online, or a remote stream. The service and media session are told of the start
     * on every path, including before a download has finished.
     */
    private void prepareCurrentItem() {
        currentItem.setPlayStatus(1);
        if (currentItem.isLocalExist()) {
            playLocalFile();
        } else {
            if (!currentItem.isSupportPlayOnline()) {
                FileTranslateHelper.getMessageFileRecord(currentItem.getMsg(), currentItem.getFileId());
                startDownload();

            } else {
                playRemoteUrl();
            }
        }
        if (serviceBinder != null) {
            serviceBinder.onStartPlay(currentItem);
            stateNotifier.publishMetadata(currentItem);
        }

    }

    /**
     * Status 2 is set before the request; downloadListener then starts or pauses playback as the
     * file arrives.
     */
    private void startDownload() {
        LogUtils.debug(TAG, "onDownloadStart:" + currentItem.getName());
        currentItem.setDownloadStatus(2);
        FileTranslateHelper.startDownload(currentItem.getMsg().userId, currentItem.getMsg().getDialogId(), currentItem.getFileId(), downloadListener);
    }

    /**
     * Recovery after a failed seek: the player is discarded and rebuilt, and the current item is
     * prepared again. Because the stored seek survives, startPlaying resumes at that position.
     * Failures are only logged.
     */
    private void releasePlayer() {
        try {
            player.reset();
            player.release();
            player = null;
            createPlayer();
            com.im.common.audio.AudioHelper.updateDownloadState(currentUserId, currentItem);
            prepareCurrentItem();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private boolean hasPlayerAndItem() {
        return currentItem != null && player != null;
    }

    /**
     * Returns false when there is no player or no item, so seeks made before playback are refused.
     */
    private boolean isCurrentUuid(String uuid) {
        if (!hasPlayerAndItem()) {
            return false;
        }
        return uuid.equals(currentItem.getUuid());
    }

    private void setCurrentItem(AudioPlayItem item) {
        if (item == null) {
            currentItem = null;
        } else {
            currentItem = item;
        }
    }

    private void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Only async preparation needs this step, because playLocalFile calls startPlaying itself
     * after a blocking prepare. Playback starts only if the item still counts as playing, so a
     * pause made while buffering stays paused.
     */
    private void onPrepared(MediaPlayer mp) {
        if (player.isAsyncPrepare()) {
            new ThreadTask() {
                @Override
                public void run() {
                    LogUtils.debug("AudioConstant", "onPrepared:" + currentItem.getName());
                    if (currentItem.isPlaying()) {
                        startPlaying();
                    }

                }
            }.setTag(TAG).setName("realPlay").start();

        }

    }

    /**
     * Errors from a player that is no longer the current one are only logged. For the current
     * player, it is released and replaced by a fresh one, then playback moves on as a
     * non-completion next. Returning true tells MediaPlayer the error was handled, so its
     * OnCompletionListener is not called as well.
     */
    private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            player.release();
            player = null;
            createPlayer();
            playNextItem(false);
            // This log runs after the new player is built and the next-item task is queued.
            LogUtils.debug("AudioConstant", "onError:" + currentItem.getName() + "|" + what + "," + extra);
        } else {
            LogUtils.debug("AudioConstant", "onError ignore:" + currentItem.getName() + "|" + what + "," + extra);
        }

        return true;
    }

    /**
     * A stored seek above zero is applied first, and playback starts from the seek callback; for
     * example, a seek of 12000 calls seekToSafely(12000) and startPlayback runs on success. With 0
     * it starts directly.
     */
    private void startPlaying() {
        LogUtils.debug("AudioConstant", "startPlay:" + currentItem);
        int seekTarget = currentItem.getSeek();
        if (seekTarget > 0) {
            player.seekToSafely(seekTarget, this::playAfterSeek);
        } else {
            startPlayback();
        }
    }

    /**
     * A failed seek rebuilds the player through releasePlayer instead of starting playback.
     */
    private void playAfterSeek(Boolean success) {
        if (success) {
            startPlayback();
        } else {
            releasePlayer();
        }
    }

    /**
     * The player reports buffering as a percentage, which is stored as a fraction, so 45 becomes
     * 0.45; at 100 the saved download state is refreshed as well.
     */
    private void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {
        new ThreadTask() {
            @Override
            public void run() {
                currentItem.setProgress((float) progress / 100F);
                serviceBinder.onProgress(currentItem);
                if (progress == 100) {
                    com.im.common.audio.AudioHelper.updateDownloadState(currentUserId, currentItem);
                }
            }
        }.setTag(TAG).start();
    }

    /**
     * The item is set to status 0 and the service is notified only while bound. With no service,
     * or with continueOnComplete set, the player closes; otherwise playback advances unless the
     * item was paused in the meantime.
     */
    private void onPlayCompletion(MediaPlayer mp) {
        LogUtils.debug(TAG, "play Completion:" + (currentItem == null ? "null" : currentItem.getName()));
        if (serviceBinder != null) {
            currentItem.setPlayStatus(0);
            serviceBinder.onStop(currentItem, !hasCurrentItem);
        }
        if (serviceBinder == null || continueOnComplete) {
            closePlayer();
        } else {
            if (!currentItem.isPause()) {
                playNextItem(true);
            }
        }
    }

    private void onSeekComplete(MediaPlayer mediaPlayer) {
        LogUtils.debug("AudioConstant", "onSeekComplete:" + currentItem.getName() + "|" + mediaPlayer.getCurrentPosition());
    }

    /**
     * Builds a player only when the field is null: a SpeedMediaPlayer on the music stream, with
     * every callback routed to this manager.
     */
    private void createPlayer() {
        if (player == null) {
            player = new SpeedMediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(this::onBufferingUpdate);
            player.setOnCompletionListener(this::onPlayCompletion);
            player.setOnPreparedListener(this::onPrepared);
            player.setOnErrorListener(this::onPlayerError);
            player.setOnSeekCompleteListener(this::onSeekComplete);
        }
    }

    /**
     * Does nothing when no binder was received. An exception from unbinding is logged rather than
     * thrown.
     */
    private void unbindAudioService() {
        if (serviceBinder == null) {
            return;
        }
        try {
            ApplicationUtil.getContext().unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtils.debug(TAG, "unBindService failed");
        }
    }

    /**
     * Handles a page of earlier messages. The in-flight guard is released first, pages that arrive
     * after a switch to another dialog are dropped, and the direction is marked finished only when
     * no more exist and nothing was added.
     */
    private void loadPreviousItemsAsync(final AudioPlayItem item, final boolean needShow, final Boolean noMore, final List messages) {

        new ThreadTask() {
            @Override
            public void run() {
                loadingPrevious.set(false);
                if (!TextUtils.equals(item.getDialog(), currentItem.getDialog())) {
                    return;
                }
                List<AudioPlayItem> result = com.im.common.audio.AudioHelper.createPlayItems(currentUserId, playList, messages);
                boolean appended = appendToPlayList(result);
                // noMore with 0 new items sets previousFinished; noMore with 3 new items leaves it
                // false, so another page is tried later.
                previousFinished = noMore && !appended;
                if (appended && serviceBinder != null) {
                    AudioPlayController.getInstance().updatePlaylist(playList, needShow);
                }
                LogUtils.debug(TAG, "loadMusicPrevious:" + playList.size() + ", finish:" + previousFinished);
            }
        }.setTag(TAG).start();
    }

    /**
     * Requests messages before the first playlist item. At most one request runs at a time, and
     * the anchor item is captured so the callback can detect a dialog switch. playList must not be
     * empty.
     */
    public void loadPreviousItems(boolean needShow) {
        if (previousFinished) {
            return;
        }
        if (!loadingPrevious.compareAndSet(false, true)) {
            return;
        }
        AudioPlayItem item = playList.get(0);
        com.im.common.audio.AudioHelper.loadPreviousMusicList(currentUserId, playList.get(0),
                (noMore, messages) -> loadPreviousItemsAsync(item, needShow, noMore, messages));
    }

    /**
     * Forward twin of loadPreviousItemsAsync: the guard is released first, stale dialogs are
     * dropped, and nextFinished is set only when no more exist and nothing was added.
     */
    private void loadNextItemsAsync(final AudioPlayItem item, final boolean needShow, final Boolean noMore, final List messages) {

        new ThreadTask() {

            @Override
            public void run() {
                loadingNext.set(false);
                if (!TextUtils.equals(item.getDialog(), currentItem.getDialog())) {
                    return;
                }

                List<AudioPlayItem> result = com.im.common.audio.AudioHelper.createPlayItems(currentUserId, playList, messages);
                boolean ret = appendToPlayList(result);
                nextFinished = noMore && !ret;
                if (ret && serviceBinder != null) {
                    AudioPlayController.getInstance().updatePlaylist(playList, needShow);
                }
                LogUtils.debug(TAG, "loadMusicNext:" + playList.size() + ", finish:" + nextFinished);

            }
        }.setTag(TAG).start();
    }

    /**
     * Requests messages after the last playlist item, under the same single-request guard and
     * non-empty list rule as loadPreviousItems.
     */
    public void loadNextItems(boolean needShow) {
        if (nextFinished) {
            return;
        }
        if (!loadingNext.compareAndSet(false, true)) {
            return;
        }
        AudioPlayItem item = playList.get(playList.size() - 1);
        com.im.common.audio.AudioHelper.loadNextMusicList(currentUserId, item, (noMore, messages) -> loadNextItemsAsync(item, needShow, noMore, messages));
    }

    /**
     * Adds the page and re-sorts by AudioPlayItem's natural order, so pages from either direction
     * land in place. currentIndex is recomputed because sorting shifts positions. Returns whether
     * anything was added.
     */
    private boolean appendToPlayList(List<AudioPlayItem> result) {
        playList.addAll(result);
        Collections.sort(playList);
        LogUtils.debug(TAG, "fillResult2List:" + playList);
        setCurrentIndex(indexOfMessage(currentItem.getMsg(), playList));
        return result != null && result.size() > 0;
    }

    /**
     * Looks first for an item the message equals, then falls back to a uuid match. Returns -1 for
     * a null message, a null or empty list, or no match.
     */
    private int indexOfMessage(DefaultImplMessage msg, List<AudioPlayItem> result) {
        if (msg == null || result == null || result.size() == 0) {
            return -1;
        }
        for (int i = 0; i < result.size(); i++) {
            if (msg.equals(result.get(i))) {
                return i;
            }
        }
        for (int i = 0; i < result.size(); i++) {
            if (TextUtils.equals(msg.getUuid(), result.get(i).getUuid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops delayed tasks under TAG, then picks the next item in the background. An audio message
     * asks the helper for the next audio and closes when there is none. Other items step through
     * playList by the repeat and shuffle modes.
     */
    private void playNextItem(final boolean fromComplete) {
        ExecutorsManager.cancelDelayedTasks(TAG, TIMEOUT_MS);
        new ThreadTask() {
            private void handleNextItem(final AudioPlayItem audioPlayItem) {
                if (audioPlayItem == null) {
                    closePlayer();
                } else {
                    playItem(audioPlayItem);
                }
            }

            @Override
            public void run() {
                if (currentItem != null && currentItem.isAudio()) {
                    com.im.common.audio.AudioHelper.loadNextAudio(currentUserId, currentItem, item -> handleNextItem(item));
                    return;
                }
                playSiblingItem(getNextItem(), fromComplete);
            }
        }.setTag(TAG).setName("playNext").start();

    }

    /**
     * Picking the current item again, as repeat mode 2 does, rewinds and replays it. Finding no
     * item closes the player only when the move came from a completion, so a manual next at the
     * end does nothing.
     */
    private void playSiblingItem(final AudioPlayItem nextItem, final boolean fromComplete) {
        if (nextItem != null) {
            if (nextItem.equals(currentItem)) {
                replayCurrent();
            } else {
                playItem(nextItem);
            }
        } else if (fromComplete) {
            closePlayer();
        }

    }

    /**
     * Rewinds the item to 0, then plays it again through playCurrent; playItemInternal resumes the
     * item if it is paused.
     */
    private void replayCurrent() {
        seekTo(currentItem.getUuid(), 0, null);
        playCurrent();
    }

    /**
     * Trace with 5 items and currentIndex 4: with shuffle 0 it returns null under repeat 0 and
     * index 0 under repeat 1; shuffle 2 gives index 3; repeat 2 gives index 4 in every shuffle
     * mode.
     */
    private AudioPlayItem getNextItem() {
        int index = -1;
        if (playList.size() != 0) {
            if (repeatMode == 2) {
                index = currentIndex;
            } else {
                if (shuffleMode == 1) {
                    Random random = new Random();
                    // The remainder lies between -(size-1) and size-1, so abs keeps it in range;
                    // the pick can repeat the current item.
                    index = Math.abs(random.nextInt() % playList.size());
                } else if (shuffleMode == 0) {
                    if (currentIndex < playList.size() - 1) {
                        index = currentIndex + 1;
                    } else if (repeatMode == 1) {
                        index = 0;
                    }
                } else if (shuffleMode == 2) {
                    if (currentIndex > 0) {
                        index = currentIndex - 1;
                    } else if (repeatMode == 1) {
                        index = playList.size() - 1;
                    }
                }
            }
        }
        // An index left at -1, as for an unknown shuffle mode, returns null.
        if (index < 0 || index >= playList.size()) {
            return null;
        }
        return playList.get(index);
    }

    /**
     * Mirror of getNextItem with the directions swapped: in reverse order (shuffle 2), previous
     * moves to a higher index and wraps to 0 under repeat 1.
     */
    private AudioPlayItem getPreviousItem() {
        int index = -1;
        if (playList.size() != 0) {
            if (repeatMode == 2) {
                index = currentIndex;
            } else {
                if (shuffleMode == 1) {
                    Random random = new Random();
                    index = Math.abs(random.nextInt() % playList.size());
                } else if (shuffleMode == 0) {
                    if (currentIndex > 0) {
                        index = currentIndex - 1;
                    } else if (repeatMode == 1) {
                        index = playList.size() - 1;
                    }
                } else if (shuffleMode == 2) {
                    if (currentIndex < playList.size() - 1) {
                        index = currentIndex + 1;
                    } else if (repeatMode == 1) {
                        index = 0;
                    }
                }
            }
        }

        if (index < 0 || index >= playList.size()) {
            return null;
        }
        return playList.get(index);
    }

    /**
     * With no current item this acts as a manual next; otherwise it replays currentItem and keeps
     * the continueOnComplete setting.
     */
    void playCurrent() {
        if (currentItem == null) {
            playNext();
        } else {
            playItemInternal(currentItem, continueOnComplete);
        }
    }

    private void playItem(AudioPlayItem item) {
        playItemInternal(item, false);
    }

    /**
     * An unsupported file stops here, on the caller's thread. Otherwise tagged tasks are cancelled
     * so this request replaces earlier ones, and the switch runs in the background. A different
     * current item is stopped first, while the same item at status 2 is resumed instead of
     * reloaded.
     */
    private void playItemInternal(final AudioPlayItem item, final boolean hasNext) {

        if (!checkFileSupported(item)) {
            return;
        }
        continueOnComplete = hasNext;
        ExecutorsManager.cancelTasks(TAG);
        new ThreadTask() {

            @Override
            public void run() {
                if (!checkCanPlay(item.isMusic())) {
                    return;
                }
                if (currentItem != null) {
                    if (!currentItem.equals(item)) {
                        stopItem(currentItem, false);
                    } else {
                        if (currentItem.getPlayStatus() == 2) {
                            resume();
                            return;
                        }
                    }
                }
                setCurrentItem(item);
                updatePlayList();
                com.im.common.audio.AudioHelper.updateDownloadState(currentUserId, currentItem);
                prepareCurrentItem();
            }
        }.setTag(TAG).setName("playAudioBean").start();
        // Runs alongside the background switch. For an audio message played without autoplay,
        // hasCurrentItem comes from whether a following audio exists; in all other cases it is
        // false.
        if (item.isAudio() && !hasNext) {
            com.im.common.audio.AudioHelper.loadNextAudio(currentUserId, item, aVoid -> setHasCurrentItem(aVoid));
        } else {
            hasCurrentItem = false;
        }
    }

    /**
     * Stops the stream task and cancels an unfinished download, setting its status back to 1, then
     * resets the player and the timer. Play status and seek are reset, and the service is
     * notified, only while bound.
     */
    private void stopItem(AudioPlayItem item, boolean needShow) {
        if (item != null) {
            PlayWhileDownServer.getInstance().stopTask(item.getFileId());
            if (!item.isDownloadSuccess()) {
                FileTranslateHelper.cancel(item.getFileId());
                item.setDownloadStatus(1);
                unregisterDownloadListener(item);
            }
        }
        if (player != null) {
            player.reset();
            stopProgressTimer();
        }

        if (serviceBinder != null && item != null) {
            item.setPlayStatus(0);
            if (item.isDownloading()) {
                item.setDownloadStatus(1);
                unregisterDownloadListener(item);
            }
            // Seek goes back to 0, so the next play of this item starts from the beginning.
            item.setSeek(0);
            serviceBinder.onStop(item, needShow);
        }
    }

    /**
     * Requires a message with an attachment whose extension passes the audio check. Anything else
     * is refused, but only an unsupported extension shows a toast.
     */
    private boolean checkFileSupported(AudioPlayItem audioPlayItem) {
        if (audioPlayItem != null && audioPlayItem.getMsg() != null
                && audioPlayItem.getMsg().getAttachment() != null) {
            String ext = ((FileAttachment) audioPlayItem.getMsg().getAttachment()).getExtension();
            if (!FileOpenUtil.isSupportedType(ext, FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_AUDIO)) {
                PopTipUtils.showShortToastRes(R.string.chat_unsupported_audio_type);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * In focus mode 2 no focus is requested, and play is refused only while the call microphone is
     * on. In every other mode the result of the focus request decides.
     */
    private boolean checkCanPlay(boolean isMusic) {
        if (AudioFocusManager.getFocusMode() == 2) {
            if (CallManager.getInstance().isMicOn()) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.audio_call_ongoing));
                return false;
            }
        } else {
            return requestAudioFocus(isMusic);
        }
        return true;
    }

    private boolean requestAudioFocus(boolean isMusic) {
        // setDuckOnLoss receives isMusic, so only music asks to be ducked rather than stopped.
        return AudioFocusManager.requestFocus(new FocusRequest(1).setDuckOnLoss(isMusic), audioFocusListener);
    }

    /**
     * Also stops the sensor listener that startPlayback and resume start.
     */
    private void releaseAudioFocus() {
        AudioFocusManager.releaseFocus(1);
        playTimer.stopListening();
    }

    /**
     * Despite its name, this posts the unbind to the main thread, where the bind is also made.
     */
    private void releaseInBackground() {
        ApplicationUtil.runOnMain(this::unbindAudioService);
    }

    public void playNext() {
        playNextItem(false);
    }

    /**
     * Only music items step backwards; other items ignore the request. Because fromComplete is
     * false, reaching the start never closes the player.
     */
    public void previous() {
        ExecutorsManager.cancelDelayedTasks(TAG, TIMEOUT_MS);
        new ThreadTask() {
            @Override
            public void run() {
                if (!currentItem.isMusic()) {
                    return;
                }
                playSiblingItem(getPreviousItem(), false);
            }
        }.setTag(TAG).setName("previous").start();
    }

    /**
     * Restarts the self-queuing progress poll.
     */
    public void startProgressTimer() {
        progressTask.restart(true);
    }

    /**
     * Clears blocking as well, so the service does not keep showing a stalled stream.
     */
    public void stopProgressTimer() {
        setBlockingState(false);
        progressTask.cancel();
    }

    /**
     * 设置循环模式：0 不循环，1 列表循环，2 单曲循环
     *
     * @param repeatMode int
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * 设置播放顺序：0 顺序播放，1 随机播放，2 倒序播放
     *
     * @param shuffleMode int
     */
    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Ignored while unbound. The controller gets getSpeed(), which reads the speed back from the
     * player, or 1 when there is no player.
     */
    public void setSpeed(float speed) {
        if (serviceBinder == null) {
            return;
        }
        if (player != null) {
            player.setSpeed(speed);
        }
        AudioPlayController.getInstance().updateVolume(getSpeed());
    }

    public interface UuidCallback {
        void onResult(String dialog, String uuid);
    }

    public interface SeekCallback {
        void onResult(boolean success);
    }

    public interface ItemCallback {
        void onResult(AudioPlayItem item);
    }

    /**
     * The callback runs on a worker task, not on the caller's thread; empty strings mean that
     * nothing is current.
     */
    public void getCurrentUuid(@NonNull UuidCallback callback) {
        new ThreadTask() {
            @Override
            public void run() {
                if (currentItem == null) {
                    callback.onResult("", "");
                } else {
                    callback.onResult(currentItem.getDialog(), currentItem.getUuid());
                }
            }
        }.setName("getUuid").start();
    }

    public interface PausedCallback {
        void onResult(boolean isPaused);
    }

    /**
     * The callback runs on a worker task and reports false when nothing is current.
     */
    public void queryPaused(@NonNull PausedCallback callback) {
        new ThreadTask() {
            @Override
            public void run() {
                if (currentItem == null) {
                    callback.onResult(false);
                } else {
                    callback.onResult(currentItem.isPause());
                }
            }
        }.start();
    }

    /**
     * Only an audio message that is playing is paused here; music is left alone.
     */
    public void pauseIfPlaying() {
        if (currentItem != null && currentItem.isAudio() && currentItem.isPlaying()) {
            pause();
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        pauseInternal(false);
    }

    /**
     * passively is true only for a transient focus loss, and focus is then kept so that a later
     * gain resumes playback. The item is marked as status 2 even when the player was not playing,
     * which makes playItemInternal and resume treat it as paused.
     */
    public void pauseInternal(final boolean passively) {
        LogUtils.debug(TAG, "pause:" + (currentItem == null ? "null" : currentItem.getName()));
        if (currentItem == null) {
            return;
        }
        ExecutorsManager.cancelDelayedTasks(TAG, TIMEOUT_MS);
        new ThreadTask() {
            @Override
            public void run() {
                if (!passively) {
                    releaseAudioFocus();
                }
                currentItem.setPlayStatus(2);
                if (serviceBinder != null) {
                    serviceBinder.onPause(currentItem);
                    stateNotifier.publishPlaybackState(currentItem);
                }
                if (player != null && player.isPlaying()) {
                    stopProgressTimer();
                    player.pause();
                }
            }
        }.setTag(TAG).setName("pause").start();

    }

    /**
     * Runs only once storage permission is granted, and then has three outcomes. A file that is
     * neither downloaded nor playable online restarts its download. A paused item with an idle
     * player continues where it stopped. Any other case replays the item through playItem.
     */
    public void resume() {
        LogUtils.debug(TAG, "resume:" + (currentItem == null ? "null" : currentItem.getName()));
        AndroidMPermissionHelper.requestPermissions(ApplicationUtil.getContext(), new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                if (currentItem == null) {
                    return;
                }
                ExecutorsManager.cancelDelayedTasks(TAG, TIMEOUT_MS);
                new ThreadTask() {
                    @Override
                    public void run() {
                        // The download state is refreshed first, so a file that finished while
                        // paused counts as downloaded.
                        com.im.common.audio.AudioHelper.updateDownloadState(currentUserId, currentItem);
                        if (currentItem.isDownloadSuccess() || currentItem.isSupportPlayOnline()) {
                            if (!checkCanPlay(currentItem.isMusic())) {
                                return;
                            }
                            if (player != null && !player.isPlaying() && currentItem.getPlayStatus() == 2) {
                                playTimer.startListening();
                                currentItem.setPlayStatus(1);

                                if (serviceBinder != null) {
                                    serviceBinder.onResume(currentItem);
                                    stateNotifier.publishPlaybackState(currentItem);
                                }
                                player.start();
                                startProgressTimer();
                            } else {
                                playItem(currentItem);
                            }
                        } else {
                            startDownload();
                        }
                    }
                }.setTag(TAG).setName("resume").start();
            }

            @Override
            public void onDenied() {
                // Ignore
            }
        }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * 关闭播放器
     */
    public void closePlayer() {
        // Focus and speed are reset at once on the caller's thread. The background task stops the
        // item with needShow true, closes the service, clears the message cache and the session
        // metadata, and finally unbinds.
        LogUtils.debug(TAG, "closePlayer:" + (currentItem == null ? "null" : currentItem.getName()));
        continueOnComplete = false;
        releaseAudioFocus();
        if (player != null) {
            player.setSpeed(1F);
        }
        ExecutorsManager.cancelDelayedTasks(TAG, TIMEOUT_MS);
        new ThreadTask() {
            @Override
            public void run() {
                stopItem(currentItem, true);
                if (serviceBinder != null) {
                    serviceBinder.activate();
                    serviceBinder.close();
                }
                AudioHelper.clearMessageCache();
                stateNotifier.publishMetadata(null);
                releaseInBackground();
            }
        }.setTag(TAG).setName("closePlayer").start();

    }

    public void playItemWithOptions(@NonNull AudioPlayItem item) {
        // A fresh PlayOptions supplies the default loop and autoplay values.
        startPlayItem(item, new PlayOptions());
    }

    public void playMessage(@NonNull DefaultImplMessage msg, @NonNull PlayOptions options) {
        // The position from the options is passed into the new item.
        startPlayItem(new AudioPlayItem(msg, options.getPosition()), options);
    }


    /**
     * A looping request is ignored while anything is current. After the support and focus checks,
     * the dialog and user are recorded before permissions are requested, because registerListeners
     * and the message listeners rely on them.
     */
    private void startPlayItem(@NonNull final AudioPlayItem item, final PlayOptions options) {
        if (currentItem != null && options.isLoop()) {
            LogUtils.debug(TAG, "startPlay ignore isPlaying:" + currentItem.getName());
            return;
        }
        LogUtils.debug(TAG, "startPlay:" + (item == null ? "null" : item.getName()));
        if (!checkFileSupported(item)) {
            return;
        }
        if (!checkCanPlay(item.isMusic())) {
            return;
        }
        dialogId = item.getMsg().getDialogId();
        // When the user changed, the listener is removed from the previous user's MsgCenter; an id
        // of 0 or less never had one attached, so removal is skipped.
        if (currentUserId != CurrentUser.getUserId()) {
            if (currentUserId > 0) {
                MsgCenter.getInstance(currentUserId, false).removeOnMsgCenterListener(msgCenterListener);
            }
            currentUserId = CurrentUser.getUserId();
        }
        AndroidMPermissionHelper.requestPermissions(ApplicationUtil.getContext(), new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean granted) {
                // When bound, the item plays now. Otherwise it is stored with its autoplay flag,
                // and onServiceConnected plays it once the bind completes.
                if (serviceBinder != null) {
                    playItemInternal(item, options.isAutoPlay());
                } else {
                    setCurrentItem(item);
                    continueOnComplete = options.isAutoPlay();
                    ApplicationUtil.runOnMain(() -> bindAudioService());
                }
            }

            private void bindAudioService() {
                Context context = ApplicationUtil.getContext();
                Intent audioService = new Intent(context, AudioControllerService.class);
                context.bindService(audioService, serviceConnection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void onDenied() {
                // Ignore
            }
        }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    /**
     * Answers false when uuid is not the current item or no player exists. Otherwise the target is
     * stored on the item before seeking, so a rebuild after a failed seek restarts there. A failed
     * seek never calls the callback.
     */
    public void seekTo(String uuid, final int progress, final SeekCallback callback) {
        new ThreadTask() {

            private void handleSeekResult(SeekCallback callback, Boolean success) {
                if (success) {
                    if (serviceBinder != null) {
                        serviceBinder.onProgress(currentItem);
                        stateNotifier.publishPlaybackState(currentItem);
                    }
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    releasePlayer();
                }
            }

            @Override
            public void run() {
                if (!isCurrentUuid(uuid)) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }
                currentItem.setSeek(progress);
                player.seekToSafely(progress, result -> handleSeekResult(callback, result));
            }
        }.setTag(TAG).setName("seekTo").start();


    }

    public void seekToPosition(int position) {
        // Requires a current item, since its uuid is read directly.
        seekTo(currentItem.getUuid(), position, null);
    }

    public void pauseAndResume(int pause, int resume) {
        // pause becomes the rewind offset and resume becomes the delay before ResumeTask runs.
        new PauseResumeTask(this, pause, resume).setTag(TAG).start();
    }

    public AudioPlayItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The item's own status wins, so an item that is still preparing already counts as playing.
     */
    public boolean isPlaying() {
        if (currentItem != null && currentItem.isPlaying()) {
            return true;
        }
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    /**
     * Runs when the service connection drops. Listeners are removed, the player is stopped and
     * released, and the playlist and current item are cleared, so the next play request binds
     * again.
     */
    void resetOnDisconnect() {
        unregisterListeners();
        serviceBinder = null;
        setCurrentIndex(-1);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        playList.clear();
        setCurrentItem(null);
    }

    public void closeIfDialog(String chatId) {
        // Closes only when the current item belongs to chatId.
        if (currentItem != null && TextUtils.equals(chatId, currentItem.getMsg().getDialogId())) {
            closePlayer();
        }
    }

    /**
     * Replays the shared state to a view. When bound and the uuid is current, a worker checks uuid
     * and path again and reports status 1 as playing, 2 as paused with progress, and anything else
     * as stopped; a mismatch found there sends nothing. Every other case calls onItemStopped(null)
     * at once.
     */
    public void syncPlayState(final String uuid, final String path, AudioPlayListener listener) {
        if (serviceBinder != null && !TextUtils.isEmpty(uuid)) {
            AudioPlayItem item = currentItem;
            if (item != null && uuid.equals(item.getUuid())) {
                new ThreadTask() {
                    @Override
                    public void run() {
                        if (serviceBinder != null && uuid.equals(currentItem.getUuid()) && path.equals(currentItem.getPath())) {
                            int playStatus = currentItem.getPlayStatus();
                            if (playStatus == 1) {
                                serviceBinder.onPlaying(currentItem);
                                stateNotifier.publishPlaybackState(currentItem);
                            } else if (playStatus == 2) {
                                serviceBinder.onPause(currentItem);
                                serviceBinder.onProgress(currentItem);
                                stateNotifier.publishPlaybackState(currentItem);
                            } else {
                                serviceBinder.onStop(currentItem, true);
                                stateNotifier.publishPlaybackState(currentItem);
                            }
                        }
                    }
                }.start();
                return;
            }
        }
        listener.onItemStopped(null);
    }

    public void refreshPlayList() {
        // Pushes the list unchanged, with needShow true.
        AudioPlayController.getInstance().updatePlaylist(playList, true);
    }

    @Override
    public void onItemCompleted(AudioPlayItem item) {
        if (serviceBinder != null) {
            if (!TextUtils.equals(item.getFileId(), currentItem.getFileId())) {
                return;
            }
            serviceBinder.requestPlayback(item);
            stateNotifier.publishMetadata(item);
        }
    }

    public float getSpeed() {
        // Returns 1 when no player exists.
        if (player == null) {
            return 1f;
        }
        return player.getSpeed();
    }
    public void unregisterDownloadListener(AudioPlayItem item) {
        LogUtils.debug(TAG, "unregisterDownloadListener:" + item.getName());
        // Detaches downloadListener from this file's download, which stops further callbacks for
        // it.
        FileTranslateHelper.releaseListener(item.getFileId(), downloadListener);
    }

    @Override
    public void onEvent(final EventBus.Event event) throws InterruptedException {
        if (!(event.target instanceof String)) {
            return;
        }
        new ThreadTask() {
            @Override
            public void run() {
                if (event.target.equals("EVENT_CURRENT_USER_CHANGED")) {
                    closePlayer();
                }
                if (event.delay != currentUserId) {
                    return;
                }
                if (event.target.equals(MessageEventData.MessageIdList.class.getName())) {
                    MessageEventData.MessageIdList userObject = (MessageEventData.MessageIdList) event.payload;
                    if (userObject == null || userObject.messageIds == null || userObject.messageIds.size() == 0 || !TextUtils.equals(dialogId, userObject.chatId)) {
                        return;
                    }
                    removeMessagesByIds(userObject.messageIds);

                } else if (event.target.equals(MessageEventData.ListGroup.class.getName())) {
                    MessageEventData.ListGroup group = (MessageEventData.ListGroup) event.payload;
                    if (group != null && TextUtils.equals(dialogId, group.groupName)) {
                        removeMessagesByUuids(group.members);
                    }
                } else if (event.target.equals("EVENT_START_CALL_MIC")) {
                    pause();
                }

            }
        }.setName("msg change").setTag(TAG).start();

    }

    @Override
    public void onObserverException(String message) {
        //Ignore
    }
}
