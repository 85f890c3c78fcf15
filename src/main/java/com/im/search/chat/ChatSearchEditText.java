/*
 * Builds a card-shaped search box in code, with a search icon on the left, an optional "from"
 * label, and the text field laid out in a row by custom measure and layout code. In member mode a
 * team member's name sits at the start of the text as a colored span. The delete key removes that
 * whole name at once, forgets the member and notifies a listener. The IME search action hides the
 * keyboard and then calls the search listener. Methods that change the text programmatically
 * detach the field's own text watcher around the change and attach it again afterwards.
 * getSearchKeyword strips the member name from the text.
 */
package com.im.search.chat;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.BaseCardView;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.model.IMTeamMember;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.SearchEditText;
import com.im.setting.appearance.AppearanceHelper;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ChatSearchEditText extends BaseCardView {

    private final SearchEditText editText;
    private final TextView fromLabel;
    private final ImageView searchIcon;
    /**
     * Member chosen as the sender filter; cleared by clearMember or when the delete key removes
     * its span.
     */
    private IMTeamMember teamMember;
    /**
     * Set by resetWithMemberMode, turned off by showKeyword; getSearchKeyword strips the member
     * name only while it is true.
     */
    private boolean memberMode;
    private OnSearchListener searchListener;
    private OnContactDeletedListener contactDeletedListener;

    public ChatSearchEditText(@NonNull Context context) {
        super(context);

        setBackgroundResource(R.drawable.bg_search_panel);
        setRadius(BaseAndroidUtilities.dp(8));

        editText = new SearchEditText(context);
        editText.setBackground(null);
        editText.setHint(R.string.search);
        editText.setTextColor(ContextCompat.getColor(context, R.color.title_font_main));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setMaxLines(1);
        AppearanceHelper.setTextScale(editText, 1.0F);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // The IME shows a search action, which onEditorAction handles.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Delete key presses go to onKeyDelete so that a member span can be removed as a whole.
        editText.setOnKeyDeleteListener(this::onKeyDelete);
        editText.setOnEditorActionListener(this::onEditorAction);
        ChatViewUtilities.setPaddingDp(editText, 0, 8, 0, 8);
        addView(editText);

        fromLabel = new TextView(context);
        fromLabel.setTextAppearance(context, R.style.title_main_15);
        fromLabel.setText(R.string.from);
        AppearanceHelper.setTextScale(fromLabel, 1.0F);
        ChatViewUtilities.setPaddingDp(fromLabel, 0, 8, 0, 8);
        // Hidden until resetWithMemberMode turns member mode on.
        fromLabel.setVisibility(GONE);
        addView(fromLabel);

        searchIcon = new ImageView(context);
        searchIcon.setImageResource(R.drawable.im_actionbar_search_dark_icon);
        ChatViewUtilities.setPaddingAll(searchIcon, 8);
        addView(searchIcon);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other IME actions return false, so they are left to default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;

        // The keyboard is hidden before the listener runs, and returning true marks the action as
        // handled.
        hideKeyboard();
        if (searchListener != null) {
            searchListener.onSearch();
        }
        return true;
    }

    /**
     * Succeeds only when the current cursor or selection covers the member span. It removes the
     * span and the matching text and returns true once the span is removed.
     */
    private boolean deleteMemberSpan() {
        boolean suc = false;
        Editable editable;
        int start;
        int end;
        try {
            editable = editText.getEditableText();
            start = editText.getSelectionStart();
            end = editText.getSelectionEnd();
            // A reversed or negative selection has nothing to delete.
            if (start > end || start < 0) return false;

            ForegroundColorSpan span = editText.getSpan();
            if (span == null) return false;

            // With a plain cursor, the cursor must sit inside the span or at its end.
            if (start == end) {
                int dst = editable.getSpanStart(span);
                int ded = editable.getSpanEnd(span);
                // getSpanStart gives -1 for a span that is no longer attached, which is rejected
                // here.
                if (dst > ded || dst < 0) {
                    return false;
                }
                // Passes only when spanStart < cursor <= spanEnd, e.g. a span over 0..5 with the
                // cursor at 5 passes, and the cursor at 0 fails.
                if (dst >= start || end > ded) {
                    return false;
                }
                suc = true;
                editable.removeSpan(span);
                // Widens the deletion to the whole span, so the name goes in one keystroke.
                start = dst;
                end = ded;

            } else {
                int dst = editable.getSpanStart(span);
                int ded = editable.getSpanEnd(span);
                if (dst > ded || dst < 0) {
                    return false;
                }
                // A selection must cover the whole span. The selected range is then deleted,
                // including any keyword text inside it.
                if (dst < start || ded > end) {
                    return false;
                }
                suc = true;
                editable.removeSpan(span);
            }
        } catch (Exception e) {
            // On any failure while reading the selection or span, the error is logged and the text
            // is left unchanged.
            LogUtils.logException(e);
            return suc;
        }
        // Remove the member name together with the span that marked it
        try {
            editable.delete(start, end);
        } catch (Exception e) {
            // A failed delete is only logged; the method still reports success because the span is
            // already gone.
            LogUtils.logException(e);
        }
        return suc;
    }

    private boolean onKeyDelete(KeyEvent event) {
        // On success it also forgets the member, clears the field's span state and notifies the
        // listener.
        boolean suc = deleteMemberSpan();
        if (suc) {
            teamMember = null;
            editText.clearMemberSpan();
            if (contactDeletedListener != null) {
                contactDeletedListener.onDeleted();
            }
        }
        return suc;
    }

    public void clearMember() {
        // Only forgets the member; the span and the name text stay in the field.
        teamMember = null;
    }

    public void focusAndShowKeyboard() {
        // Focus is requested before asking the input method to show, since the keyboard attaches
        // to the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    public Handler getHandler() {
        // Delegates to the inner text field; returns null while that field is unset.
        return editText == null ? null : editText.getHandler();
    }

    public IMTeamMember getImTeamMember() {
        return teamMember;
    }

    /**
     * Returns an empty string when the text is null. With member mode on and a member set, every
     * occurrence of the shown name is removed before trimming, e.g. "Ann hello" with name "Ann"
     * gives "hello".
     */
    public String getSearchKeyword() {
        if (editText.getText() == null) return "";
        String rst = editText.getText().toString().trim();
        if (!memberMode) return rst;

        if (teamMember == null) return rst;
        return editText.getText().toString().replace(editText.getShowName(), "").trim();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips hiding when the input method is inactive or the field has no window token, meaning
        // it is not attached.
        if (imm.isActive() && editText.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean hasMember() {
        return teamMember != null;
    }

    public boolean isMemberMode() {
        return memberMode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed left to right from x = 0. Each visible child advances lt by its
        // measured width, and gone children take no space.
        int lt = 0;
        if (searchIcon != null) {
            if (searchIcon.getVisibility() != GONE) {
                int h = searchIcon.getMeasuredHeight();
                // Centers the icon vertically, e.g. a 35dp height and a 31dp icon give T = 2dp.
                int T = (getMeasuredHeight() - h) / 2;
                searchIcon.layout(0, T, searchIcon.getMeasuredWidth(), T + h);
                lt += searchIcon.getMeasuredWidth();
            }
        }
        if (fromLabel != null) {
            if (fromLabel.getVisibility() != GONE) {
                fromLabel.layout(lt, 0, lt + fromLabel.getMeasuredWidth(), fromLabel.getMeasuredHeight());
                lt += fromLabel.getMeasuredWidth();
            }
        }
        if (editText != null) {
            if (editText.getVisibility() != GONE) {
                editText.layout(lt, 0, lt + editText.getMeasuredWidth(), editText.getMeasuredHeight());
            }
        }
    }

    /**
     * Height is fixed at 35dp and the icon is a 31dp square. Label and text get the width minus
     * icon and 13dp, e.g. 300dp gives 256dp. The label's width is taken from the edit text's
     * share.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = BaseAndroidUtilities.dp(35);

        if (searchIcon != null) {
            if (searchIcon.getVisibility() != GONE) {
                int wh = BaseAndroidUtilities.dp(31);
                int wws = MeasureSpec.makeMeasureSpec(wh, MeasureSpec.EXACTLY);
                // The icon is measured exactly as a 31dp square in both directions.
                measureChild(searchIcon, wws, wws);

                w -= searchIcon.getMeasuredWidth() + BaseAndroidUtilities.dp(13);
            }
        }
        if (fromLabel != null) {
            if (fromLabel.getVisibility() != GONE) {
                // The label may take up to the remaining width and keeps only what it needs.
                int wws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
                measureChild(fromLabel, wws, h);
                w -= fromLabel.getMeasuredWidth();
            }
        }
        if (editText != null) {
            if (editText.getVisibility() != GONE) {
                // The text field gets exactly what is left, e.g. 256dp minus a 30dp label leaves
                // 226dp.
                int wws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                measureChild(editText, wws, h);
            }
        }

        int W = MeasureSpec.getSize(widthMeasureSpec);
        // h holds no mode bits, so getSize returns it as is, giving the fixed 35dp height whatever
        // the parent asks.
        int H = MeasureSpec.getSize(h);

        // Width follows the parent's spec size, and heightMeasureSpec is not consulted.
        setMeasuredDimension(W, H);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Forwarded so the inner field follows the card's clickable state.
        editText.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the inner field follows the card's enabled state.
        editText.setEnabled(enabled);
    }


    /**
     * Rewrites the text without firing the field's watcher. With a member set, the name span is
     * written first and the keyword is appended after it; otherwise the keyword replaces all text.
     * A null keyword counts as empty, and the cursor ends at the end of the text.
     */
    public void setKeywordText(String keyword) {
        if (keyword == null) keyword = "";
        editText.removeTextChangedListener(editText.getTextWatcher());
        if (teamMember != null) {
            editText.setMember(teamMember.getShowName());
            editText.append(keyword);
        } else {
            editText.setText(keyword);
        }
        if (editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
        editText.setTextChangedListener(editText.getTextWatcher());
    }

    /**
     * Stores the member and shows its name through the field's span without firing the watcher.
     * member must not be null, since its show name is read. Member mode and the label are left
     * unchanged.
     */
    public void setMember(IMTeamMember member) {
        teamMember = member;

        editText.removeTextChangedListener(editText.getTextWatcher());

        editText.setMember(member.getShowName());

        editText.setTextChangedListener(editText.getTextWatcher());
    }

    public void setOnContactDeletedListener(OnContactDeletedListener listener) {
        contactDeletedListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setSelection(int position) {
        editText.setSelection(position);
    }

    public void setText(CharSequence text) {
        // Unlike setTextNotNotify, this change is seen by the field's watcher.
        editText.setText(text);
    }

    public void setTextNotNotify(CharSequence text) {
        // Same as setText, except the field's own watcher is detached during the change.
        editText.removeTextChangedListener(editText.getTextWatcher());

        editText.setText(text);

        editText.setTextChangedListener(editText.getTextWatcher());
    }

    public void showKeyword(String keyword) {
        // Writes the keyword before member mode is turned off. setKeywordText depends on
        // teamMember, not memberMode, so a stored member still comes before the keyword.
        setKeywordText(keyword);
        memberMode = false;
        fromLabel.setVisibility(View.GONE);
    }

    public void resetWithMemberMode(boolean as) {
        // Clears the text silently, then sets the mode and shows the label only in member mode;
        // teamMember is kept.
        editText.removeTextChangedListener(editText.getTextWatcher());
        editText.setText("");
        editText.setTextChangedListener(editText.getTextWatcher());
        memberMode = as;
        fromLabel.setVisibility(as ? View.VISIBLE : View.GONE);
    }

    public void addTextWatcher(TextWatcher watcher) {
        // Hands the watcher to the field through the same call used to reattach its own watcher.
        editText.setTextChangedListener(watcher);
    }


    /**
     * Called after the delete key has removed the member span.
     */
    public interface OnContactDeletedListener {
        void onDeleted();
    }

    /**
     * Called on the IME search action, after the keyboard has been hidden.
     */
    public interface OnSearchListener {
        void onSearch();
    }
}
