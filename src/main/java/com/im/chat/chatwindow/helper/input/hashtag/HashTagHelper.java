/*
 * Offers recent hash tags while a '#' tag is typed in a chat input, either inline in a HashTagView
 * or in a HashTagPanel popup, as the host chooses. After each edit, afterTextChanged calls
 * findTagAtCursor, which stores the tag range in tagStart and tagEnd, and then posts a debounced
 * SearchTask. Choosing a suggestion calls replaceTag, which rewrites that stored range. attach
 * wires everything up and release undoes it. Hash tags of sent and edited messages flow through
 * the MsgCenter listener into RecentHashTags, which the search reads.
 */
package com.im.chat.chatwindow.helper.input.hashtag;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel;
import com.im.chat.chatwindow.widgets.panels.input.TextWatcherEditText;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.lorrotor.ui.fits.FitsMode;

import im.content.TextEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HashTagHelper implements TextWatcher {

    private BaseInputPanel inputPanel;
    /**
     * Start of the range found by the last findTagAtCursor call, or -1 when there is none.
     * Together with tagEnd it forms the half-open range that replaceTag overwrites.
     */
    private int tagStart = -1;
    private int tagEnd = -1;

    private HashTagPanel popup;
    private final HashTagView tagView;
    private final TextWatcherEditText editText;
    /**
     * Off by default. While it is off, every edit just clears the suggestions.
     */
    private boolean enabled = false;
    private HashTagHost host;

    private final MsgCenter.MsgCenterListener msgListener = new MsgCenter.MsgCenterListener(FitsMode.NORMAL) {

        @Override
        public void editMsgSuccess(DefaultImplMessage msg) {
            extractTags(Collections.singletonList(msg));
        }

        @Override
        public void sendBundledMsgs(List<DefaultImplMessage> msgs) {
            extractTags(msgs);
        }

        @Override
        public void sendMsg(DefaultImplMessage msg) {
            extractTags(Collections.singletonList(msg));
        }
    };

    private final SearchTask searchTask = new SearchTask();
    /**
     * Shared by the inline view and the popup panel. Once host is null, it reports a max height of
     * 0 and light mode.
     */
    private final HashTagView.HashTagViewDelegate viewDelegate = new HashTagView.HashTagViewDelegate() {

        @Override
        public int getMaxHeight() {
            return host != null ? host.getMaxHeight() : 0;
        }

        @Override
        public void onTagSelected(String tag) {
            replaceTag(tag);
        }

        @Override
        public boolean isDarkMode() {
            return host != null && host.isDarkMode();
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HashTagHelper(TextWatcherEditText editText) {
        this.editText = editText;
        this.tagView = new HashTagView(editText.getContext());
        this.tagView.setDelegate(this.viewDelegate);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Returns the text from the '#' run before the edit position up to that position, plus whether
     * the edit's net change was one added character. Example: "hi ##fo" at position 7 finds the
     * last '#' at 4, walks back to 3, and yields range 3..7 and "##fo". The range is not cut at
     * spaces.
     */
    private Pair2<String, Boolean> findTagAtCursor() {

        // Cleared first, so when the search stops before a range is set, replaceTag does nothing.
        tagStart = -1;
        tagEnd = -1;

        if (!enabled) {
            return null;
        }

        CharSequence text = editText.getEditableText();

        int cursor = editText.getCursorPos();
        int add = editText.getAddCount();
        int delete = editText.getDelCount();

        // The position is the cursor plus the count added by the latest edit. Nothing is found
        // past the end of the text.
        cursor += add;

        if (cursor > text.length()) return null;

        boolean isSingleAdd = add - delete == 1;
        String textStr = text.toString();
        int cursorRange = textStr.substring(0, cursor).lastIndexOf("#");
        tagEnd = textStr.substring(0, cursor).length();

        if (cursorRange >= 0) {
            tagStart = cursorRange;
            while (tagStart - 1 >= 0 && (textStr.charAt(tagStart - 1) == '#')) {
                tagStart -= 1;
            }
        } else {
            return null;
        }

        CharSequence sequence = text.subSequence(tagStart, tagEnd);

        // When exactly one EmojiSpan lies over the first two characters, the '#' is taken as part
        // of that emoji and no tag is reported.
        if (sequence.length() >= 2 && sequence instanceof Spannable) {
            Spannable spannable = (Spannable) sequence;
            EmojiSpan[] emojiSpans = spannable.getSpans(0, 2, EmojiSpan.class);
            if (emojiSpans != null && emojiSpans.length == 1) {
                return null;
            }
        }

        String mentionTag = textStr.substring(tagStart, tagEnd);
        Pair2<String, Boolean> tagSpec = new Pair2<>();
        tagSpec.first = mentionTag;
        tagSpec.second = isSingleAdd;
        return tagSpec;
    }

    /**
     * Example: range 3..7 in "hi ##fo" with "food" gives "hi #food ". An invalid range or an empty
     * tag leaves the text alone. An exception is caught inside the block, so unmuteAll still runs.
     */
    public void replaceTag(String replaceTag) {
        if (tagStart < 0 || tagEnd < 0 || tagStart > tagEnd || TextUtils.isEmpty(replaceTag)) return;
        editText.muteAll();
        Editable editable = editText.getEditableText();
        try {
            editable.delete(tagStart, tagEnd);
            editable.insert(tagStart, "#" + replaceTag + " ");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        editText.unmuteAll();
        hideSuggestions();
    }

    /**
     * The host must be set before the posted attachTagView runs, or the inline view is not handed
     * over. The MsgCenter instance is chosen by user id and by whether the context is a
     * ScheduledMessageActivity, and release computes the same key.
     */
    public void attach() {
        editText.addTextChangedListener(this);
        editText.post(this::attachTagView);
        MsgCenter.getInstance(CurrentUser.getUserId(), tagView.getContext() instanceof ScheduledMessageActivity).addOnMsgCenterListener(msgListener);
    }

    private void attachTagView() {
        if (host != null) {
            host.attachTo(tagView);
        }
    }

    /**
     * Removes the hash tag spans inside the selection, or those ending at the cursor
     * when nothing is selected, and deletes the covered text.
     */
    private boolean deleteTagSpans() {
        boolean removed = false;
        try {
            Editable editable = editText.getEditableText();
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            if (selectionStart > selectionEnd || selectionStart < 0) {
                return false;
            }
            HashTagSpan[] spans = editable.getSpans(0, editable.length(), HashTagSpan.class);
            if (spans == null || spans.length == 0) {
                return false;
            }
            // With no selection, a span ending exactly at the cursor is removed and the deletion
            // start moves back to that span's start. So "a #foo" with the cursor at 6 and a span
            // over 2..6 becomes "a ". With a selection, only spans lying fully inside it are
            // removed, and the selection itself is deleted.
            boolean collapsed = selectionStart == selectionEnd;
            for (HashTagSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (spanStart > spanEnd || spanStart < 0 || spanEnd < 0) {
                    continue;
                }
                if (collapsed) {
                    if (selectionEnd == spanEnd) {
                        removed = true;
                        editable.removeSpan(span);
                        selectionStart = spanStart;
                    }
                } else if (spanStart >= selectionStart && spanEnd <= selectionEnd) {
                    removed = true;
                    editable.removeSpan(span);
                }
            }
            // Text is deleted only when a span matched. Exceptions are logged, and the flag as set
            // so far is returned.
            if (removed) {
                editable.delete(selectionStart, selectionEnd);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return removed;
    }

    /**
     * @return true | 消费事件
     */
    public boolean hideSuggestions() {
        // Hides at most one thing per call: a non-empty inline list takes priority over a showing
        // popup. A result of false means nothing was hidden.
        boolean consumed = true;
        if (tagView.hasItems()) {
            tagView.setItems(null);
        } else if (popup != null && popup.isShowing()) {
            dismissPopup();
        } else {
            consumed = false;
        }
        return consumed;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (host.isComposing() ) return;

        Pair2<String, Boolean> atTagPair = findTagAtCursor();
        String tag = "";
        if (atTagPair != null) {
            tag = atTagPair.first;
            boolean isSingleAdd = atTagPair.second;
        }

        // A found tag always starts with '#'. Each edit cancels the pending search and reposts it
        // 100 ms later, so fast typing runs only the last keyword. Otherwise an empty result
        // clears whichever display is active.
        if (tag != null && !tag.isEmpty() && tag.charAt(0) == '#') {
            editText.removeCallbacks(searchTask);
            searchTask.keyword = tag;
            editText.postDelayed(searchTask, 100);
        } else {
            editText.removeCallbacks(searchTask);
            showResults(Collections.<HashTagItem>emptyList());
        }

    }

    public void release() {
        hideSuggestions();
        editText.removeTextChangedListener(this);
        host = null;
        MsgCenter.getInstance(CurrentUser.getUserId(), tagView.getContext() instanceof ScheduledMessageActivity).removeOnMsgCenterListener(msgListener);
    }

    /**
     * Example: a hash tag entity over "#food" is stored as "food", because every '#' and U+20E3
     * character is stripped. Only text messages and image or video captions are read. Messages
     * without text or entities are skipped, and a bad offset or length is logged without stopping
     * the other entities.
     */
    public void extractTags(List<DefaultImplMessage> msgs) {
        String text;
        List<ImContentData.InnerTextEntity> entities;
        for (DefaultImplMessage msg : msgs) {
            text = null;
            entities = new ArrayList<>();
            if (msg.getMsgTypeEnum() == MsgTypeEnum.text) {
                if (msg.getLocalMsgContentBean() != null && msg.getLocalMsgContentBean().getInnerTextEntityList() != null) {
                    text = msg.getRealShowText();
                    entities.addAll(msg.getLocalMsgContentBean().getInnerTextEntityList());
                }
            } else if (msg.getMsgTypeEnum() == MsgTypeEnum.image || msg.getMsgTypeEnum() == MsgTypeEnum.video) {
                ImContentData.CaptionBean captionBean = msg.getCaptionBean();
                if (captionBean != null) {
                    text = captionBean.getContent();
                    entities.addAll(captionBean.getInnerTextEntityList());
                }
            }

            if (TextUtils.isEmpty(text) || entities.isEmpty()) continue;

            for (ImContentData.InnerTextEntity entity : entities) {
                if (entity.type == TextEntity.Type.HASH_TAG) {
                    try {
                        int start = entity.offset;
                        int end = start + entity.length;
                        CharSequence sequence = EmojiUtils2.subSequence(text, start, end);
                        String tag = sequence.toString().replaceAll("[##\u20E3]", "");
                        RecentHashTags.addTag(tag);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }
    }

    public boolean isSuppressed() {
        return false;
    }

    public void setInputPanel(BaseInputPanel inputPanel) {
        this.inputPanel = inputPanel;
    }

    public void setHost(HashTagHost host) {
        this.host = host;
    }

    /**
     * keyword is read when the task runs, so after the debounce it holds the tag from the latest
     * edit.
     */
    private class SearchTask implements Runnable {
        private String keyword;
        private int prefixLength = 0;

        @Override
        public void run() {
            List<HashTagItem> items = RecentHashTags.getTags();
            // A bare "#", or "#" followed by U+20E3, shows all recent tags. Otherwise the leading
            // '#' run and one following U+20E3 are skipped, and tags containing the rest are kept.
            // For example, "##fo" keeps "food" and "info", while "##" leaves an empty rest that
            // every tag contains.
            if ("#".equals(keyword) || "#\u20E3".equals(keyword)) {
            } else {
                prefixLength = 0;
                while (prefixLength < keyword.length() && keyword.charAt(prefixLength) == '#') prefixLength++;
                if (keyword.startsWith("\u20E3", prefixLength)) prefixLength++;
                filterByPrefix(items);
            }
            showResults(items);
        }

        /**
         * Removes non-matching items in place from the list getTags returned. The match may occur
         * anywhere in the tag.
         */
        private void filterByPrefix(List<HashTagItem> items) {
            final Iterator<HashTagItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                final HashTagItem item = iterator.next();
                if (!item.getTag().contains(keyword.substring(prefixLength))) {
                    iterator.remove();
                }
            }
        }
    }

    private void showResults(List<HashTagItem> items) {
        if (host != null && host.isPopupMode()) {
            showPopup(items);
        } else {
            showInline(items);
        }
    }

    /**
     * The previous panel is closed first. Nothing opens for an empty list or before setInputPanel
     * supplies the anchor.
     */
    private void showPopup(List<HashTagItem> items) {
        dismissPopup();
        if (items == null || items.isEmpty()) return;
        if (inputPanel == null) return;

        popup = new HashTagPanel(editText.getContext(), items, viewDelegate);
        popup.showAtInput(inputPanel);
    }

    private void showInline(List<HashTagItem> items) {
        tagView.setItems(items);
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    public void setTagEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * deleteTagSpans locates tag text by this span type.
     */
    public static class HashTagSpan extends ForegroundColorSpan {
        public HashTagSpan() {
            super(Color.parseColor("#61bc79"));
        }
    }

    /**
     * Caps the inline list height, picks popup or inline display, supplies the theme, receives the
     * inline view in attachTo, and can pause lookups through isComposing.
     */
    public interface HashTagHost {

        int getMaxHeight();

        boolean isPopupMode();

        boolean isDarkMode();

        void onDismissed();

        void attachTo(ViewGroup parent);

        boolean isComposing();
    }
}
