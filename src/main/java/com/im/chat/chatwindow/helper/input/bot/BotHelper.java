/*
 * Adds bot slash commands to a chat input box. While attached it watches the text; when the text
 * starts with "/" it loads the bot commands for the chat (from bot members in a group, from the
 * contact otherwise) and hands them with the typed token to a BotView, or to a BotCommandPanel
 * popup while the host panel is showing. Picking a command replaces that token with "/name" marked
 * by a BotCommandSpan, plus an "@" part carrying an AitSpan in groups. parseCommandQuery stores
 * the token bounds in tokenStart and tokenEnd for onCommandPicked to consume, and attach must run
 * first since it sets the target and registers the watcher.
 */
package com.im.chat.chatwindow.helper.input.bot;

import android.content.ContextWrapper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel;
import com.im.chat.chatwindow.widgets.panels.input.TextWatcherEditText;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import im.BotCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BotHelper implements TextWatcher {

    public static final int MODE_SLASH_COMMAND = 2;
    public static final int MODE_INSERT = 1;
    private final BaseInputPanel inputPanel;
    private final TextWatcherEditText editText;
    private final long accountId;
    private BotView botView;
    private BotCommandPanel botPopup;
    private String targetId;
    private boolean isGroup;
    /**
     * Bounds of the slash token found by the last parseCommandQuery call; both are reset to -1 at
     * the start of each parse and serve as the replace range in slash mode.
     */
    private int tokenStart = -1;
    private int tokenEnd = -1;
    /**
     * Stays false until setEnabled(true); while false no token is parsed and
     * deleteSelectedCommandSpans does nothing.
     */
    private boolean enabled = false;
    private BotPanel panelCallback;
    /**
     * Filled by loadCommands, which appends without clearing, so afterTextChanged reloads only
     * while the list is empty.
     */
    private final List<BotCommand2> commands = new ArrayList<>();
    /**
     * MODE_INSERT puts a picked command at the very start of the text; MODE_SLASH_COMMAND, set by
     * afterTextChanged, replaces the parsed token instead.
     */
    private int mode = MODE_INSERT;

    private final BotView.CommandDelegate delegate = new BotView.CommandDelegate() {
        @Override
        public int getMaxHeight() {
            // Returns the host panel's command count, or 0 when no panel is set.
            return panelCallback != null ? panelCallback.getCommandCount() : 0;
        }

        @Override
        public void onCommandClick(BotCommand2 command) {
            BotHelper.this.onCommandPicked(command);
        }
    };

    public BotHelper(BaseInputPanel inputPanel) {
        this.accountId = CurrentUser.getUserId();
        this.inputPanel = inputPanel;
        this.editText = inputPanel.getEditText();
        this.botView = new BotView(editText.getContext());
        this.botView.setDelegate(delegate);
    }

    /**
     * Replaces [start, end) with "/" plus the command name. Example: text "hi /he", range 3..6,
     * name "help", in a group where getAvatar() gives "Bob": the result is "hi /help@Bob ", with
     * the BotCommandSpan on 3..8 and the AitSpan on 8..13. Editing exceptions are logged and
     * caught before unmuteAll, so they do not skip it.
     */
    private void insertCommand(int start, int end, BotCommand2 command) {
        editText.muteAll();
        Editable editable = editText.getEditableText();
        try {
            editable.delete(start, end);
            String userName = "/" + command.getName();
            editable.insert(start, userName);
            BotCommandSpan span = new BotCommandSpan((int) command.getId());
            editable.setSpan(span, start, userName.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isGroup) {
                String aitNickName = "@" + command.getAvatar() + " ";
                editable.insert(start + userName.length(), aitNickName);
                AitHelper.AitSpan aitSpan = new AitHelper.AitSpan((int) command.getId());
                editable.setSpan(aitSpan, userName.length() + start, userName.length() + start + aitNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        editText.unmuteAll();
    }

    private void loadCommands() {
        if (isGroup) {
            // Group ids must parse as int and contact ids as long; a parse failure is not caught
            // here. Members whose command list is missing are skipped.
            List<IMTeamMember> members = GroupMemberUtils.getBotMembers(accountId, Integer.parseInt(targetId));
            if (members != null) {
                for (IMTeamMember member : members) {
                    if (member.getBotCommands() == null || member.getBotCommands().getCommandsList() == null) {
                        continue;
                    }
                    for (BotCommand botCommand : member.getBotCommands().getCommandsList()) {
                        commands.add(new BotCommand2(botCommand.getCmd(), botCommand.getDesc(), member.getUid(), member.getNick()));
                    }
                }
            }
        } else {
            ContactBean bean = ContactManager.getInstance(accountId).getContactByUserId(Long.parseLong(targetId));
            if (bean != null && bean.getBotCommands() != null && bean.getBotCommands().getCommandsList() != null) {
                for (BotCommand botCommand : bean.getBotCommands().getCommandsList()) {
                    commands.add(new BotCommand2(botCommand.getCmd(), botCommand.getDesc(), bean.getContactIdL(), bean.getNick()));
                }
            }
        }
    }

    private Pair2<String, Boolean> parseCommandQuery() {
        tokenStart = -1;
        tokenEnd = -1;
        if (!enabled) {
            return null;
        }
        // 1. 截取增量字符串，compute add text
        CharSequence text = editText.getEditableText();
        int cursorPos = editText.getCursorPos();
        int addCount = editText.getAddCount();
        int delCount = editText.getDelCount();
        // Bails out when the cut-off point cursorPos + addCount lies past the end of the text,
        // before substring could throw.
        if (cursorPos + addCount > text.length()) {
            return null;
        }
        int editedLen = addCount - delCount;
        // True when the edit added exactly one character net, e.g. 1 added and 0 deleted.
        boolean autoComplete = editedLen == 1;
        String textStr = text.toString();
        String added = textStr.substring(0, cursorPos + addCount);
        // 2. /符号位置
        tokenStart = added.lastIndexOf("/");
        tokenEnd = added.length();
        if (tokenStart < 0) return null;

        // 向左扫描连续 /
        while (tokenStart - 1 >= 0 && added.charAt(tokenStart - 1) == '/') {
            tokenStart--;
        }
        // 确保 / 前面是空格、换行或开头
        if (tokenStart > 0) {
            char before = added.charAt(tokenStart - 1);
            if (before != ' ' && before != '\n') return null;
        }
        // 3.提取查询字符串
        String query = textStr.substring(tokenStart, tokenEnd);
        Pair2<String, Boolean> result = new Pair2<String, Boolean>();
        result.first = query;
        result.second = autoComplete;
        return result;
    }


    /**
     * Returns null for a null builder, otherwise every BotCommandSpan over the whole text.
     */
    public static BotCommandSpan[] getCommandSpans(SpannableStringBuilder builder) {
        if (builder == null) return null;
        return builder.getSpans(0, builder.length(), BotCommandSpan.class);
    }

    private void showPanel() {
        if (this.panelCallback != null) {
            this.panelCallback.show(botView);
        }
    }

    /**
     * With only a cursor, each span ending exactly at the cursor is removed and the text from that
     * span's start to the cursor is deleted; e.g. "/help" with the cursor at 5 loses the whole
     * word. With a selection, only spans lying wholly inside it are removed, and then the whole
     * selection is deleted. Returns false and deletes nothing when no span matched.
     */
    private boolean removeCommandSpansInSelection() {
        boolean spanRemoved = false;
        Editable editable;
        int spanStart;
        int spanEnd;
        try {
            editable = editText.getEditableText();
            int selStart = editText.getSelectionStart();
            int selEnd = editText.getSelectionEnd();

            if (selStart > selEnd || selStart < 0) {
                return false;
            }

            BotCommandSpan[] spans = editable.getSpans(0, editable.length(), BotCommandSpan.class);
            if (spans == null || spans.length == 0) {
                return false;
            }

            if (selStart == selEnd) {
                // 无选中（只有光标）：光标在 span 末尾时移除 span，并从 span 起点删除到光标
                for (BotCommandSpan span : spans) {
                    spanStart = editable.getSpanStart(span);
                    spanEnd = editable.getSpanEnd(span);

                    if (spanStart > spanEnd || spanStart < 0 || spanEnd < 0) {
                        continue;
                    }

                    if (selEnd == spanEnd) {
                        spanRemoved = true;
                        editable.removeSpan(span);
                        selStart = spanStart;
                    }
                }
            } else {
                // 有选中区域：选区完整包含 span 才删除
                for (BotCommandSpan span : spans) {
                    spanStart = editable.getSpanStart(span);
                    spanEnd = editable.getSpanEnd(span);

                    if (spanStart > spanEnd || spanStart < 0 || spanEnd < 0) {
                        continue;
                    }

                    if (spanStart >= selStart && spanEnd <= selEnd) {
                        spanRemoved = true;
                        editable.removeSpan(span);
                    }
                }
            }

            // 如果有 span 被删除并且需要删除文本
            if (!spanRemoved) {
                return spanRemoved;
            }
            editable.delete(selStart, selEnd);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return spanRemoved;
    }

    private void showPopup() {
        // Dismissing first keeps at most one popup open; nothing new is shown while no commands
        // are loaded.
        dismissPopup();
        if (commands.isEmpty() || inputPanel == null) {
            return;
        }
        botPopup = new BotCommandPanel(editText.getContext(), commands, delegate);
        botPopup.showAtInput(inputPanel);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //noop
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only text with "/" at position 0 counts; any other text dismisses the popup if the host
        // panel is showing, and otherwise empties the BotView list.
        String text = s.toString();
        if (!text.startsWith("/")) {
            if (panelCallback != null && panelCallback.isShowing()) {
                dismissPopup();
            } else {
                botView.setCommands(Collections.emptyList(), "");
            }
            return;
        }
        mode = MODE_SLASH_COMMAND;
        String token = "";
        // A null parse, e.g. while disabled, leaves token empty and tokenStart at -1, so a later
        // pick in slash mode is ignored.
        Pair2<String, Boolean> parsed = parseCommandQuery();
        if (parsed != null) {
            boolean autoComplete = parsed.second;
            token = parsed.first;
        }
        if (commands.isEmpty()) {
            loadCommands();
        }
        // While the host panel is showing, the popup lists every loaded command; otherwise the
        // BotView gets the list together with the token.
        if (panelCallback != null && panelCallback.isShowing()) {
            showPopup();
        } else {
            botView.setCommands(commands, token);
        }
    }

    public void onCommandPicked(BotCommand2 command) {
        if (command == null || TextUtils.isEmpty(command.getName())) {
            return;
        }
        // Insert mode inserts at offset 0 with an empty range, whatever the cursor position.
        if (mode == MODE_INSERT) {
            insertCommand(0, 0, command);
            dismissCommandPopup();
            return;
        }

        if (mode != MODE_SLASH_COMMAND) {
            return;
        }
        // Guards against a pick with no parsed token, where tokenStart is still -1.
        if (tokenStart < 0 || tokenEnd < 0 || tokenStart > tokenEnd) {
            return;
        }
        insertCommand(tokenStart, tokenEnd, command);
        dismissCommandPopup();
    }

    /**
     * 在选择区域插入指定的指令，不考虑是否移除当前选定的slash文本
     *
     * @param text 以 / 开头的指令文本
     */
    public void insertCommandFromText(String text) {
        // The first character is dropped without checking that it is a slash, and the rest must
        // exactly match a loaded command name; a bare cursor gives an empty range, so the command
        // is inserted at that point.
        if (text == null || text.length() <= 1) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        BotCommand2 cmd = findCommand(text.substring(1));
        if (cmd == null || start > end || start < 0) {
            return;
        }
        insertCommand(start, end, cmd);
    }


    public void attach(boolean isGroup, String targetId) {
        this.isGroup = isGroup;
        this.targetId = targetId;
        // Commands are loaded before the watcher is registered, and showPanel is posted so it runs
        // later from the view's message queue rather than inside attach.
        loadCommands();
        editText.addTextChangedListener(this);
        editText.post(this::showPanel);
    }

    public boolean dismissCommandPopup() {
        // Returns true only when the BotView list was cleared; dismissing the popup returns false.
        // The host panel is marked inactive in every case.
        boolean result = false;
        if (this.panelCallback != null && this.panelCallback.isShowing()) {
            dismissPopup();
        } else if (this.botView.hasCommands()) {
            this.botView.setCommands(null, "");
            result = true;
        }
        if (this.panelCallback != null) {
            this.panelCallback.setActive(false);
        }
        return result;
    }


    public void dismissPopup() {
        // The reference is cleared only when the popup was showing; a hidden popup stays
        // referenced until showPopup replaces it.
        if (botPopup != null && botPopup.isShowing()) {
            botPopup.dismiss();
            botPopup = null;
        }
    }

    public void detach() {
        // Runs before panelCallback is cleared because dismissCommandPopup reads the panel.
        dismissCommandPopup();
        editText.removeTextChangedListener(this);
        this.panelCallback = null;
    }

    public BotCommand2 findCommand(String commandWithOutSlash) {
        // Exact, case-sensitive name match; the first hit wins, and null means no command matched.
        for (BotCommand2 cmd : commands) {
            if (TextUtils.equals(cmd.getName(), commandWithOutSlash)) {
                return cmd;
            }
        }
        return null;
    }



    public boolean deleteSelectedCommandSpans() {
        return !this.enabled ? false : removeCommandSpansInSelection();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPanelCallback(BotPanel panelCallback) {
        this.panelCallback = panelCallback;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Switching mode also refreshes the BotView with the full list and "/" as the token.
        botView.setCommands(commands, "/");
    }

    /**
     * Host panel that shows the BotView; BotHelper asks it for visibility and command count and
     * marks it active or inactive.
     */
    public interface BotPanel {
        int getCommandCount();

        boolean isShowing();

        void show(ViewGroup parent);

        void hide();

        void setActive(boolean active);
    }

    public static class BotCommandSpan extends ForegroundColorSpan {
        public int botId;

        public BotCommandSpan(int botId) {
            // A positive botId takes its colour from that id's SettingManager theme; any other id
            // gets a fixed colour resource.
            super(botId > 0 ? SettingManager.getInstance(botId).getThemeColor() : getContext().getResources().getColor(R.color.color_ff333333_ffffffff));
            this.botId = botId;
        }

        private static ContextWrapper getContext() {
            // Uses the current activity when one is set, else the application, as the context for
            // loading the colour resource.
            ContextWrapper activity = BaseActivity.instance;
            return activity == null ? BaseApplication.getInstance() : activity;
        }
    }


}
