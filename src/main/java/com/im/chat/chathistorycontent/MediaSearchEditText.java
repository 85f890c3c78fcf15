/*
 * A rounded search bar for media lists that lays out a search icon, an optional "from" label and a
 * text field in one row, and reports edits to a SearchDelegate. A chosen contact can be shown in
 * the field as a colored member tag. Backspace at the end of that tag, or over a selection
 * containing it, removes the whole tag and clears the chosen contact. toggleSearch shows the label
 * and, when turned off, empties the field. getSearchKeyword returns the typed text with the
 * contact's name removed once a contact is set and search is visible.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.BaseCardView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.PhotoBean;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.SearchEditText;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class MediaSearchEditText extends BaseCardView {

    /**
     * onDelete runs after a member tag is removed, onSearch after each text change, and
     * onSearchSubmit when the keyboard's search action is pressed.
     */
    public interface SearchDelegate {
        void onDelete();

        void onSearch();

        void onSearchSubmit();
    }

    private final SearchEditText searchEditText;
    private final TextView fromLabel;
    private final ImageView searchIcon;

    private SearchDelegate delegate;
    /**
     * Flipped by toggleSearch. While it is false, getSearchKeyword returns the raw text and the
     * label stays hidden.
     */
    private boolean searchVisible;
    /**
     * Set when a contact is applied and cleared when the text becomes empty. Together with a
     * non-null contact, it makes getSearchKeyword strip the name.
     */
    private volatile boolean searchContactCompleted;
    private PhotoBean contactGroupMember;

    public MediaSearchEditText(@NonNull Context context) {
        super(context);
        setCardBackgroundColor(getResources().getColor(R.color.color_day_night_38_cccccc));
        if (!isInEditMode()) {
            setRadius(BaseAndroidUtilities.dp(8.0F));
        }
        searchEditText = new SearchEditText(context);
        searchEditText.setBackground(null);
        searchEditText.setHint(R.string.search);
        searchEditText.setTextAppearance(context, R.style.title_font_prompt_15);
        searchEditText.setMaxLines(1);
        searchEditText.setEllipsize(TextUtils.TruncateAt.END);
        searchEditText.setGravity(Gravity.CENTER_VERTICAL);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnKeyListener((view, keyCode, event) -> MediaSearchEditText.this.onKey(view, keyCode, event));
        searchEditText.setOnEditorActionListener((view, actionId, event) -> MediaSearchEditText.this.onEditorAction(view, actionId, event));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field resets the contact-completed flag before onSearch runs. With
                // no delegate, neither step happens.
                if (MediaSearchEditText.this.delegate != null && s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        setSearchContactCompleted(false);
                    }
                    MediaSearchEditText.this.delegate.onSearch();
                }
            }
        });

        if (!isInEditMode()) {
            ChatViewUtilities.setPaddingDp(searchEditText, 0, 8, 0, 8);
        }
        addView(searchEditText);

        fromLabel = new TextView(context);
        fromLabel.setTextAppearance(context, R.style.title_main_15);
        fromLabel.setText(R.string.from);
        if (!isInEditMode()) {
            ChatViewUtilities.setPaddingDp(fromLabel, 0, 8, 0, 8);
        }
        fromLabel.setVisibility(GONE);
        addView(fromLabel);

        searchIcon = new ImageView(context);
        searchIcon.setImageResource(R.drawable.im_actionbar_search_dark_icon);
        if (!isInEditMode()) {
            ChatViewUtilities.setPaddingAll(searchIcon, 8);
        }
        addView(searchIcon);
    }

    /**
     * Only the search action is consumed: it hides the keyboard and calls onSearchSubmit. Other
     * actions fall through to the default handling.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            if (this.delegate != null) {
                this.delegate.onSearchSubmit();
            }
            return true;
        }
        return false;
    }

    /**
     * 删除光标处（或选中范围内）的成员标签及其文字
     */
    private boolean deleteSpanAround() {
        boolean action = false;
        try {
            int spanStart;
            int spanEnd;
            Editable editable = searchEditText.getEditableText();
            int start = searchEditText.getSelectionStart();
            int end = searchEditText.getSelectionEnd();
            // A reversed or missing selection is not treated as a tag deletion.
            if (start > end || start < 0) {
                return false;
            }
            ForegroundColorSpan span = searchEditText.getSpan();
            if (span == null) {
                return false;
            }
            // With a collapsed cursor, the tag is removed only when the cursor sits exactly at its
            // end. For a tag over 0 to 5 and the cursor at 5, the range 0 to 5 is deleted. With
            // the cursor at 8, nothing happens here and backspace acts normally.
            if (start == end) {
                spanStart = editable.getSpanStart(span);
                spanEnd = editable.getSpanEnd(span);
                if (spanStart > spanEnd || spanStart < 0) {
                    return false;
                }
                if (end != spanEnd) {
                    return false;
                }
                action = true;
                editable.removeSpan(span);
                start = spanStart;
            } else {
                // With a selection, the tag must lie wholly inside it. Then the whole selection,
                // the tag and any extra text, is deleted.
                spanStart = editable.getSpanStart(span);
                spanEnd = editable.getSpanEnd(span);
                if (spanStart > spanEnd || spanStart < 0) {
                    return false;
                }
                if (spanStart < start || spanEnd > end) {
                    return false;
                }
                action = true;
                editable.removeSpan(span);
            }
            editable.delete(start, end);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return action;
    }

    /**
     * Handles only the key-down of backspace. Returning true consumes the key, so no extra
     * character is deleted after a tag is removed. The stored contact and the field's member tag
     * state are cleared, and onDelete is called.
     */
    private boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean result = deleteSpanAround();
            if (result) {
                contactGroupMember = null;
                searchEditText.clearMemberSpan();
                if (delegate != null) {
                    delegate.onDelete();
                }
            }
            return result;
        }
        return false;
    }

    public void showKeyboard() {
        searchEditText.requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(searchEditText, 0);
    }

    public PhotoBean getContactGroupMember() {
        return contactGroupMember;
    }

    /**
     * Example with search visible and a contact set: the text "Alice beach" with the shown name
     * "Alice" gives "beach". replace removes every occurrence of the name, not just the tag's.
     */
    public String getSearchKeyword() {
        String key = searchEditText.getText().toString();
        if (!searchVisible) {
            return key;
        }
        if (searchContactCompleted && contactGroupMember != null) {
            return key.replace(searchEditText.getShowName(), "").trim();
        }
        return key;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = 0;
        if (searchIcon != null && searchIcon.getVisibility() != GONE) {
            int height = searchIcon.getMeasuredHeight();
            int top = (getMeasuredHeight() - height) / 2;
            searchIcon.layout(offset, top, offset + searchIcon.getMeasuredWidth(), top + height);
            offset += searchIcon.getMeasuredWidth();
        }

        if (fromLabel != null && fromLabel.getVisibility() != GONE) {
            fromLabel.layout(offset, 0, offset + fromLabel.getMeasuredWidth(), fromLabel.getMeasuredHeight());
            offset += fromLabel.getMeasuredWidth();
        }

        if (searchEditText != null && searchEditText.getVisibility() != GONE) {
            searchEditText.layout(offset, 0, offset + searchEditText.getMeasuredWidth(), searchEditText.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = BaseAndroidUtilities.dp(35.0F);
        if (searchIcon != null && searchIcon.getVisibility() != GONE) {
            width -= BaseAndroidUtilities.dp(13.0F);
            int w = MeasureSpec.makeMeasureSpec(BaseAndroidUtilities.dp(31.0F), MeasureSpec.EXACTLY);
            measureChild(searchIcon, w, w);
            width -= searchIcon.getMeasuredWidth();
            height = Math.max(height, searchIcon.getMeasuredHeight());
        }
        if (fromLabel != null && fromLabel.getVisibility() != GONE) {
            int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            measureChild(fromLabel, w, height);
            width -= fromLabel.getMeasuredWidth();
            height = Math.max(height, fromLabel.getMeasuredHeight());
        }
        if (searchEditText != null && searchEditText.getVisibility() != GONE) {
            int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            measureChild(searchEditText, w, height);
            height = Math.max(height, searchEditText.getMeasuredHeight());
        }

        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(height)
        );
    }

    public void setContactGroupMember(PhotoBean contactGroupMember) {
        this.contactGroupMember = contactGroupMember;
        // A null contact is stored but leaves the flag and the text untouched.
        if (contactGroupMember == null) return;
        setSearchContactCompleted(true);
        // Shows the name as the member tag, then puts the cursor at the end of the text.
        searchEditText.setMember(contactGroupMember.getName());
        searchEditText.setSelection(searchEditText.getText().length());
    }

    public void setDelegate(SearchDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSearchContactCompleted(boolean completed) {
        this.searchContactCompleted = completed;
    }

    public void setText(CharSequence text) {
        searchEditText.setText(text);
    }

    public void toggleSearch() {
        // Turning search off clears the text. That fires the text watcher, which resets the
        // contact flag and calls onSearch when a delegate is set.
        searchVisible = !searchVisible;
        if (!searchVisible) {
            searchEditText.setText("");
        }
        fromLabel.setVisibility(searchVisible ? VISIBLE : GONE);
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when no input method is active or the field is not attached to a window.
        if (manager.isActive() && searchEditText.getWindowToken() != null) {
            manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isSearchContactCompleted() {
        return searchContactCompleted;
    }

    public boolean isSearchVisible() {
        return searchVisible;
    }
}
