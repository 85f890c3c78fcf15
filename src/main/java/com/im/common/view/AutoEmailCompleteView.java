/*
 * Turns a text field into an email entry box that offers a drop-down of fixed mail domains after
 * whatever the user has typed. On every edit, completionWatcher rebuilds the adapter's shared item
 * list, remembers the text before the "@" in localPart, and resizes and repositions the popup.
 * When an item is picked, replaceText joins localPart with the chosen domain. Only one outside
 * TextWatcher is kept; it is either called through completionWatcher or registered directly,
 * depending on completionEnabled.
 */
package com.im.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.im.R;

import java.util.ArrayList;
import java.util.List;

public class AutoEmailCompleteView extends AppCompatAutoCompleteTextView {

    /**
     * Text before the first "@", or the whole text when there is none; replaceText puts it in
     * front of the picked domain.
     */
    private String localPart; //username@
    private SuggestionAdapter adapter;

    /**
     * Upper limit for the popup height in pixels, read once from dp_200 in initView.
     */
    private int dropDownMaxHeight;
    /**
     * Each entry starts with "@", so it can be matched by prefix against the typed text from its
     * "@" onward, and appended straight to localPart.
     */
    private final String[] emailDomains = {
            "@gmail.com", "@yahoo.com", "@outlook.com",
            "@aol.com", "@zoho.com", "@protonmail.com",
            "@hotmail.com", "@me.com", "@msn.com",
            "@live.com", "@icloud.com", "@gmx.com",
            "@fastmail.com", "@aim.com", "@inbox.com", "@mail.com"
    };
    private boolean completionEnabled = true;
    /**
     * Holds only the most recent watcher passed to addTextChangedListener; an earlier one is
     * replaced, not added to.
     */
    private TextWatcher externalWatcher; // 外部添加的监听器

    public AutoEmailCompleteView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AutoEmailCompleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoEmailCompleteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView(){
        // A threshold of 1 lets the base class start filtering and showing the list after a single
        // character.
        setThreshold(1);
        setDropDownBackgroundResource(R.drawable.bg_dialog_common);
        setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.dp_180));
        dropDownMaxHeight = getResources().getDimensionPixelSize(R.dimen.dp_200);
        setDropDownHeight(dropDownMaxHeight);
        setDropDownVerticalOffset(getResources().getDimensionPixelOffset(R.dimen.dp_20));

        adapter = new SuggestionAdapter(getContext());
        setAdapter(adapter);

        // The base method is called on purpose, because the overridden one would store
        // completionWatcher as the outside watcher.
        super.addTextChangedListener(completionWatcher);
    }

    private final TextWatcher completionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (externalWatcher != null) {
                externalWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (externalWatcher != null) {
                externalWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The adapter's list is changed in place and is also what EmailFilter returns, so the
            // suggestions are decided here, not by the base class's filtering.
            String content = s.toString();
            List<String> data = adapter.getItems();
            data.clear();
            if (content.length() > 0) {
                for (String emailDomain : emailDomains) {
                    // With an "@", only domains that begin with the typed suffix are kept:
                    // "bob@gm" gives suffix "@gm", which matches "@gmail.com" and "@gmx.com", and
                    // localPart becomes "bob".
                    if (content.contains("@")) {
                        if (emailDomain.startsWith(content.substring(content.indexOf("@")))) {
                            localPart = content.substring(0, content.indexOf("@"));
                            data.add(emailDomain);
                        }
                    } else {
                        data.add(emailDomain);
                        localPart = content;
                    }
                }

                //设置弹出窗口水平方向偏移
                setDropDownHorizontalOffset((int) getPaint().measureText(content));
                // Zero until the adapter has measured a row, so the first popup keeps its current
                // height.
                int maxHeight = adapter.getMaxItemHeight();
                if (maxHeight > 0){
                    // Rows of 40 px with 3 matches give 120; that is under the limit and is used.
                    // With too many rows, the height is raised back to the limit if a shorter list
                    // had lowered it.
                    int expectHeight = maxHeight * data.size();
                    if (expectHeight < dropDownMaxHeight){
                        setDropDownHeight(expectHeight);
                    }else if (getDropDownHeight() < dropDownMaxHeight){
                        setDropDownHeight(dropDownMaxHeight);
                    }
                }

                adapter.notifyDataSetChanged();
                showDropDown();
            }

            if (externalWatcher != null) {
                externalWatcher.afterTextChanged(s);
            }
        }
    };

    /**
     * 根据completionEnabled状态决定是否向super添加
     * 但是，需要保存外部的TextWatcher
     * @param watcher The TextWatcher to be added, which will be notified for the subsequent
     *                text changes.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The watcher is not registered while completion is on, because completionWatcher forwards
        // each callback to it.
        externalWatcher = watcher;

        if (!completionEnabled) {
            super.addTextChangedListener(watcher);
        }
    }

    /**
     * @param enabled 是否开启补全
     */
    public void setCompletionEnabled(boolean enabled) {
        this.completionEnabled = enabled;
        // Both watchers are removed first, so toggling more than once never registers either of
        // them twice.
        removeTextChangedListener(completionWatcher);
        if (externalWatcher != null) {
            super.removeTextChangedListener(externalWatcher);
        }
        if (enabled) {
            super.addTextChangedListener(completionWatcher);
        } else {
            if (externalWatcher != null) {
                super.addTextChangedListener(externalWatcher);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        setText(localPart + text);
        Editable editable = getText();
        Selection.setSelection(editable, editable.length());
    }

    /**
     * Shows the domain list as single-line rows and records the tallest measured row, which the
     * watcher uses to size the popup.
     */
    static class SuggestionAdapter extends BaseAdapter implements Filterable{
        private final List<String> items = new ArrayList<>(16);
        private EmailFilter filter;


        private final Context context;
        private final int itemPadding;
        private int maxItemHeight;

        public SuggestionAdapter(Context context){
            this.context = context;
            itemPadding = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
        }

        /**
         * Returns the live list itself, so changes made by the watcher appear as soon as the
         * adapter is notified.
         */
        public List<String> getItems(){
            return items;
        }

        public int getMaxItemHeight() {
            return maxItemHeight;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new EmailFilter();
            }
            return filter;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView tv = new TextView(context);
                convertView = tv;
                tv.setTextColor(ContextCompat.getColor(context, R.color.title_font_main));
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            TextView textView = (TextView) convertView;
            textView.setText(items.get(position));

            // Only the last row gets full bottom padding; the other rows use the smaller dp_4 gap.
            if (position == items.size() - 1) {
                textView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            } else {
                textView.setPadding(itemPadding, itemPadding, itemPadding, context.getResources().getDimensionPixelSize(R.dimen.dp_4));
            }

            // A newly created view has not been measured yet and reports 0; a recycled one reports
            // its earlier height, so the value can only grow.
            maxItemHeight = Math.max(textView.getMeasuredHeight(), maxItemHeight);

            return convertView;
        }

        // 不做过滤，直接返回全部候选项
        private class EmailFilter extends Filter {
            /**
             * Hands back the current list unchanged, so the base class's filtering neither narrows
             * nor reorders what the watcher built.
             */
            @Override
            protected FilterResults performFiltering(CharSequence s) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (getCount() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
