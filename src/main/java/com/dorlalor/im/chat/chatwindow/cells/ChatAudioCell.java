/*
 * Renders an audio or music attachment as a chat cell, with a seekable AudioProgress bar and an
 * optional progressView, and leaves the content area to subclasses. When the cell is attached or
 * loaded, it registers with AudioListenerHub under the message uuid and binds to AudioManager. The
 * player then drives the cell through the AudioPlayListener callbacks, which write the play status
 * into the ChatAttach, refresh its state and move the bar. Subclasses supply the bar, the content
 * measurement and layout, and updateProgress. showLoaded must run before playback callbacks can
 * reach a registered cell.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.Objects;

import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.helper.attach.ChatAttach;
import com.dorlalor.im.chat.chatwindow.helper.attach.ChatAttachState;
import com.dorlalor.im.chat.chatwindow.widgets.progress.AudioProgress;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.FileAttachment;
import com.dorlalor.im.common.audio.AudioListenerHub;
import com.dorlalor.im.common.audio.AudioManager;
import com.dorlalor.im.common.audio.AudioPlayListener;
import com.dorlalor.im.common.audio.beans.AudioPlayItem;
import com.dorlalor.im.common.utils.DisplayUtils;

public abstract class ChatAudioCell<T extends ChatAttach, M extends FileAttachment> extends ChatAttachCell<T, M>
        implements AudioPlayListener {
    /**
     * Log tag used when onPlay receives an item that is not in playing status.
     */
    private final String tag;
    /**
     * 进度条
     */
    protected AudioProgress progress;
    /**
     * True while this cell is registered with AudioListenerHub. Detaching clears it, so the next
     * attach or load registers again.
     */
    private boolean listening;
    /**
     * Uuid of the message this cell is registered for while listening.
     */
    private String listeningUuid;

    public ChatAudioCell(@NonNull Context context) {
        super(context);
        tag = ChatAudioCell.class.getSimpleName();
    }

    /**
     * Writes the status into the current ChatAttach with the second argument true, then calls
     * refreshState. If there is no attach, nothing happens.
     */
    private void setPlayStatus(int status) {
        T attach = getChatAttach();
        if (attach == null) {
            return;
        }
        attach.setPlayStatus(status, true);
        refreshState();
    }

    /**
     * Registers only once per message. A call for a different message moves the registration to
     * it; a call with no message clears the flag, so the next call registers again.
     */
    private void registerAudioListener() {
        // Skips the case where the cell is already listening for this same uuid, so repeated
        // attach and load calls do not register twice.
        if (message != null && message.message != null
                && !(listening && Objects.equals(message.message.getUuid(), listeningUuid))) {
            if (listening) {
                // The old registration is removed by this cell's hashCode before the cell moves to
                // the new uuid.
                AudioListenerHub.getInstance().unregister(listeningUuid, hashCode());
            }
            listening = true;
            listeningUuid = message.message.getUuid();
            AudioListenerHub.getInstance().register(message.message.getUuid(), this);

            // The cast assumes the message attachment is a FileAttachment. If the attachment is
            // null, the cell stays registered with the hub but is not bound in AudioManager.
            FileAttachment attachment = (FileAttachment) message.message.getAttachment();
            if (attachment == null) {
                return;
            }
            AudioManager.getInstance().bind(message.message.getUuid(), attachment.getPath(), this);
        } else if (message == null || message.message == null) { //reset to initial state
            listening = false;
        }
    }

    @Override
    @CallSuper
    protected void initView(@NonNull Context context) {
        progress = createProgress();
        // A user seek first tries AudioManager.seekTo. On success, only the displayed progress
        // moves.
        progress.setOnSeekListener(position -> {
            if (isMessageSkipped(message)) {
                return;
            }
            AudioManager.getInstance().seekTo(message.message.getUuid(), position, success -> {
                if (success) {
                    updateProgress(position, false);
                } else {
                    T attach = getChatAttach();
                    if (attach == null) {
                        return;
                    }
                    ChatAttachState state = attach.getState();
                    if (state != ChatAttachState.ATTACH_VOICE_NORMAL && state != ChatAttachState.ATTACH_MUSIC_NORMAL) {
                        return;
                    }
                    post(() -> AudioManager.getInstance().play(message.message, position));
                }
            });
        });
    }

    @Override
    protected void showPlaceholder(UIPreHandledMessage message, M attachment) {
        // The placeholder uses the loaded rendering, so the bar and waveform appear before the
        // file is ready.
        showLoaded(message, attachment);
    }

    void setProgressVisible(boolean visible) {
        progress.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    Class<? extends FileAttachment> getTargetClass() {
        return FileAttachment.class;
    }

    @CallSuper
    @Override
    protected void bindViews() {
        // The child order is the bar first, then progressView. bindViews must run after initView
        // has created the bar.
        addView(progress);
        addView(progressView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerAudioListener();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared here, so reattaching to the window registers the listener again.
        listening = false;
        if (message != null && message.message != null) {
            AudioListenerHub.getInstance().unregister(message.message.getUuid(), hashCode());
        }
    }

    @CallSuper
    @Override
    public void onError(AudioPlayItem item, int errCode) {
        // Only error code 1 also sets the play status to unknow. Every error stops the bar and
        // resets progress to 0.
        if (errCode == 1) {
            setPlayStatus(AudioPlayItem.PlayStatus.unknow.value());
        }

        progress.stop(true);
        updateProgress(0, true);
    }

    /**
     * 布局
     *
     * @param changed 是否改变
     * @param left    左边距
     * @param top     上边距
     * @param right   右边距
     * @param bottom  底边距
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Worked example: content starts 15dp from the left. A visible progressView, measured 42dp
        // wide, moves the start to 15 + 42 + 8 = 65dp. The bar then sits 4dp from the top, and the
        // subclass lays out its content from that left edge.
        int l = DisplayUtils.dp2px(15.f);
        int t;
        int w, h;
        if (progressView != null && progressView.getVisibility() != GONE) {
            w = progressView.getMeasuredWidth();
            h = progressView.getMeasuredHeight();
            t = (getMeasuredHeight() - h) / 2;
            progressView.layout(l, t, l + w, t + h);
            l += w + DisplayUtils.dp2px(8.f);
        }
        if (progress != null && progress.getVisibility() != GONE) {
            t = DisplayUtils.dp2px(4.f);
            w = progress.getMeasuredWidth();
            h = progress.getMeasuredHeight();
            progress.layout(l, t, l + w, t + h);
        }
        layoutContent(l);
    }


    /**
     * 测量
     *
     * @param widthMeasureSpec  宽测量限制
     * @param heightMeasureSpec 高测量限制
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pViewWidthSpec, height;

        // progressView is measured as an exact 42dp square. The bar is measured at an exact 150dp
        // by 15dp.
        int avatarSize = DisplayUtils.dp2px(42.f);
        if (progressView != null && progressView.getVisibility() != GONE) {
            pViewWidthSpec = View.MeasureSpec.makeMeasureSpec(avatarSize, View.MeasureSpec.EXACTLY);
            measureChild(progressView, pViewWidthSpec, pViewWidthSpec);
        }
        int w = DisplayUtils.dp2px(150f);
        if (progress != null && progress.getVisibility() != GONE) {
            height = DisplayUtils.dp2px(15.f);
            pViewWidthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
            measureChild(progress, pViewWidthSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }

        // Subclass content is measured starting at top 0. Its return value is not used here.
        measureContent(widthMeasureSpec, heightMeasureSpec, 0);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @CallSuper
    @Override
    public void onPause(AudioPlayItem item) {
        // Callbacks for a message the cell no longer shows are dropped, so a recycled cell is not
        // changed by another message's playback.
        if (isMessageInvalid()) {
            return;
        }
        int seek = item.getSeek();
        setPlayStatus(AudioPlayItem.PlayStatus.pause.value());
        progress.setProgress(seek);
        progress.pause();
        updateProgress(seek, false);
    }

    @CallSuper
    @Override
    public void onPlay(AudioPlayItem item) {
        if (isMessageInvalid()) {
            return;
        }
        // onPlay and onPlaying act only when the item is already in playing status. Otherwise they
        // log and return.
        if (item.getPlay_status() != AudioPlayItem.PlayStatus.playing) {
            Log.d(tag, "onPlay must playing.");
            return;
        }
        int seek = item.getSeek();
        setPlayStatus(AudioPlayItem.PlayStatus.playing.value());
        progress.setProgress(seek);
        progress.start();
        updateProgress(seek, false);
    }

    @Override
    public void onPlaying(AudioPlayItem item) {
        // Continuous playing updates reuse onPlay, so the status, the bar and the subclass
        // progress stay in step.
        onPlay(item);
    }

    @CallSuper
    @Override
    public void onProgress(AudioPlayItem item) {
        // Unlike the other callbacks, progress ticks are not filtered by isMessageInvalid.
        int seek = item.getSeek();
        progress.setProgress(seek);
        updateProgress(seek, false);
    }

    @Override
    public void onMusicCover(AudioPlayItem item) {

    }

    @CallSuper
    @Override
    public final void onResume(AudioPlayItem item) {
        // Same steps as onPlay without the playing-status check. The method is final, so
        // subclasses cannot change resume handling.
        if (isMessageInvalid()) {
            return;
        }
        int seek = item.getSeek();
        setPlayStatus(AudioPlayItem.PlayStatus.playing.value());
        progress.setProgress(seek);
        progress.start();
        updateProgress(seek, false);
    }

    @CallSuper
    @Override
    public void onStop(AudioPlayItem item) {
        if (isMessageInvalid()) {
            return;
        }
        setPlayStatus(AudioPlayItem.PlayStatus.normal.value());
        progress.stop(true);
        updateProgress(0, true);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isCollapsible() {
        // Reports the cell as collapsible only while the user is dragging the bar.
        return progress.isSeeking();
    }

    @Override
    protected void showLoaded(UIPreHandledMessage message, M attachment) {
        // The bar's inner color depends on whether the message is limited to one line.
        if (this.message.maxLines == 1) {
            progress.setInnerColor(0xffafc6b5);
        } else {
            progress.setInnerColor(0xffd8d8d8);
        }
        T attach = getChatAttach();
        if (attach == null) {
            return;
        }
        // The file-exists flag is written into the attach before refreshState runs, so the state
        // is computed against the file currently on disk.
        if (FileUtils.exists(getAttachment().getPath())) {
            attach.setFileExists(true, true);
        } else {
            attach.setFileExists(false, true);
        }
        refreshState();
        setAttachment(attachment);
        if (attachment instanceof AudioAttachment) {
            progress.setWaveform(((AudioAttachment) attachment).getWaveform());
        }

        if (attachment instanceof AudioAttachment) {
            byte[] ba = ((AudioAttachment) attachment).getWaveform();
            // When there is no waveform data, the bytes of the message uuid are used instead, so a
            // given message always draws the same bars.
            if (ba == null || ba.length == 0) {
                ba = message.message.getUuid().getBytes();
            }
            progress.setWaveform(ba);
        }


        progress.setDuration(attachment.getDuration());

        // Registration comes last, after the duration and waveform are set, so the first player
        // callback finds a fully prepared bar.
        registerAudioListener();
    }

    @Override
    protected void onAttachPathReady(UIPreHandledMessage message, String attachPath) {
        // Once the attachment path is known, the message is passed to AudioManager.update. A null
        // message is ignored.
        if (message == null) {
            return;
        }
        //update audio player mgr
        AudioManager.getInstance().update(message.message);
    }

    /**
     * 测量内容
     *
     * @param widthMeasureSpec  宽测量限制
     * @param heightMeasureSpec 高测量限制
     * @param top               初始高度
     */
    protected abstract int measureContent(int widthMeasureSpec, int heightMeasureSpec, int top);

    protected abstract void layoutContent(int left);

    protected abstract void setAttachment(@NonNull M attachment);

    protected abstract void updateProgress(int seek, boolean reset);

    protected abstract AudioProgress createProgress();

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }
}
