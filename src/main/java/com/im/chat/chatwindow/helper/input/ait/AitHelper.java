/*
 * Drives @-mentions in a chat input box. As a TextWatcher it waits 150 ms after the last edit;
 * refreshTask then parses the token that runs from the last @ (or full-width ＠) up to the cursor
 * and records its range in startIndex/endIndex. FilterTask narrows the member list through
 * AitHelper2.search, moves the delegate's priority uids forward, and shows the result either in a
 * popup or in the inline AitView. Picking a candidate replaces that range with "@name " and marks
 * it with an AitSpan, counted in aitCount against a cap of 50. bindConversation registers the
 * watcher and attaches the searcher, and setEnabled(true) is needed before any parsing happens;
 * static helpers keep the cursor out of spans, compare mention content and strip spans.
 */
package com.im.chat.chatwindow.helper.input.ait;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.input.ait.AitHelper2.AitMember;
import com.im.chat.chatwindow.helper.input.msg.MsgTextHelper;
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel;
import com.im.chat.chatwindow.widgets.panels.input.TextWatcherEditText;
import com.im.chat.group.model.IMTeamMember;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 输入框 @ 功能核心 Helper，负责主要处理 @ 功能逻辑。
 * <p>
 * 该类具体实现的功能有：@ 弹窗的显示和消失、@ 项添加、回填、删减、@ 选中的项的颜色处理。
 * 另外，{@link #afterTextChanged} 监测输入，并展示对应的 @ 结果。
 * </p>
 */
public class AitHelper implements TextWatcher {

    private static final int MAX_AIT_COUNT = 50;

    /**
     * Static, so it is shared by every EditText passed to fixSelection. It is set just before
     * fixSelection calls setSelection, so that one re-entry is skipped and the flag is cleared.
     */
    private static boolean skipSelectionAdjust;
    private final String tag = AitHelper.class.getSimpleName();
    private final TextWatcherEditText editText;
    private final AitHelper2 searcher;
    private final AitView aitView;
    private BaseInputPanel inputPanel;
    private AitMemberPopup popupWindow;
    /**
     * Half-open range [startIndex, endIndex) of the @ token found by extractAitQuery, reset to -1
     * on every parse. insertAit replaces exactly this range and ignores calls while either value
     * is negative.
     */
    private int startIndex = -1;
    private int endIndex = -1;

    /**
     * Gates parsing, updateKeyword and tryRemoveAit; it is false until setEnabled(true) is called.
     */
    private boolean enabled;
    private AitDelegate delegate;
    /**
     * Number of AitSpans this helper has added minus those it has removed. It is reset to 0 only
     * when afterTextChanged sees empty text.
     */
    private int aitCount;

    /**
     * Main-looper handler for both the debounced refreshTask and FilterTask, so filtering and
     * dispatch run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FilterTask filterTask = new FilterTask();
    /**
     * Runs 150 ms after the last edit. A null parse becomes an empty keyword with atTyped false,
     * and the searcher's current members go to postFilter.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Pair2<String, Boolean> query = extractAitQuery();
            String keyword = query != null ? query.first : "";
            boolean atTyped = query != null ? query.second : false;
            List<AitMember> members = searcher.getMembers();
            postFilter(members, keyword, atTyped);
        }
    };

    /**
     * Bridges AitView to this helper. Insertion and search go back into this class and the
     * searcher, and the text paint comes from the edit text. The other queries forward to
     * AitDelegate methods under the pairings shown, falling back to false, 0, an empty list, null
     * or -1 without a delegate; shouldShowId returns true when the delegate or the member is null.
     */
    private final AitView.AitDelegate viewDelegate = new AitView.AitDelegate() {
        @Override
        public boolean isAllSelected() {
            return delegate != null ? delegate.isDark() : false;
        }

        @Override
        public boolean isAitEnabled() {
            return delegate != null ? delegate.canSuggest() : false;
        }

        @Override
        public void insertAit(CharSequence name, int userId, int order) {
            AitHelper.this.insertAit(name, userId, order);
        }

        @Override
        public void search(String hint, CallbackUtils.Callback2<List<AitMember>> callback) {
            AitHelper.this.searcher.search(hint, callback);
        }

        @Override
        public Paint getTextPaint() {
            return editText.getPaint();
        }

        @Override
        public int getMaxHeight() {
            return delegate != null ? delegate.getAitCount() : 0;
        }

        @Override
        public List<String> getNames() {
            return delegate != null ? delegate.getPriorityUids() : Collections.<String>emptyList();
        }

        @Override
        public String getGroupId() {
            return delegate != null ? delegate.getLastKeyword() : null;
        }

        @Override
        public boolean isTeamChat() {
            return delegate != null ? delegate.isSearching() : false;
        }

        @Override
        public boolean shouldShowId(IMTeamMember member) {
            return (delegate == null || member == null) ? true : delegate.canMention(member);
        }

        @Override
        public int getLayoutId() {
            return delegate != null ? delegate.getSelectedOrder() : -1;
        }
    };

    /**
     * Each helper owns its own searcher and inline AitView, and the view is wired to viewDelegate
     * before any suggestions can reach it.
     */
    public AitHelper(TextWatcherEditText editText) {
        this.editText = editText;
        searcher = new AitHelper2();
        aitView = new AitView(editText.getContext());
        aitView.setDelegate(viewDelegate);
    }

    /**
     * 展示弹窗或更新 @ 数据
     */
    private void dispatchSuggestions(List<AitMember> list, String keyword, boolean atTyped) {
        // The popup is chosen only when a delegate exists and asks for it; with no delegate,
        // results go to the inline view.
        if (delegate != null && delegate.shouldUsePopup()) {
            showPopup(list);
        } else {
            showInline(list, keyword, atTyped);
        }
    }

    private void showPopup(List<AitMember> list) {
        // Any earlier popup is closed first, so at most one exists. An empty list or a missing
        // input panel leaves nothing shown.
        dismissPopup();
        if (list == null || list.isEmpty() || inputPanel == null) {
            return;
        }
        popupWindow = new AitMemberPopup(editText.getContext(), list, viewDelegate);
        popupWindow.showAtInput(inputPanel);
    }

    private void showInline(List<AitMember> list, String keyword, boolean atTyped) {
        // Only a bare ASCII "@" whose edit added exactly one net character notifies the delegate.
        // The inline list is replaced in every case.
        if (keyword.equals("@") && atTyped) {
            if (delegate != null) {
                delegate.onAtTyped();
            }
        }
        aitView.setItems(list);
    }

    /**
     * 插入 @ 项
     * @param name 被 @ 的内容
     * @param userId 被 @ 的用户（在被 @ 的内容为人名时该值有效）
     * @param order 类型标识，为 12 时不受数量上限限制
     */
    private void insertAit(CharSequence name, int userId, int order) {
        // A parsed token range must exist. After a failed parse the indices are -1 and the call
        // does nothing.
        if (startIndex < 0 || endIndex < 0 || startIndex > endIndex) {
            return;
        }
        // The delete and insert happen between muteAll and unmuteAll. unmuteAll still runs after
        // an exception, because the catch only logs.
        editText.muteAll();
        Editable editable = editText.getEditableText();
        boolean exceeded = false;
        try {
            // Example: for "hi @jo" with the cursor at the end, the range is [3,6). Deleting it
            // and inserting "@John " gives "hi @John ".
            editable.delete(startIndex, endIndex);
            String replacement = "@" + name + " ";
            editable.insert(startIndex, replacement);

            // At or past the cap, the text stays plain unless order is 12.
            exceeded = aitCount >= MAX_AIT_COUNT;
            if (!exceeded || order == 12) {
                // A userId <= 0 builds a span coloured by delegate.isDark(), and its userId stays
                // 0. Positive ids use the theme colour and keep the id.
                AitSpan span = userId <= 0 ? new AitSpan(delegate.isDark()) : new AitSpan(userId);
                int spanStart = startIndex;
                // The span covers "@" plus the name, i.e. name.length()+1 characters, and leaves
                // the trailing space outside: "@John " at 3 spans [3,8).
                int spanEnd = spanStart + name.length() + 1;
                editable.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                aitCount ++;
                LogUtils.debug(tag, "addAit, count: " + aitCount);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        editText.unmuteAll();
        // Suggestions are cleared even when the insertion threw.
        hideSuggestions();
    }

    /**
     * 调整输入框光标位置
     * 光标不能落在 @ 项内部；选择区域的起点或终点落在 @ 项内部时，扩展到整个 @ 项。
     *
     * @param editText 输入框
     */
    public static void fixSelection(EditText editText) {
        try {
            // 预先赦免，避免 setSelection 方法触发 onSelectionChanged，导致的递归。
            if (skipSelectionAdjust) {
                skipSelectionAdjust = false;
                return ;
            }
            if (editText == null) {
                return ;
            }
            Editable editable = editText.getEditableText();
            if (editable == null) {
                return ;
            }
            // 检查光标位置是否落在 @ 项内部，若存在，则重新设置光标位置
            int selStart = editText.getSelectionStart();
            int selEnd = editText.getSelectionEnd();
            // Reversed or negative selections, and a cursor at 0, which cannot lie inside a span,
            // are left as they are.
            if (selStart > selEnd || selStart < 0 || selEnd < 0) {
                return ;
            }
            if (selStart == 0 && selEnd == 0) {
                return ;
            }
            AitSpan[] spans = editable.getSpans(0, editable.length(), AitSpan.class);
            if (spans == null || spans.length == 0) {
                // 当前输入框中无 @ 项，不做任何处理
                return ;
            }
            boolean changed = false;
            // 当前状态：无选择
            // 光标位于 @ 项内部时，选中整个 @ 项
            if (selStart == selEnd) {
                // Only strictly interior positions count, so a cursor exactly at a span edge stays
                // put. With span [3,8), a cursor at 5 becomes the selection 3–8.
                for (AitSpan span : spans) {
                    if (span == null) {
                        continue;
                    }
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);
                    if (start > end || start < 0 || end < 0) {
                        continue;
                    }
                    if (selStart > start && selStart < end) {
                        changed = true;
                        selStart = start;
                        selEnd = end;
                    }
                }
            } else {
                // 当前状态：有选择
                for (AitSpan span : spans) {
                    if (span == null) {
                        continue;
                    }
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);
                    if (start > end || start < 0 || end < 0) {
                        continue;
                    }
                    // 起点落在 @ 项内部时，移到该 @ 项起点
                    if (selStart > start && selStart < end) {
                        changed = true;
                        selStart = start;
                    }
                    // 终点落在 @ 项内部时，主动将该 @ 项整体加入选中区域
                    if (selEnd > start && selEnd < end) {
                        changed = true;
                        selEnd = end;
                    }
                }
            }
            // 设置光标选中的位置
            if (changed) {
                // The flag is set before setSelection, so if that call re-enters fixSelection, the
                // nested call just clears the flag and returns. The catch also clears it, so a
                // failure does not suppress the next adjustment.
                skipSelectionAdjust = true;
                editText.setSelection(selStart, selEnd);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            skipSelectionAdjust = false;
        }
    }

    /**
     * 解析输入框中光标前的 @ 文本
     */
    private Pair2<String, Boolean> extractAitQuery() {
        // The indices are reset first, so every early return leaves insertAit without a range.
        startIndex = -1;
        endIndex = -1;
        if (!enabled) {
            return null;
        }
        CharSequence text = editText.getEditableText();
        int index = editText.getCursorPos();
        int delta = editText.getAddCount();
        int exclude = editText.getDelCount();
        // stop is the cursor position plus the edit text's getAddCount. A stop past the text
        // length aborts the parse.
        int stop = index + delta;
        if (stop > text.length()) {
            return null;
        }
        // True when added minus deleted is exactly one character.
        boolean atTyped = delta - exclude == 1;
        String all = text.toString();
        String content = all.substring(0, stop);
        // ASCII "@" is searched first. The full-width ＠ is used only when no ASCII @ appears
        // before stop, so a ＠ that follows an earlier @ is not picked.
        startIndex = content.lastIndexOf("@");
        endIndex = content.length();
        if (startIndex < 0) {
            int fullAt = content.lastIndexOf("\uFF20");
            if (fullAt < 0) {
                return null;
            }
            startIndex = fullAt;
        }
        // Consecutive @/＠ characters extend the start backwards, so "@@jo" yields the token
        // "@@jo".
        while (startIndex - 1 >= 0 && (content.charAt(startIndex - 1) == '@' || content.charAt(startIndex - 1) == '\uFF20')) {
            startIndex --;
        }
        // The token must start the text or follow a space or newline. "mail@x" gives null; "hi @x"
        // gives "@x".
        if (startIndex > 0) {
            char prev = content.charAt(startIndex - 1);
            if (prev != ' ' && prev != '\n') {
                return null;
            }
        }
        // start and end stay set after a successful parse for a later insertAit.
        String token = all.substring(startIndex, endIndex);
        Pair2<String, Boolean> result = new Pair2<>();
        result.first = token;
        result.second = atTyped;
        return result;
    }

    /**
     * 获取文本中的 @ 项
     */
    public static AitSpan[] getAitSpans(SpannableStringBuilder emojiContent) {
        return emojiContent != null ? emojiContent.getSpans(0, emojiContent.length(), AitSpan.class) : null;
    }

    /**
     * Texts match when their trimmed strings are equal and they carry the same number of AitSpans
     * with equal userIds, pairwise in getSpans order. A non-Spannable text counts as having no
     * spans, and the same reference (including two nulls) is equal.
     */
    public static boolean isAitEqual(CharSequence content1, CharSequence content2) {
        if (content1 == content2) {
            return true;
        }
        if (content1 == null || content2 == null) {
            return false;
        }

        CharSequence trimContent1 = MsgTextHelper.trim(content1);
        CharSequence trimContent2 = MsgTextHelper.trim(content2);
        if (!trimContent1.toString().equals(trimContent2.toString())) {
            return false;
        }

        AitSpan[] ait1 = trimContent1 instanceof Spannable ? ((Spannable) trimContent1).getSpans(0, ((Spannable) trimContent1).length(), AitSpan.class) : null;
        AitSpan[] ait2 = trimContent2 instanceof Spannable ? ((Spannable) trimContent2).getSpans(0, ((Spannable) trimContent2).length(), AitSpan.class) : null;
        int size1 = ait1 != null ? ait1.length : 0;
        int size2 = ait2 != null ? ait2.length : 0;
        if (size1 != size2) {
            return false;
        } else if (size1 > 0) {
            for (int i = 0; i < size1; i ++) {
                if (ait1[i].userId != ait2[i].userId) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Host-supplied settings and callbacks. Most methods are reached through viewDelegate and the
     * AitConfig given to searcher.attach, so follow those pairings when changing one.
     */
    public interface AitDelegate {
        int getAitCount();

        /**
         * 获取指定用户的优先级，目前固定使用用户 Id 作为标识。
         * @return 返回一组用户 Id，可能 null，并按优先级降序。
         */
        List<String> getPriorityUids();

        /**
         * 是否展示弹框
         */
        boolean shouldUsePopup();

        boolean isDark();

        boolean canSuggest();

        void onAtTyped();

        void showAt(ViewGroup aitView);

        String getLastKeyword();

        boolean isSearching();

        boolean canMention(IMTeamMember member);

        boolean allowsAll();

        int getSelectedOrder();

        boolean hasMembers();
    }

    /**
     * Any pending FilterTask is cancelled and the task is re-posted with a fresh copy of the
     * members. Only the latest query is filtered, and later changes to the searcher's list do not
     * affect it.
     */
    private void postFilter(List<AitMember> members, String keyword, boolean atTyped) {
        handler.removeCallbacks(filterTask);
        filterTask.candidates = new ArrayList<>(members);
        filterTask.keyword = keyword;
        filterTask.atTyped = atTyped;
        handler.post(filterTask);
    }

    /**
     * A single reused Runnable whose fields are overwritten on every post. run checks the keyword,
     * searches when text follows the @, and then collectMatches and applyFilter order the list and
     * dispatch it.
     */
    private class FilterTask implements Runnable {
        private List<AitMember> candidates;
        private String keyword;
        private boolean atTyped;

        private void applyFilter(List<AitMember> list) {
            // When the delegate reports hasMembers, every entry except "all" entries is dropped.
            if (delegate != null && delegate.hasMembers()) {
                Iterator<AitMember> iterator = list.iterator();
                while (iterator.hasNext()) {
                    AitMember member = iterator.next();
                    if (!member.isAll()) {
                        iterator.remove();
                    }
                }
            }
            if (!list.isEmpty() && delegate != null) {
                List<String> uids = delegate.getPriorityUids();
                if (uids != null && !uids.isEmpty()) {
                    // Priority uids are pulled forward in turn, starting after a leading "all"
                    // entry. Example: [All, A(5), B(7), C(9)] with uids ["9","5"] gives [All, C,
                    // B, A] after the first swap, then [All, C, A, B]; the swaps also move the
                    // members they displace.
                    int targetIndex = list.get(0).isAll() ? 1 : 0;

                    for (String uid : uids) {
                        for (int i = targetIndex; i < list.size(); i ++) {
                            AitMember member = list.get(i);
                            if (member.isAll() || member.getMember() == null) {
                                continue;
                            }
                            // The member's uid is compared as its string form.
                            if (TextUtils.equals(uid, member.getMember().getUid() + "")) {
                                Collections.swap(list, i, targetIndex);
                                targetIndex ++;
                                break;
                            }
                        }
                    }
                }
            }
            dispatchSuggestions(list, keyword, atTyped);
        }

        /**
         * list is cleared and refilled from the search result. Match-type-12 entries stay only if
         * the delegate may mention their member; "all" entries and other types always stay. A null
         * or empty result still dispatches an empty list.
         */
        private void collectMatches(List list, List list1) {
            list.clear();
            if (list1 == null || list1.isEmpty()) {
            } else {
                for (AitMember member : (List<AitMember>) list1) {
                    // 匹配类型为 12 的成员项，由 delegate 判断能否 @
                    if (member.isAll() ||
                            member.getMatchType() != 12 || delegate.canMention(member.getMember())) {
                        list.add(member);
                    }
                }
            }
            applyFilter(list);
        }

        @Override
        public void run() {
            // Missing candidates, an empty keyword, or a keyword not starting with @/＠ dispatch an
            // empty list, which empties the inline view or closes the popup.
            if (candidates == null || candidates.isEmpty() || TextUtils.isEmpty(keyword)) {
                dispatchSuggestions(Collections.<AitMember>emptyList(), "", false);
                return;
            }
            if (keyword.charAt(0) != '@' && keyword.charAt(0) != '\uFF20') {
                dispatchSuggestions(Collections.<AitMember>emptyList(), "", false);
                return;
            }
            final List list = new ArrayList<>(candidates);
            // A bare "@" or "＠", or no delegate, skips the search and shows all candidates.
            // Otherwise the text after the first character is searched, and the callback's result
            // replaces the candidates.
            if (delegate != null && !keyword.equals("@") && !keyword.equals("\uFF20")) {
                searcher.search(keyword.substring(1), new CallbackUtils.Callback2<List<AitMember>>() {
                    @Override
                    public void onCallBack(List result) {
                        collectMatches(list, result);
                    }
                });
            } else {
                applyFilter(list);
            }
        }
    }

    /**
     * Returns true only when an AitSpan was removed. In that case it has also deleted the text, so
     * the caller can skip the normal deletion.
     */
    private boolean deleteAitInSelection() {
        boolean processed = false;
        try {
            Editable editable = editText.getEditableText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (start > end || start < 0 || end < 0) {
                return false;
            }
            AitSpan[] spans = editable.getSpans(0, editable.length(), AitSpan.class);
            if (spans == null || spans.length == 0) {
                // 当前输入框中无 @ 项，不做任何处理
                return false;
            }
            if (start == end) {
                // 当前状态：无选择
                // 光标位于 @ 项末尾时，移除该 Span，并删除相关文本
                for (AitSpan span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    if (spanStart > spanEnd || spanStart < 0 || spanEnd < 0) {
                        continue;
                    }
                    // 删除 @ 选项相关内容
                    if (end == spanEnd) {
                        processed = true;
                        start = spanStart;

                        // 移除 @ 项
                        editable.removeSpan(span);
                        aitCount--;
                        LogUtils.debug(tag, "removeAit, count: " + aitCount);
                    }
                }
            } else {
                // 当前状态：有选择
                // 移除完全处于选择范围内的 @ 项，并删除选中的文本
                for (AitSpan span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    if (spanStart > spanEnd || spanStart < 0 || spanEnd < 0) {
                        continue;
                    }
                    // 删除选中的 @ 选项
                    if (spanStart >= start && spanEnd <= end) {
                        processed = true;

                        // 移除 @ 项
                        editable.removeSpan(span);
                        aitCount--;
                        LogUtils.debug(tag, "removeAit, count: " + aitCount);
                    }
                }
            }
            // Deletion runs once after the loop, over the range as widened above.
            if (processed) {
                // 删除选中的文本
                editable.delete(start, end);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return processed;
    }

    /**
     * 删除输入框特定位置的 @ 项
     */
    public static void removeAitAt(CharSequence content, int position) {
        if (position < 0 || content == null || !(content instanceof Spannable)) {
            return ;
        }
        Spannable spannable = (Spannable) content;
        int length = spannable.length();
        AitSpan[] spans = spannable.getSpans(0, length, AitSpan.class);
        if (spans == null || spans.length == 0) {
            return ;
        }
        // Only a span strictly containing position is removed; a position at its edges is ignored.
        // When several match, the last in getSpans order wins, and the text itself is kept.
        AitSpan selected = null;
        for (AitSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            if (position < end && position > start) {
                selected = span;
            }
        }
        if (selected != null) {
            spannable.removeSpan(selected);
        }
    }

    public void setInputPanel(BaseInputPanel inputPanel) {
        this.inputPanel = inputPanel;
    }

    /**
     * 更新输入关键字
     * @param keyword 关键字
     */
    public void updateKeyword(String keyword) {
        if (!enabled) {
            return;
        }
        // Ignored while disabled; otherwise the keyword goes straight to the searcher.
        this.searcher.update(keyword);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 输入变化后延时解析 @ 内容
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Empty text resets the counter, because no spans can remain.
        if (TextUtils.isEmpty(s)) {
            aitCount = 0;
        }
        // 每次调用都是落实新的输入，故优先取消之前的所有未执行的任务
        handler.removeCallbacksAndMessages(null);
        if (!enabled) {
            return;
        }

        // 延时解析输入内容
        handler.removeCallbacks(refreshTask);
        // 150 ms debounce. The removeCallbacksAndMessages above also drops a pending FilterTask,
        // so even a disabled helper stops queued work.
        handler.postDelayed(refreshTask, 150);
    }

    public void addAitToSelection(CharSequence name, int userId) {
        boolean ignoreAit = false;

        editText.muteAll();
        int index = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        try {
            String value = "@" + name + " ";
            editable.insert(index, value);

            ignoreAit = aitCount >= MAX_AIT_COUNT;
            if (!ignoreAit) {
                AitSpan span = userId <= 0 ? new AitSpan(delegate.isDark()) : new AitSpan(userId);
                // Same span extent as insertAit: "@" plus the name, without the trailing space.
                int spanEnd = index + name.length() + 1;
                editable.setSpan(span, index, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                aitCount ++;
                LogUtils.debug(tag, "addAitToSelection, count: " + aitCount);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        editText.unmuteAll();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void bindConversation(Conversation conversation) {
        // Only group chats with a positive getReadTime that are not isGroupInteractive are wired
        // up. That getReadTime value, as a string, is the id passed to searcher.attach.
        if (!conversation.isGroupChat() || conversation.getReadTime() <= 0) {
            // 非群不需要处理
            return;
        }
        if (conversation.isGroupInteractive()) {
            return;
        }
        String teamId = conversation.getReadTime() + "";
        if (TextUtils.isEmpty(teamId)) {
            return;
        }
        // isAllShown is answered from canSuggest and isTeamMode from allowsAll, both false without
        // a delegate.
        searcher.attach(teamId, new AitHelper2.AitConfig() {
            @Override
            public boolean isAllShown() {
                return delegate != null ? delegate.canSuggest() : false;
            }

            @Override
            public boolean isTeamMode() {
                return delegate != null ? delegate.allowsAll() : false;
            }
        });
        editText.addTextChangedListener(this);

        // 延后将 @ 视图交给 delegate 展示
        editText.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null && aitView != null) {
                    delegate.showAt(aitView);
                }
            }
        });
    }

    /**
     * 按群成员序号在输入框末尾插入 @ 项
     */
    public void insertAitByOrder(String keyword, int order) {
        // Appends "@searchText " at the end of the text for the first member whose orderId equals
        // order, then stops.
        if (order <= 0 || searcher == null || searcher.getMembers() == null) {
            return ;
        }
        List<AitMember> members = searcher.getMembers();
        for (AitMember member : members) {
            if (member.getOrderId() != order) {
                continue;
            }
            String pattern = "@" + member.getSearchText() + " ";
            int start = editText.length();
            Editable editable = editText.getEditableText();
            editText.muteAll();
            try {
                editable.insert(start, pattern);
                int spanStart = start;
                // Subtracting 1 leaves the trailing space outside the span: "@Ann " inserted at 10
                // spans [10,14).
                int spanEnd = spanStart + pattern.length() - 1;
                if (aitCount < MAX_AIT_COUNT) {
                    // This span stores order as its userId.
                    editable.setSpan(new AitSpan(order), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    aitCount ++;
                    LogUtils.debug(tag, "insertAitByOrder, count: " + aitCount);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            editText.unmuteAll();
            break;
        }
        hideSuggestions();
    }

    /**
     * 隐藏 @ 候选列表
     */
    public boolean hideSuggestions() {
        // Returns true only if something was visible. In popup mode the popup closes; otherwise
        // the inline items are set to null.
        boolean handled = false;
        if (isShowing()) {
            handled = true;
            if (delegate != null && delegate.shouldUsePopup()) {
                dismissPopup();
            } else {
                aitView.setItems(null);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public void dismissPopup() {
        // The field is cleared only when the popup was showing.
        PopupWindow popup = popupWindow;
        if (popup != null && popup.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 收起 @ 列表并解除搜索器绑定
     */
    public void reset() {
        // 收起 @ 弹窗
        hideSuggestions();

        // Suggestions are hidden before the searcher is detached.
        searcher.detach();
    }

    /**
     * 判断是否有选中的@内容:
     * 1. 判断是否有选中的 @ 内容
     * 2. 有的话，删除 Spannable 中相关的内容
     * @return 是否有选中的@内容
     */
    public boolean tryRemoveAit() {
        if (!enabled) {
            return false;
        }
        // 那么删除光标前面的@Span
        return deleteAitInSelection();
    }

    /**
     * Either inline items or a showing popup counts as showing.
     */
    public boolean isShowing() {
        return aitView.hasItems()
            || (popupWindow != null && popupWindow.isShowing());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDelegate(AitDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 输入框中 @ 项的高亮 Span
     */
    public static class AitSpan extends ForegroundColorSpan {

        // 用户标识
        public int userId;

        /**
         * Colour is the current user's theme colour from SettingManager.
         */
        public AitSpan(int userId) {
            super(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            this.userId = userId;
        }

        /**
         * Colour comes from the current BaseActivity instance, or from the application when there
         * is none; userId stays 0.
         */
        public AitSpan(boolean dark) {
            super((BaseActivity.instance == null ? BaseApplication.getInstance() : BaseActivity.instance)
                    .getResources().getColor(dark ? R.color.white_final : R.color.color_ff333333_ffffffff));
        }
    }

}
