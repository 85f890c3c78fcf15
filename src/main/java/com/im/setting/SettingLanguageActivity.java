/*
 * Lists the supported languages with a search box and a marker on the selected one, and stores a
 * tapped language through the setting manager. Typing restarts a 500 ms timer on the main handler.
 * When it fires, SearchTask filters the full list by name or hint and submits the result; clearing
 * the box also shows the full list at once. After a new language is stored, the title is checked
 * every 100 ms until its resource resolves to different text, which is then shown.
 */
package com.im.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.locale.MultiLanguageUtil;
import app.locale.SupportedLanguage;

import com.zenlenix.utils.ApplicationUtil;
import com.dorlalor.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.adapter.BaseListAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.ktx.ViewKtxKt;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;

public class SettingLanguageActivity extends BaseUI {
    ArrayList<SupportedLanguage> allLanguages;
    LanguageAdapter languageAdapter;
    TextView titleView;
    /**
     * One task is reused for every keystroke and is set to null in onDestroy.
     */
    SettingLanguageActivity.SearchTask searchTask = new SettingLanguageActivity.SearchTask();
    @BindView(com.im.R.id.searchView)
    protected EditText mSearchEt;
    @BindView(R.id.recycler_view)
    protected RecyclerView mRecycler;

    private static class LanguageAdapter extends BaseListAdapter<SupportedLanguage> {
        /**
         * Compared with each language's id on bind; it stays 0 until selectId is called.
         */
        private int selectedId;

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
            super.onBindViewHolder(holder, position);
            LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            // The marker is set only on the row whose id equals selectedId.
            languageViewHolder.setSelectedState(languageViewHolder.getItemData().getId() == selectedId);
        }

        @Override
        public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = ViewKtxKt.inflateLayout(parent, com.im.R.layout.language_item);
            return new LanguageViewHolder(view);
        }

        public boolean selectId(int selectedId) {
            // Returns false for the language that is already selected, so callers can skip work.
            if (this.selectedId == selectedId) {
                return false;
            }
            this.selectedId = selectedId;
            return true;
        }
    }

    private static class LanguageViewHolder extends BaseViewHolder2<SupportedLanguage> {
        TextView nameView, hintView;
        View selectView, lineView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position, SupportedLanguage data) {
            nameView.setText(data.getName());
            hintView.setText(data.getHint());
            // The first row has no divider above it.
            lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        public void setSelectedState(boolean selected) {
            selectView.setSelected(selected);
        }

        @Override
        public void initView(View view) {
            nameView = view.findViewById(com.im.R.id.name_tv);
            hintView = view.findViewById(com.im.R.id.hint_tv);
            selectView = view.findViewById(com.im.R.id.select_v);
            lineView = view.findViewById(com.im.R.id.line_v);
        }
    }

    private void onSearchChanged(String key) {
        // Debounce: typing "e" and then "en" 100 ms later cancels the first run, so only "en" is
        // filtered, 500 ms after the last key.
        ApplicationUtil.getMainHandler().removeCallbacks(searchTask);
        searchTask.setKeyword(key);
        if (TextUtils.isEmpty(key)) {
            // An empty box shows the full list right away and scrolls to the top once it is
            // submitted. The task posted below still runs, and since every string contains "", it
            // submits the full list again.
            languageAdapter.submitList(allLanguages, () -> scrollToTop());
        }
        ApplicationUtil.getMainHandler().postDelayed(searchTask, 500);
    }

    private void scrollToTop() {
        mRecycler.scrollToPosition(0);
    }

    private void onLanguageSelected(Integer position, View v, SupportedLanguage data) {
        // Tapping the language that is already selected does nothing.
        if (!languageAdapter.selectId(data.getId())) {
            return;
        }
        SettingManager.getInstance(CurrentUser.getUserId()).setLanguage(data.getId());
        // Rebinds all rows so both the old and the new marker are redrawn.
        languageAdapter.notifyDataSetChanged();
        updateTitle(); // 马上刷新
    }

    private void refreshTitle() {
        updateTitle();
    }

    public static final void start(Context c) {
        Intent i = new Intent();
        i.setClass(c, SettingLanguageActivity.class);
        c.startActivity(i);
    }

    private void updateTitle() {
        String title = ApplicationUtil.getResString(com.im.R.string.setting_language);
        // While the resource still resolves to the text already shown, this checks again 100 ms
        // later on the main thread, until the page is destroyed.
        if (TextUtils.equals(title, titleView.getText().toString())) {
            // 标题未变时稍后再试
            if (!isDestroyed()) {
                ApplicationUtil.postToMainDelayed(() -> refreshTitle(), 100L);
            }
        } else {
            // Once the text differs, it is shown and the checks stop.
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.setting_language_layout);
        // Must run before mRecycler or mSearchEt are used.
        ButterKnife.bind(this);
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = com.im.R.string.setting_language;
        setupToolbarWithConfig(R.id.toolbar, builder);
        // The toolbar's title view, whose text updateTitle compares with the resource.
        titleView = (TextView) findViewById(com.im.R.id.tv_toolbar_title);
        languageAdapter = new LanguageAdapter();
        languageAdapter.setItemClickListener((position, v, data) -> onLanguageSelected(position, v, data));
        allLanguages = MultiLanguageUtil.getSupportedLanguages();
        // Selected before the list is submitted, so the first bind already marks the current
        // language.
        languageAdapter.selectId(MultiLanguageUtil.resolveLanguageId());
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(languageAdapter);
        languageAdapter.submitList(allLanguages);
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onSearchChanged(s.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search so it does not run after the page is destroyed.
        ApplicationUtil.getMainHandler().removeCallbacks(searchTask);
        searchTask = null;
    }

    private class SearchTask implements Runnable {

        String keyword;

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            ArrayList<SupportedLanguage> filterData = new ArrayList<>();
            for (SupportedLanguage data : allLanguages) {
                // A case-sensitive substring test: "Eng" is found in the name "English", but "eng"
                // is not.
                if (data.getName().contains(keyword) || data.getHint().contains(keyword)) {
                    filterData.add(data);
                }
            }
            // Runs on the main thread through the handler, so the adapter is updated there.
            languageAdapter.submitList(filterData);
        }
    }
}
