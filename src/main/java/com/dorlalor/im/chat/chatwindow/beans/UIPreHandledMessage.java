package com.dorlalor.im.chat.chatwindow.beans;

import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import androidx.databinding.Bindable;

import com.dorlalor.im.chat.chatwindow.widgets.span.MessageClickSpan;
import com.dorlalor.im.chat.chatwindow.widgets.span.MessageImageSpan;
import com.dorlalor.im.chat.item.binding.ImageSpec;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.chat.preprocess.MessagePreparer;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadTask;
import com.dorlalor.im.model.message.ImContentData;
import com.dorlalor.im.model.message.SystemMsgContent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * Per-message display state prepared ahead of binding: text layout, spans, transfer progress and
 * pending changes. It is observable so bound views can refresh.
 */
public class UIPreHandledMessage extends androidx.databinding.BaseObservable {

    /**
     * Keys for pendingChanges, naming which part of the message changed.
     */
    public enum EDataChangeType {
        ENoChange,
        ESenderHeadUpdate,
        ESenderInfoUpdate,
        EContentUpdate,
        EShouldReLayout,
        EReplyContentUpdate,
        ERevokeUpdate,
        /**
         * 发送状态更新
         */
        EStatusUpdate,
        ELoadThumbProgressUpdate,
        ELoadThumbResultUpdate,
        ELoadProgressUpdate,
        ELoadResultUpdate,
        EItemFocusUpdate,
        ETTLTriggered,

    }

    public UIPreHandledMessage(){
    }

    public DefaultImplMessage message;
    public MessagePreparer contentHolder;
    public FileUpDownloadTask fileTransfer;
    public ImContentData contentData;
    public ImageSpec viewModel;

    public boolean focused;
    public long anchorId;
    //消息id
    public long messageId;
    public long subMessageId;
    public long senderId;
    public String senderName;
    //时间戳
    public long timestamp;
    public boolean revoked;
    public boolean visible;
    public boolean expanded = false;
    public int lineCount = 0;
    public int maxLines;
    public StaticLayout textLayout;
    public String plainText;
    public String formattedText;
    public List<SpannableStringBuilder> spannedLines;

    public Map<String, ForegroundColorSpan> foregroundSpans;
    public Map<String, ForegroundColorSpan> mentionSpans;
    public Map<String, BackgroundColorSpan> backgroundSpans;
    public Map<String, MessageClickSpan> clickSpans;

    public Map<String, MessageImageSpan> imageSpans;
    public String textReply;
    public boolean hasReply;

    public StringBuilder textBuilder;
    public SpannableStringBuilder spannedText;
    public static class StyleRange {
        public CharacterStyle style;
        public int start;
        public int end;
    }
    public List<StyleRange> styleRanges;
    /**
     * Matches by identity (==), not equals, so only the same span object is found. Returns null
     * for a null style or a missing list, skips null entries, and returns the first match.
     */
    public StyleRange findStyleRange(final CharacterStyle style) {
        if (style == null || styleRanges == null) {
            return null;
        }

        for (StyleRange crange : styleRanges) {
            if (crange == null) {
                continue;
            }

            if (crange.style == style) {
                return crange;
            }
        }
        return null;
    }

    /**
     * Volatile so progress and state written on one thread are seen by others without taking
     * readLock or writeLock.
     */
    public volatile int thumbProgress;
    public volatile int loadProgress;
    public volatile int thumbState;
    public volatile int loadState;
    public int layoutWidth;

    public boolean needsLayout;

    public java.util.concurrent.locks.Lock readLock;
    public java.util.concurrent.locks.Lock writeLock;
    public boolean expired;
    public volatile boolean loaded;
    public  boolean selfSent;

    public volatile int layoutState;

    public Map<EDataChangeType, Object> pendingChanges;

    public boolean measured;

    /**
     * False when there is no message or no system content. True only for the notMutualContact
     * system type.
     */
    public boolean isNotMutualContact() {
        if (message == null) {
            return false;
        }
        SystemMsgContent systemMsgContent = message.getSystemMsgContent();
        if (systemMsgContent == null) {
            return false;
        }
        return systemMsgContent.getType()== SystemMsgTypeEnum.notMutualContact.getValue();
    }

    /**
     * Bindable getter. The setter raises a property change so views bound to it update.
     */
    @Bindable
    public ImageSpec getViewModel() {
        return viewModel;
    }

    public void setViewModel(final ImageSpec viewModel) {
        this.viewModel = viewModel;
        this.notifyPropertyChanged(4);
    }
}
