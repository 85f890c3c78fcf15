/*
 * Provides a compound search bar that inflates the search_edit layout and styles it by a mode read
 * from the SearchEdit styleable attributes. The constructor binds the child views first and then
 * applies the hint, search icon and photo-list visibility for that mode. MODE_RECENT and
 * MODE_DIALOG change the text and icons; any other mode leaves the hint empty and the layout's
 * icon and list untouched.
 */
package com.im.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

/**
 * 最近联系人，群聊会话页面的搜索框。有差异
 */
public class SearchEdit extends LinearLayout {

    /**
     * Values of the mode attribute; init reads index 0 of the styleable, which holds the mode.
     */
    public static final int MODE_RECENT = 1;
    public static final int MODE_DIALOG = 2;

    public interface Listener {
        void onPick();
    }

    private TextView editText;
    private ImageView searchIcon;
    private RecyclerView photoList;

    private int mode;

    public SearchEdit(Context context) {
        this(context, null);
    }

    private void showSearchDialog() {
        SearchDialog dialog = new SearchDialog(getContext(), (SearchDialog.ResultCallback<String>) SearchEdit::onSubmit);
        dialog.show();
    }

    /**
     * Unknown modes, including the default 0, yield an empty hint.
     */
    private String hintForMode(int mode) {
        String hint = "";
        switch (mode) {
            case MODE_RECENT:
                hint = getContext().getResources().getString(R.string.search_hint_recent);
                break;
            case MODE_DIALOG:
                hint = getContext().getResources().getString(R.string.search_dialog_title);
                break;
        }
        return hint;
    }

    private void bindViews(@NonNull View root) {
        editText = root.findViewById(R.id.et_search);
        searchIcon = root.findViewById(R.id.iv_search);
        photoList = root.findViewById(R.id.rv_search_photo);
    }

    private static void onSubmit(String str) {

    }

    /**
     * The view fields must already be bound, because each setter called here writes to them. A
     * null TypedArray falls back to the recent-contacts hint and skips the icon and list setup.
     */
    private void init(Context context, @Nullable AttributeSet attrs, View root) {
        TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.SearchEdit);
        if (attrArr == null) {
            setDefaultHint();
            return;
        }
        mode = attrArr.getInt(0, 0);
        // The array is recycled right after reading, as TypedArray requires.
        attrArr.recycle();

        setEditHint(hintForMode(mode));
        setIvColor(mode);
        setRv(mode);
    }

    private void setDefaultHint() {
        setEditHint(getContext().getResources().getString(R.string.search_hint_recent));
    }

    /**
     * The 14dp size span covers the whole hint, so only the hint text is resized and typed text
     * keeps the field's own size.
     */
    public void setEditHint(String hint) {
        SpannableString hintSpan = new SpannableString(hint);
        hintSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, hintSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(hintSpan));
    }

    public void setIvColor(int mode) {
        switch (mode) {
            case MODE_RECENT:
                searchIcon.setImageResource(R.drawable.im_actionbar_search_dark_icon);
                break;
            case MODE_DIALOG:
                searchIcon.setImageResource(R.drawable.search_dialog_icon);
                break;
        }
    }

    /**
     * Only MODE_RECENT hides the photo list; other modes keep whatever visibility the layout gives
     * it.
     */
    public void setRv(int mode) {
        switch (mode) {
            case MODE_RECENT:
                photoList.setVisibility(View.GONE);
                break;
        }
    }

    public SearchEdit(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates into this view, so the children attach directly under the LinearLayout, and binds
     * them before init styles them.
     */
    public SearchEdit(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View root = LayoutInflater.from(context).inflate(R.layout.search_edit, this);
        bindViews(root);
        init(context, attrs, root);
    }
}
