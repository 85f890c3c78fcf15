/*
 * Full-screen country picker that shows a pinned "frequent" section followed by alphabetical
 * letter sections. It offers a letter index bar for jumping and a search box for filtering. Every
 * onStart reloads through TaskRunner: the task builds the rows, sorts them and records where each
 * section label first appears in letterPositions. onResult then stores the rows in allCountries,
 * shows them and reapplies any text already typed. displayedCountries is the adapter's list, and
 * every display mode refills it in place. Tapping a country row finishes with RESULT_OK and the
 * extras country_code and country_name.
 */
package com.im.common.countrycodeselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.common.widget.letterindex.LetterIndexView;
import com.im.search.SearchHelper;
import com.im.search.SearchMatcher;
import com.im.user.uinfo.util.LocaleCountryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryPickerActivity extends BaseUI {
    /**
     * Label for countries whose first letter is not A to Z; compareLabels sorts this section after
     * all others.
     */
    private static final String INDEX_OTHER = "#";

    private CountryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LetterIndexView letterIndex;

    private String currentLetter;
    private List<CountryItem> allCountries;
    /**
     * Maps each section label to the list index of its first row. Entries start at -1 and are
     * filled in after sorting. The rebuild and the letter listener both synchronize on this map.
     */
    private final Map<String, Integer> letterPositions = new HashMap<>();
    private final List<CountryItem> displayedCountries = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_country_picker);
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.area_code;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        this.letterIndex = (LetterIndexView) this.findView(R.id.index_view);
        RecyclerView recyclerView = (RecyclerView) this.findView(R.id.list_view);
        TextView searchView = (EditText) this.findView(R.id.searchView);
        searchView.addTextChangedListener(searchWatcher);
        setupList(recyclerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadCountries();
    }

    /**
     * Builds the unsorted rows: first the pinned frequent section, then one label row for each new
     * first letter, followed by the country rows. Each label found goes into the map with -1 as a
     * placeholder; loadCountries sets the real indexes after sorting.
     */
    private List<CountryItem> buildCountryItems(@NonNull List<CountryInfo> countries) {
        final List<CountryItem> items = new ArrayList<>();
        final Map<String, Integer> letters = new HashMap<>();
        final Locale systemLocale = LocaleCountryUtils.getSystemLocale();//设备区域的语言环境
        List<Locale> locales = new ArrayList<>(7);
        locales.add(systemLocale);//区域
        locales.add(Locale.US);
        locales.add(Locale.UK);
        locales.add(Locale.CHINA);
        locales.add(Locale.forLanguageTag("zh-HK"));
        locales.add(Locale.JAPAN);
        locales.add(Locale.forLanguageTag("en-SG"));
        boolean hasSystemCountry = false;//设备区域国家或地区
        // Each country whose ISO code equals a locale's country gets an extra pinned copy labelled
        // frequent, in locale order with the device locale first. The flag lets the device country
        // in only once. With a device locale of en-US, the US is pinned on the first pass, and
        // when Locale.US comes up the inner loop breaks before the US is added again.
        for (Locale l : locales) {
            for (CountryInfo country : countries) {
                if (country.isoCode.equalsIgnoreCase(l.getCountry())) {
                    if (systemLocale.getCountry().equalsIgnoreCase(l.getCountry())) {
                        if (hasSystemCountry) {
                            break;
                        }
                        hasSystemCountry = true;
                    }
                    String frequent = getString(R.string.frequent);//常用
                    CountryItem item = new CountryItem(CountryItem.TYPE_ITEM, country);
                    item.setLabel(frequent);
                    item.priority = CountryItem.TYPE_PINNED;
                    if (!letters.containsKey(frequent)) {
                        CountryItem letterItem = new CountryItem(CountryItem.TYPE_LABEL, frequent);
                        letterItem.priority = CountryItem.TYPE_PINNED;
                        letters.put(frequent, -1);
                        items.add(letterItem);
                    }
                    items.add(item);
                }
            }
        }

        for (int i = 0; i < countries.size(); i++) {
            CountryInfo country = countries.get(i);
            final CountryItem item = new CountryItem(CountryItem.TYPE_ITEM, country);//显示国家的item
            //首字母
            String tmp = SearchMatcher.firstLetter(country.name.substring(0, 1), false);
            if (tmp != null) {//首字母不为null
                tmp = tmp.toUpperCase();
            } else {
                tmp = INDEX_OTHER;//首字母为null，index_other：#
            }
            if (tmp.matches("[A-Z]")) {//首字母为A-Z
                item.setLabel(tmp);
                if (!letters.containsKey(tmp)) {//首字母没有被添加过
                    CountryItem letterItem = new CountryItem(CountryItem.TYPE_LABEL, tmp);//显示首字母的CountryItem
                    letters.put(tmp, -1);
                    items.add(letterItem);
                }
            } else {//首字母------#
                item.setLabel(INDEX_OTHER);
                if (!letters.containsKey(INDEX_OTHER)) {
                    CountryItem letterItem = new CountryItem(CountryItem.TYPE_LABEL, INDEX_OTHER);
                    letters.put(INDEX_OTHER, -1);
                    items.add(letterItem);
                }
            }
            items.add(item);//添加国家或地区
        }
        // loadCountries calls this while holding the map's lock, so the letter listener never sees
        // the map half filled.
        letterPositions.clear();
        letterPositions.putAll(letters);
        return items;
    }

    /**
     * On first creation showAllEntries does nothing here, because allCountries stays null until
     * loading finishes.
     */
    private void setupList(@NonNull RecyclerView listView) {
        this.layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(this.layoutManager);
        listView.setHasFixedSize(true);
        listView.setLayoutAnimation(null);
        listView.setItemAnimator(null);// 禁止刷新动画
        this.adapter = new CountryAdapter();
        View banner = new View(this);
        banner.setMinimumHeight(100);//banner高度
        adapter.addFooterView(banner);
        showAllEntries();
        listView.setAdapter(adapter);//设置adapter
        adapter.setOnItemClickListener(this::onCountryClick);
        // The letter listener treats this icon slot as a jump to the top of the list.
        SparseIntArray replacement = new SparseIntArray(1);
        replacement.put(1, R.drawable.ic_letter);//第1个索引替换为图标
        this.letterIndex.setLettersReplacement(replacement);
        this.letterIndex.addOnTouchingLetterChangedListener(letterListener);
    }

    /**
     * Label rows have no country, so tapping one, or any position where getItem returns null, does
     * nothing.
     */
    private void onCountryClick(BaseQuickAdapter adapter, View view, int position) {
        CountryItem item = this.adapter.getItem(position);
        if (item == null || item.country == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("country_code", item.country.dialingCode);
        intent.putExtra("country_name", item.country.name);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * If loading yields null, run returns null. onResult then keeps the previous allCountries but
     * still redraws and reapplies the search.
     */
    private void loadCountries() {
        TaskRunner.execute(true, new TaskRunner.TaskCallback("") {
            @Override
            public Object run(Object param) {
                ArrayList<CountryInfo> tmp = CountryInfo.loadCountryList(getApplicationContext(), true, null);
                if (tmp == null) {
                    return null;
                }
                List<CountryItem> items;
                synchronized (letterPositions) {
                items = buildCountryItems(tmp);//所有国家或地区的显示model集合
                Collections.sort(items, CountryPickerActivity::compareItems);
                // Only a -1 entry is overwritten, so each label keeps the index of its first row
                // in sorted order. For example, if the first row labelled A is at index 8, A maps
                // to 8. Every label seen here was put into the map by buildCountryItems, so the
                // lookup always finds a value.
                for (int i = 0; i < items.size(); i++) {
                    CountryItem item = items.get(i);
                    if (TextUtils.isEmpty(item.label)) {
                        continue;
                    }
                    if (letterPositions.get(item.label) == -1) {//首字母位置的初始值为-1
                        letterPositions.put(item.label, i);//更新首字母位置
                    }
                }
                }
                return items;
            }

            @Override
            public void onInterrupted(Object param) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object obj) {
                if (obj != null) {
                    allCountries = (List<CountryItem>) obj;
                }
                showAllEntries();
                // Reapplying the current search text keeps the shown rows in line with anything
                // typed before the data arrived.
                searchWatcher.afterTextChanged(((EditText) CountryPickerActivity.this.findView(R.id.searchView)).getText());
            }
        });
    }

    private static int compareItems(CountryItem a, CountryItem b) {
        return compareCountries(a, b);
    }

    /**
     * Once neither row is null or pinned, rows are ordered by section label. If both rows are
     * countries, the tie is broken by name using case-sensitive String.compareTo. A label row and
     * a country row in the same section compare as 0.
     */
    private static int compareCountries(CountryItem a, CountryItem b) {
        if (a == null || b == null || a.priority == CountryItem.TYPE_PINNED || b.priority == CountryItem.TYPE_PINNED) {
            return 0;
        }
        int result = compareLabels(a.label, b.label);
        if (result != 0) {
            return result;
        }
        if (a.country == null || b.country == null) {
            return result;
        }
        return a.country.name.compareTo(b.country.name);//转到国家名称比较
    }

    /**
     * Comparing "#" with "Z" gives 1, so # sorts after every letter; other labels use plain String
     * order, and a null label compares as 0.
     */
    private static int compareLabels(String a, String b) {
        if (a == null || b == null) {
            return 0;
        }
        boolean gA = a.equals(INDEX_OTHER);
        boolean gB = b.equals(INDEX_OTHER);
        if (gA && !gB) {
            return 1;
        }
        if (!gA && gB) {
            return -1;
        }
        return a.compareTo(b);
    }

    private void showAllEntries() {
        if (this.adapter == null || this.allCountries == null || this.allCountries.isEmpty()) {
            return;
        }
        this.displayedCountries.clear();
        this.displayedCountries.addAll(this.allCountries);
        this.adapter.setNewData(this.displayedCountries);
    }

    /**
     * Drops the label rows but keeps the pinned frequent copies, so those countries appear twice.
     */
    private void showCountryEntries() {
        if (this.adapter == null || this.allCountries == null || this.allCountries.isEmpty()) {
            return;
        }
        this.displayedCountries.clear();
        for (CountryItem item : this.allCountries) {
            if (item.country == null) {
                continue;
            }
            this.displayedCountries.add(item);
        }
        this.adapter.notifyDataSetChanged();
    }

    final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {

        }

        @Override
        public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The index bar is shown only while the trimmed query is empty. This runs before the
            // data check, so it also applies before loading finishes.
            String query = s.toString().trim();
            if (TextUtils.isEmpty(query)) {
                letterIndex.setVisibility(View.VISIBLE);
            } else {
                letterIndex.setVisibility(View.INVISIBLE);
            }

            if (allCountries == null || allCountries.isEmpty()) {
                return;
            }
            // A bare + shows every country row with no section labels.
            if (!TextUtils.isEmpty(query) && query.startsWith("+")) {
                query = query.substring(1);
                if (TextUtils.isEmpty(query)) {
                    showCountryEntries();
                    return;
                }
            }
            if (TextUtils.isEmpty(query)) {
                showAllEntries();
                return;
            }

            displayedCountries.clear();
            SearchHelper.searchCountries(allCountries, displayedCountries, query);
            // For a numeric query, rows whose dialing code equals it exactly move to the front,
            // and inserting at index 0 reverses their order. With query 1 and results X (1), Y
            // (1268), Z (1), tmp becomes Z, X and the list becomes Z, X, Y. A non-numeric query
            // makes parseInt throw, which keeps the search order.
            try {
                int dialingCode = Integer.parseInt(query);
                List<CountryItem> tmp = new ArrayList<>();
                for (CountryItem item : displayedCountries) {
                    if (item.country.dialingCode == dialingCode) {
                        tmp.add(0, item);
                    }
                }
                displayedCountries.removeAll(tmp);
                displayedCountries.addAll(0, tmp);
            } catch (Exception ignored) {
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Scrolls so that the touched section's first row is at the top, with a haptic tap only when
     * the touched letter changes.
     */
    private final LetterIndexView.OnTouchingLetterChangedListener letterListener
            = new LetterIndexView.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String letter, int pos) {
            if (!TextUtils.equals(letter, currentLetter)) {
                letterIndex.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                currentLetter = letter;
            }
            int position = -1;
            if ("↑".equals(letter) || pos == 1) {
                position = 0;
            } else {
                synchronized (letterPositions) {
                if (letterPositions.containsKey(letter)) {
                    Integer index = letterPositions.get(letter);
                    if (index != null) {
                        // Stored indexes count only data rows, so the header count is added to get
                        // the adapter position. A letter with no section leaves position at -1,
                        // and nothing scrolls.
                        position = index + adapter.getHeaderLayoutCount();
                    }
                }
                }
            }
            if (position >= 0) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }

        @Override
        public void onCancel() {

        }
    };
}
