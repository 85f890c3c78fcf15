/*
 * Shows a music file message as an audio cell with a title, a singer line and a remaining-time
 * label, reusing the download and playback handling of ChatAudioCell. initViews creates the extra
 * text views, addChildViews attaches them, and measureContent and layoutContent place them at the
 * x offset the parent supplies. The playback callbacks switch the slot below the title between the
 * singer name and the progress view, and updateProgress rewrites the time label as playback
 * advances. Auto-download needs the parent's permission plus the matching per-session setting and
 * size limit.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.helper.attach.AttachCell;
import com.dorlalor.im.chat.chatwindow.helper.input.MediaFileChecker;
import com.dorlalor.im.chat.chatwindow.widgets.ChatTextView;
import com.dorlalor.im.chat.chatwindow.widgets.progress.AudioProgress;
import com.dorlalor.im.chat.chatwindow.widgets.progress.MusicProgress;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.common.audio.beans.AudioPlayItem;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.setting.dataManager.SettingManager;

public class ChatMusicCell extends ChatAudioCell<AttachCell, FileAttachment> {

    private ChatTextView titleView;

    private ChatTextView durationView;

    private ChatTextView singerView;

    public ChatMusicCell(@NonNull Context context) {
        super(context);
    }

    /**
     * Turning the raw duration into text is left to MediaFileChecker.formatDuration.
     */
    private void setTime(long time) {
        durationView.setText(MediaFileChecker.formatDuration(time));
    }

    @Override
    protected void initViews(@NonNull Context context) {
        // super runs first so the base views, including the progress view, exist before the
        // music-specific ones are created.
        super.initViews(context);
        titleView = new ChatTextView(getContext(), R.style.title_main_15, true);
        durationView = new ChatTextView(getContext(), R.style.title_font_prompt_13);
        singerView = new ChatTextView(getContext(), R.style.title_font_prompt_13);
    }

    @Override
    protected int measureContent(int widthMeasureSpec, int heightMeasureSpec, int defaultHeight) {
        // Every text view is measured at exactly 150dp wide and at most the available height; the
        // cell keeps the defaultHeight it was given.
        int modeWidth = MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(150), MeasureSpec.EXACTLY);
        int modeHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        if (titleView != null && titleView.getVisibility() != GONE) {
            measureChild(titleView, modeWidth, modeHeight);
        }
        if (durationView != null && durationView.getVisibility() != GONE) {
            measureChild(durationView, modeWidth, modeHeight);
        }
        if (singerView != null && singerView.getVisibility() != GONE) {
            measureChild(singerView, modeWidth, modeHeight);
        }
        return defaultHeight;
    }

    @Override
    protected void layoutContent(int xOffset) {
        if (titleView != null && titleView.getVisibility() != GONE) {
            int height = titleView.getMeasuredHeight();
            titleView.layout(xOffset, 0, xOffset + titleView.getMeasuredWidth(), height);
        }
        if (durationView != null && durationView.getVisibility() != GONE) {
            int height = durationView.getMeasuredHeight();
            // The duration is pinned to the bottom edge with a 4dp margin, independent of the
            // title height.
            int top = getMeasuredHeight() - height - DisplayUtils.dpToPx(4);
            durationView.layout(xOffset, top, xOffset + durationView.getMeasuredWidth(), top + height);
        }
        // Fixed 23dp top, not derived from the measured title height.
        int ctop = DisplayUtils.dpToPx(23);
        if (singerView != null && singerView.getVisibility() != GONE) {
            int height = singerView.getMeasuredHeight();
            singerView.layout(xOffset, ctop, xOffset + singerView.getMeasuredWidth(), ctop + height);
        }

        // the progress view shares the singer's position
        if (progressView != null && progressView.getVisibility() != GONE) {
            int height = progressView.getMeasuredHeight();
            progressView.layout(xOffset, ctop, xOffset + progressView.getMeasuredWidth(), ctop + height);
        }
    }

    @Override
    protected void addChildViews() {
        super.addChildViews();
        // Progress starts hidden so the singer name occupies the slot until a playback callback
        // changes it.
        setProgressVisible(false);
        titleView.setTextColor(getResources().getColor(R.color.title_font_main));
        durationView.setTextColor(getResources().getColor(R.color.prompt_text));
        singerView.setTextColor(getResources().getColor(R.color.prompt_text));
        addView(titleView);
        addView(durationView);
        addView(singerView);
    }

    @Override
    protected boolean canAutoDownload() {
        if (!super.canAutoDownload()) {
            return false;
        }
        // The configured limit is multiplied by 1024 before comparing with the attachment size: a
        // limit of 5 gives 5120, so a size of 6000 is not auto-downloaded. Team sessions use the
        // team flag, every other session type the P2P flag.
        int mAutoDown = SettingManager.getInstance().getMobileDownloadLimit() * 1024;
        boolean getAttachAutoDown = uiMessage.message
                .getSessionTypeEnum() == SessionTypeEnum.Team ? SettingManager
                .getInstance().isTeamMobileAutoDownload() : SettingManager
                .getInstance().isP2PMobileAutoDownload();
        return getAttachAutoDown && getAttachment().getSize() <= mAutoDown;
    }

    @Override
    protected boolean canAutoDownloadOnWifi() {
        if (!super.canAutoDownloadOnWifi()) {
            return false;
        }
        // Same rule as canAutoDownload, but with the Wi-Fi limit and the Wi-Fi flags.
        int mAutoDown = SettingManager.getInstance().getWifiDownloadLimit() * 1024;
        boolean getAttachAutoDown = uiMessage.message
                .getSessionTypeEnum() == SessionTypeEnum.Team ? SettingManager
                .getInstance().isTeamWifiAutoDownload() : SettingManager
                .getInstance().isP2PWifiAutoDownload();
        return getAttachAutoDown && getAttachment().getSize() <= mAutoDown;
    }

    @Override
    public void onPause(AudioPlayItem item) {
        super.onPause(item);
        // While paused the progress view stays in the slot instead of the singer name.
        singerView.setVisibility(GONE);
        setProgressVisible(true);
    }

    @Override
    public void onPlay(AudioPlayItem item) {
        super.onPlay(item);
        // While the file is still downloading the singer name stays in place; any other status
        // reaching onPlay shows the progress view.
        if (AudioPlayItem.PlayStatus.downloading == item.getPlay_status()) {
            setProgressVisible(false);
            singerView.setVisibility(VISIBLE);
        } else {
            setProgressVisible(true);
            singerView.setVisibility(GONE);
        }
    }

    @Override
    public void onPlaying(AudioPlayItem item) {
        super.onPlaying(item);
        singerView.setVisibility(GONE);
        setProgressVisible(true);
    }

    @Override
    public void onStop(AudioPlayItem item) {
        super.onStop(item);
        // Stopping hands the slot back to the singer name.
        singerView.setVisibility(VISIBLE);
        setProgressVisible(false);
    }

    @Override
    protected void setAttachment(@NonNull FileAttachment attachment) {
        if (isAttachmentInvalid()) {
            return;
        }
        titleView.setText(attachment.getDisplayName());
        setTime(attachment.getDuration());
        // TextUtils.isEmpty treats null and an empty singer alike; both show the placeholder.
        String singerName = TextUtils.isEmpty(attachment.getSinger()) ? "<unknown>" : attachment.getSinger();
        singerView.setText(singerName);
    }

    @Override
    protected AudioProgress createProgress() {
        return new MusicProgress(getContext());
    }

    @Override
    public boolean canReply() {
        return true;
    }

    @Override
    protected void updateProgress(int position, boolean isPlay) {
        // The label is left untouched when isOutdated reports uiMessage as outdated.
        if (isOutdated(uiMessage)) {
            return;
        }
        // The label shows the remaining time, duration minus position: a duration of 180 at
        // position 60 shows 120. When isPlay is true the position is ignored and the full duration
        // is shown.
        int layPosition = position;
        if (isPlay) {
            layPosition = 0;
        }
        setTime(getAttachment().getDuration() - layPosition);
    }

    @Override
    public int getType() {
        return 16;
    }
}
