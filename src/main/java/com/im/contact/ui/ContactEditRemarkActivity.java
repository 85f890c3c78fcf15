/*
 * Provides the screen for editing a contact's remark, or alias. readIntent loads the current
 * remark and contact id, and initViews seeds the editor with them. An input filter caps entries at
 * maxLength (30) and handles emoji specially, while a text watcher drives the clear button and the
 * character counter. The Done action compares the new text with the old, rejects input of only
 * spaces, and sends changes through ContactManager.saveRemark, whose callback closes the screen on
 * success.
 */
package com.im.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.widget.BriefEditText;
import com.im.contact.ContactManager;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;

public class ContactEditRemarkActivity extends BaseUI {
    private final static String EXTRA_DATA_KEY = "EXTRA_DATA";
    private final static String EXTRA_ID_KEY = "EXTRA_ID";
    private final long selfId = CurrentUser.getUserId();
    protected String remark;
    protected long contactId;
    private EmojiAppCompatEditText remarkEdit;
    private View clearButton;
    private int maxLength;
    private TextView limitText;
    private BriefEditText bioEdit;

    /**
     * The lambda reads maxLength on each edit, not when it is created, so the cap of 30 set in
     * initViews applies even though the filter exists first.
     */
    private InputFilter[] filters = new InputFilter[]{(source, start, end, dest, dstart, dend) -> filterInput(source, start, end, dest, dstart, dend)};;

    private void initViews() {
        remarkEdit = (EmojiAppCompatEditText) findView(R.id.edittext);
        remarkEdit.addTextChangedListener(textWatcher);
        remarkEdit.setFilters(filters);

        clearButton = findViewById(R.id.btn_clear);
        TextView title = findViewById(R.id.hint_textview);
        limitText = findViewById(R.id.limit);
        bioEdit = findViewById(R.id.input_bio);

        remarkEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        maxLength = 30;
        remarkEdit.setFilters(filters);
        // A non-empty remark is put into the field; otherwise only the hint is shown, and the
        // watcher then leaves the clear button and counter hidden.
        if (remark != null && remark.length() > 0) {
            remarkEdit.setText(remark);
        } else {
            remarkEdit.setHint(R.string.input_remark_tip);
        }
        remarkEdit.setFocusable(true);
        remarkEdit.setFocusableInTouchMode(true);
        remarkEdit.requestFocus();
        clearButton.setOnClickListener(this::onClearClick);
    }

    private void setupToolbar() {
        setTitle(R.string.friend_alias);
        TextView tv = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        tv.setText(R.string.done);
        tv.setOnClickListener(this::onDoneClick);
    }

    /**
     * Assigned during construction, so it is non-null by the time initViews registers it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the editor's whole current text rather than the changed range. For example, 5
            // chars with maxLength 30 fills the counter via match_count with 5 and 30; an empty
            // field clears the counter and hides the clear button.
            int chs = ContactEditRemarkActivity.this.remarkEdit.getText().length();
            ContactEditRemarkActivity.this.clearButton.setVisibility(chs > 0 ? View.VISIBLE : View.GONE);
            if (maxLength > 0) {
                if (chs > 0) {
                    limitText.setText(ContactEditRemarkActivity.this.getString(R.string.match_count, chs, maxLength));
                } else {
                    limitText.setText("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Treats null and empty as equal: (null, "") gives true, ("", "a") falls to the compareTo
     * branch and gives false, and ("a", null) gives false.
     */
    private boolean isSameText(String last, String current) {
        if ((last == null || last.length() <= 0) && (current == null || current.length() <= 0)) {
            return true;
        } else if (last != null && current != null) {
            return last.compareTo(current) == 0;
        } else {
            return false;
        }
    }

    private void onClearClick(View v) {
        remarkEdit.setText("");
    }

    private void onDoneClick(View v) {
        // With a non-empty old remark, a trimmed remark or bio equal to it closes the screen with
        // RESULT_CANCELED and saves nothing.
        if (!TextUtils.isEmpty(remark)) {
            String oldRemark = remark;
            if (TextUtils.equals(oldRemark, remarkEdit.getText().toString().trim())
                    || TextUtils.equals(oldRemark, bioEdit.getText().toString().trim())) {
                setResult(RESULT_CANCELED);
                setSoftInputVisible(false);
                finish();
                return;
            }
        }
        String s = remarkEdit.getText().toString();
        // Text of only spaces is refused with a toast, while a fully empty field still goes on to
        // updateRemark.
        if (s.length() > 0 && TextUtils.isEmpty(s.trim())) {
            PopTipUtils.showShortToastRes(R.string.alias_empty);
            return;
        }
        updateRemark(remarkEdit.getText().toString().trim());
    }

    /**
     * 输入允许的最大字符的计算方法
     *
     * @param src a {@link CharSequence} to processed
     * @param start int
     * @param end int
     * @param dest a {@link android.text.Spanned}
     * @param dstart int
     * @param dend int
     * @return a {@link CharSequence}
     */
    private CharSequence filterInput(CharSequence src, int start, int end,
                                     Spanned dest, int dstart, int dend) {
        // Follows the InputFilter contract: null keeps the inserted text as is, "" rejects it, and
        // any other result replaces it.
        if (TextUtils.isEmpty(src)) {
            return src;
        }
        int old = dest.toString().length(),
                selected = dest.subSequence(dstart, dend).toString().length(),
                blocks = EmojiUtils2.getBlockCount(src.subSequence(start, end));
        // When the inserted text contains emoji and would push the length past maxLength, the
        // whole insertion is rejected rather than cut short.
        if (EmojiUtils2.getEmojiCount(src, end) > 0) {
            if ((old + src.subSequence(start, end).length()) > maxLength) {
                return "";
            }
        }
        // keep is the room left once the replaced selection is counted as freed. Each char adds 1
        // to length, so count is the number of leading chars of src that fit: with maxLength 30,
        // 28 chars already present, no selection and "abcde" typed, keep is 2 and count is 2.
        int keep = maxLength - (old - selected),
                length = 0,
                count = 0;
        for (int i = 0, len = src.length(); i < len; i++) {
            char c = src.charAt(i);
            length += String.valueOf(c).length();
            if (length > keep) {
                break;
            }
            count++;
        }

        if (count <= 0) {
            return "";
        }
        // If the fitting count reaches the block count of the inserted range, the input is
        // accepted unchanged; otherwise the first count chars are returned through
        // EmojiUtils2.safeSubSequence.
        if (count >= blocks) {
            return null;
        }

        return EmojiUtils2.safeSubSequence(src, 0, count);
    }

    /**
     * False shows the option dialog and keeps the screen open for another try; true hides the
     * keyboard and closes it.
     */
    private void onUpdateResult(Boolean b) {
        if (ContactUtils.isActivityGone(this)) {
            return;
        }
        if (!b) {
            PopTipUtils.showCurrentOptionDialog(false);
        } else {
            setSoftInputVisible(false);
            finish();
        }
    }

    private void readIntent() {
        String existing = getIntent().getStringExtra(EXTRA_DATA_KEY);
        remark = existing;
        // A missing id reads as -1.
        contactId = getIntent().getLongExtra(EXTRA_ID_KEY, -1);
    }

    public static void start(Context context, String remark, long contactId) {
        Intent intent = new Intent();
        intent.setClass(context, ContactEditRemarkActivity.class);
        intent.putExtra(EXTRA_DATA_KEY, remark);
        intent.putExtra(EXTRA_ID_KEY, contactId);
        context.startActivity(intent);
    }

    /**
     * Returns true on every path. An unchanged remark saves nothing and leaves the screen open;
     * one longer than 30 chars shows the limit toast instead of saving.
     */
    private boolean updateRemark(String newRemark) {
        LogUtils.debug("ContactEditRemarkActivity.class", "ContactEditRemarkActivity " + " --> update() parameters:" + "newRemark = [" + newRemark + "]");

        String last = remark,
                current = newRemark;
        if (isSameText(last, current)) {
            return true;
        } else if (null != newRemark && newRemark.length() > 30) {
            PopTipUtils.showShortToast(getString(R.string.limit_nick_name_tip));
            return true;
        }
        // The static BaseActivity.instance is pointed at this screen just before the save call is
        // made.
        BaseActivity.instance = this;
        ContactManager.getInstance(selfId).saveRemark(contactId, newRemark, true, this::onUpdateResult);
        return true;
    }

    @Override
    public void onBackPressed() {
        setSoftInputVisible(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_edittext_layout);

        // readIntent must run before initViews, which seeds the editor from remark.
        readIntent();
        initViews();

        DefaultTitleBarBuilder builder = new DefaultTitleBarBuilder();
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        setupToolbar();
        waitForLayoutThenFocus(remarkEdit);
    }
}
