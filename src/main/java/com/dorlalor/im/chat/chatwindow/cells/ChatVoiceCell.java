/*
 * Shows a voice message by adding a duration label to the audio cell through the measureDuration
 * and layoutDuration hooks. The label shows the formatted attachment duration with an unread icon
 * for incoming messages not yet played, and a read icon otherwise. updateDuration switches the
 * label between a given position and the full length, and onStop restores the full length. When
 * playback reaches the playing status, the icon turns to read and a message not yet played is
 * marked played, except in cells with maxLines 1. Both auto-download checks always answer true.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.helper.attach.AudioAttachHelper;
import com.dorlalor.im.chat.chatwindow.helper.input.MediaFileChecker;
import com.dorlalor.im.chat.chatwindow.widgets.progress.AudioProgress;
import com.dorlalor.im.chat.chatwindow.widgets.progress.VoiceProgress;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.EventDispatcher;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.JsonSerializer;
import com.dorlalor.im.common.audio.beans.AudioPlayItem;
import com.dorlalor.im.common.utils.DisplayUtils;

/**
 * 语音消息Cell
 */

public class ChatVoiceCell extends ChatAudioCell<AudioAttachHelper, AudioAttachment> {

    /**
     * Created in initView and added in bindViews after the base views.
     */
    private TextView durationView;

    public ChatVoiceCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(@NonNull Context context) {
        super.initView(context);
        //时长
        durationView = new TextView(context);
        durationView.setTextColor(getResources().getColor(R.color.prompt_text));
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(13.0F));
    }

    @Override
    protected int measureDuration(int widthMeasureSpec, int heightMeasureSpec, int childState) {
        if (durationView != null && durationView.getVisibility() != GONE) {
            // Keeps the parent's sizes but as AT_MOST limits, so the label wraps its text instead
            // of filling the cell. Its measured state is merged into childState so that a
            // too-small flag reaches the caller.
            int w = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
            int h = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
            measureChild(durationView, w, h);
            childState = combineMeasuredStates(childState, durationView.getMeasuredState());
        }
        return childState;
    }

    @Override
    protected void layoutDuration(int left) {
        if (durationView != null && durationView.getVisibility() != GONE) {
            //layout时间
            final int b = getMeasuredHeight() - durationView.getMeasuredHeight() - DisplayUtils.dp2px(4.0F);
            final int t = b;
            final int r = left + durationView.getMeasuredWidth();
            durationView.layout(left, t, r, t + durationView.getMeasuredHeight());
        }
    }

    @Override
    protected void setAttachment(@NonNull AudioAttachment attachment) {
        if (isMessageInvalid()) {
            return;
        }
        // Outgoing messages always get the read icon; incoming ones keep the unread icon until
        // their status is played.
        Drawable rightIcon = (message.message.getDirectEnum() != MsgDirectionEnum.Out
                && message.message.getMsgStatusEnum() != MsgStatusEnum.played) ?
                getResources().getDrawable(R.drawable.chat_msg_audio_unread) :
                getResources().getDrawable(R.drawable.chat_msg_audio_read);
        durationView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightIcon, null);
        durationView.setCompoundDrawablePadding(DisplayUtils.dp2px(4.0F));
        durationView.setText(MediaFileChecker.formatDuration(attachment.getDuration()));
    }

    @Override
    public int getType() {
        return MsgTypeEnum.audio.getValue();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        addView(durationView);
    }

    @Override
    protected boolean isMobileAutoDownload() {
        // The base check still runs, but voice messages auto-download on mobile whatever it
        // answers.
        super.isMobileAutoDownload();
        return true;
    }

    @Override
    protected boolean isWifiAutoDownload() {
        // Likewise always true on Wi-Fi.
        super.isWifiAutoDownload();
        return true;
    }

    @Override
    public void onPlay(AudioPlayItem audioPlayItem) {
        super.onPlay(audioPlayItem);
        // Only the playing status switches the icon and marks the message; other statuses leave
        // both alone.
        if (AudioPlayItem.PlayStatus.playing == audioPlayItem.getPlay_status()) {
            isAutoDownloadSetting();
        }
    }

    @Override
    public void onStop(AudioPlayItem audioPlayItem) {
        super.onStop(audioPlayItem);
        if (isMessageInvalid()) {
            return;
        }
        // Puts the full duration back once playback stops.
        FileAttachment fileAttachment = (FileAttachment) message.message.getAttachment();
        durationView.setText(MediaFileChecker.formatDuration(fileAttachment.getDuration()));
    }

    private void isAutoDownloadSetting() {
        if (isMessageInvalid()) {
            return;
        }
        // Cells with maxLines 1 keep their current icon and never mark the message played from
        // here.
        if (message.maxLines == 1) {
            return;
        }
        Drawable rightIcon = getResources().getDrawable(R.drawable.chat_msg_audio_read);
        durationView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightIcon, null);
        durationView.setCompoundDrawablePadding(DisplayUtils.dp2px(4.0F));
        // A message not yet played is marked played and its played event posted.
        if (message.message.getMsgStatusEnum() != MsgStatusEnum.played) {
            message.message.setMsgStatusEnum(MsgStatusEnum.played);
            EventDispatcher.post(new JsonSerializer.AudioPlayedEvent(message.message.getDialogId(),
                    message.message.getMsgServerId()));
        }

    }

    @Override
    protected AudioProgress isAutoDownloadAllowed() {
        return new VoiceProgress(getContext());
    }

    @Override
    protected void updateDuration(int cur, boolean show) {
        if (isMessageInvalid()) {
            return;
        }
        FileAttachment attachment = (FileAttachment) message.message.getAttachment();
        // With show set, the given position is ignored and the full attachment duration is shown
        // instead; e.g. cur 3 with show false shows 3 formatted, while show true shows the
        // attachment's duration.
        if (show) {
            cur = (int) attachment.getDuration();
        }
        durationView.setText(MediaFileChecker.formatDuration((long) cur));
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener longClickListener) {
        // The label also gets the long-click listener, so pressing on the duration acts like
        // pressing the cell; a null label is skipped.
        super.setCellLongClickListener(longClickListener);
        if (durationView != null)
            durationView.setOnLongClickListener(longClickListener);
    }

    @Override
    Class<? extends FileAttachment> getTargetClass() {
        return AudioAttachment.class;
    }

    @Override
    public boolean isAudio() {
        return true;
    }
}
