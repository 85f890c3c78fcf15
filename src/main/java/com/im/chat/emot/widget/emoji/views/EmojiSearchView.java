/*
 * Shows a search field above an 8-column grid of emoji results for the emoji panel. Each text
 * change shows or hides the grid, then cancels and reposts one shared Runnable 50 ms later, so
 * only the last edit in a burst starts a search. The searcher's callback is used only if the field
 * still holds the query it reports. Matched names are put in the order of their position in
 * mDataSource, not the searcher's order. Listeners are added on attach and removed on detach,
 * which also hides the keyboard and cancels any pending search.
 */
package com.im.chat.emot.widget.emoji.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.KeyboardUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.widget.EmojiPopupWindow;
import com.im.chat.emot.widget.emoji.EmojiSearcher;
import com.im.chat.emot.widget.emoji.holder.EmojiHolder;
import com.im.chat.emot.widget.emoji.EmojiItem;
import com.im.common.adapter.BaseViewHolder2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情搜索布局
 */
public class EmojiSearchView extends RelativeLayout implements TextView.OnEditorActionListener, TextWatcher {
    /**
     * Assigned by ButterKnife.bind in initViews; null until then, so nothing may touch these views
     * before the constructor runs initViews.
     */
    @BindView(R.id.edit_search) AppCompatEditText mEditSearch;
    @BindView(R.id.rv_search) RecyclerView mRvSearch;
    @BindView(R.id.tv_no_result) TextView mTvNoResults;
    @BindView(R.id.search_divider) View mDivider;
    @BindView(R.id.iv_shrink) ImageView mIvShrink;
    private SearchAdapter mAdapter;
    private Drawable mClearDrawable;
    /**
     * Debounce window: typing "ab" within 50 ms cancels the search for "a" and runs only one for
     * "ab".
     */
    private static final int SEARCH_DELAY_MS = 50;
    /**
     * Passed unchanged to every EmojiHolder that SearchAdapter creates.
     */
    private final EmojiPopupWindow mPanelConfig;
    private final int mIconSize;
    private final int mPadding;
    private final AbsVPView.EmojiViewDelegate mListener;
    /**
     * Reference list: search hits are looked up here and sorted by their position in it.
     */
    private final EmojiBaseAdapter<EmojiItem> mDataSource;

    public EmojiSearchView(Context context, EmojiBaseAdapter<EmojiItem> source, EmojiPopupWindow config, int iconSize, int padding, AbsVPView.EmojiViewDelegate delegate) {
        super(context);
        this.mPanelConfig = config;
        this.mIconSize = iconSize;
        this.mPadding = padding;
        this.mListener = delegate;
        this.mDataSource = source;
        initViews();
    }

    /**
     * Loaded once and cached. Bounds are set because setCompoundDrawablesRelative draws a drawable
     * only at bounds that are already set.
     */
    private Drawable getClearDrawable() {
        if (this.mClearDrawable == null) {
            this.mClearDrawable = this.getResources().getDrawable(R.drawable.ic_emoji_search_clear);
            this.mClearDrawable.setBounds(0, 0, this.mClearDrawable.getIntrinsicWidth(), this.mClearDrawable.getIntrinsicHeight());
        }
        return this.mClearDrawable;
    }

    /**
     * The query argument is ignored, and unlike mSearchRunnable there is no check that the query
     * is still current.
     */
    private void onSearchResult(String query, List<String> result) {
        setSearchResult(result);
    }

    /**
     * Ascending by position in mDataSource.
     */
    private static int compareByIndex(SearchHit o1, SearchHit o2) {
        return Integer.compare(o1.index, o2.index);
    }

    /**
     * Pairs a matched emoji name with its position in mDataSource so hits can be sorted.
     */
    private static class SearchHit extends EmojiItem {
        private int index;
        SearchHit(String groupId, int index) {
            super(groupId);
            this.index = index;
        }
    }

    // Clears the text when the trailing clear icon is tapped
    private boolean onClearTouch(View v, MotionEvent event) {
        // Slot 2 of getCompoundDrawables is the right-hand drawable, where afterTextChanged places
        // the clear icon when the field has text.
        final Drawable[] drawables = this.mEditSearch.getCompoundDrawables();
        if (drawables != null && drawables.length >= 4 && drawables[2] != null) {
            // Non-UP events return false so the EditText still handles focus and cursor placement.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // Distance from the touch to the inner right edge. With width 300, right padding 16
            // and x 270 this is 14, which is within a 24-px icon, so the text is cleared and the
            // event is consumed.
            final float touchX = mEditSearch.getMeasuredWidth() - mEditSearch.getPaddingRight() - event.getX();
            if (touchX <= drawables[2].getIntrinsicWidth()) {
                // Clearing fires afterTextChanged, which hides the results and removes the clear
                // icon.
                mEditSearch.setText("");
                return true;
            }
        }
        return false;
    }

    /**
     * removeCallbacks needs the same Runnable instance that was posted, which is why
     * mSearchRunnable is a field.
     */
    private void scheduleSearch() {
        this.removeCallbacks(this.mSearchRunnable);
        this.postDelayed(this.mSearchRunnable, SEARCH_DELAY_MS);
    }

    private void initViews() {
        // Inflates with this view as the parent, so the returned root is this view and ButterKnife
        // finds the child ids under it.
        View contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_emoji_search, this);
        ButterKnife.bind(this, contentView);

        // Makes the keyboard show a search key, which is handled in onEditorAction.
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditSearch.setTextSize(16);
        mEditSearch.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mEditSearch.setPadding(BaseLayout.getDp8(), 0, BaseLayout.getDp8(), 0);
        mEditSearch.setTextColor(getResources().getColor(R.color.color_day_909399));
        mEditSearch.setHintTextColor(getResources().getColor(R.color.color_day_909399));
        mEditSearch.setHint(R.string.search_emoji);
        mEditSearch.setFocusableInTouchMode(true);
        mEditSearch.setFocusable(true);
        mEditSearch.setOnTouchListener((v, event) -> onClearTouch(v, event));

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getResources().getColor(R.color.color_4dcccccc_4d606266));
        gd.setCornerRadius(BaseLayout.getDp8());
        mEditSearch.setBackground(gd);
        // The search icon sits in the left slot at 14dp square. afterTextChanged reads slot 0 back
        // so the icon survives when the clear icon is toggled.
        Drawable drawable = getResources().getDrawable(R.drawable.media_share_search);
        drawable.setBounds(0, 0, BaseLayout.getDp14(), BaseLayout.getDp14());
        mEditSearch.setCompoundDrawables(drawable, null, null, null);

        mEditSearch.setCompoundDrawablePadding(BaseLayout.getDp8());
        this.mRvSearch.setItemViewCacheSize(8);
        this.mRvSearch.setHasFixedSize(true);
        // Eight columns per row of results.
        this.mRvSearch.setLayoutManager(new GridLayoutManager(this.getContext(), 8));
        this.mAdapter = new SearchAdapter();
        this.mAdapter.setHasStableIds(true);
        this.mRvSearch.setAdapter(this.mAdapter);
    }

    /**
     * Empty input shows the no-results text and an empty grid.
     */
    private void setSearchResult(List<String> result) {
        if (result.isEmpty()) {
            this.mTvNoResults.setVisibility(VISIBLE);
            this.mAdapter.setData2(Collections.emptyList());
        } else {
            this.mTvNoResults.setVisibility(GONE);
            List<SearchHit> hits = new ArrayList<>(result.size());
            // Maps each source item to its index. Lookups with new EmojiItem(name) hit only if
            // EmojiItem equality matches a source item. A duplicate item keeps its last index.
            Map<EmojiItem, Integer> indexMap = new LinkedHashMap<>();
            for(int i = 0; i < this.mDataSource.getData().size(); ++i) {
                indexMap.put(this.mDataSource.getItem(i), i);
            }
            // Names with no matching source item are dropped.
            for(String name : result) {
                if (indexMap.get(new EmojiItem(name)) != null) {
                    int index = indexMap.get(new EmojiItem(name));
                    if (index >= 0) {
                        hits.add(new SearchHit(name, index));
                    }
                }
            }
            // Example: result [b, a] with a at index 3 and b at index 10 is shown as a, b.
            Collections.sort(hits, (o1, o2) -> compareByIndex(o1, o2));
            List<EmojiItem> emotList = new ArrayList<>();
            for(SearchHit hit : hits) {
                emotList.add(new EmojiItem(hit.emojiText));
            }
            this.mAdapter.setData2(emotList);
        }
    }

    /**
     * Reads the field when it runs, not when it was scheduled, so it always searches the latest
     * text.
     */
    private Runnable mSearchRunnable = new Runnable() {
        // Ignores results that belong to an outdated query
        private void deliverResult(String expectQuery, String currentQuery, List<String> result) {
            // Drops a result whose reported query differs from the text currently in the field.
            // This keeps a slow, stale search from overwriting newer results.
            if (TextUtils.equals(expectQuery, currentQuery)) {
                setSearchResult(result);
            }
        }

        @Override
        public void run() {
            String query = mEditSearch.getEditableText().toString();
            // The current text is read again when the callback fires and compared with the query
            // the searcher reports.
            EmojiSearcher.getInstance(getContext()).search(query, (expectQuery, result) -> deliverResult(expectQuery, mEditSearch.getEditableText().toString(), result));
        }
    };

    /**
     * Empty text cancels any pending search and hides the grid, divider and no-results text.
     * Non-empty text shows the grid and divider and schedules a search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            this.removeCallbacks(this.mSearchRunnable);
            this.mTvNoResults.setVisibility(GONE);
            this.mDivider.setVisibility(GONE);
            this.mRvSearch.setVisibility(GONE);
        } else {
            this.mDivider.setVisibility(VISIBLE);
            this.mRvSearch.setVisibility(VISIBLE);
            this.scheduleSearch();
        }
        // Keeps the leading search icon and adds the clear icon at the end only while there is
        // text.
        this.mEditSearch.setCompoundDrawablesRelative(this.mEditSearch.getCompoundDrawables()[0], null, TextUtils.isEmpty(s) ? null : this.getClearDrawable(), null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Listeners are registered per attach and removed in onDetachedFromWindow, so repeated attach
     * and detach do not register them twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mEditSearch.setOnEditorActionListener(this);
        this.mEditSearch.addTextChangedListener(this);
    }

    /**
     * Cancelling mSearchRunnable stops a pending search from running after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIvShrink.setVisibility(GONE);
        this.mEditSearch.setOnEditorActionListener(null);
        this.mEditSearch.removeTextChangedListener(this);
        KeyboardUtils.hideSoftInput(mEditSearch);
        this.removeCallbacks(this.mSearchRunnable);
    }

    /**
     * The keyboard's search key searches at once, skipping the debounce and the stale-query check,
     * and returns true to consume the action.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = mEditSearch.getEditableText().toString();
            EmojiSearcher.getInstance(getContext()).search(query, (expectQuery, result) -> onSearchResult(expectQuery, result));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Creates one holder type. Data arrives through setData2 from setSearchResult.
     */
    private class SearchAdapter extends EmojiBaseAdapter<EmojiItem> {
        @Override
        public @NonNull
        BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return EmojiHolder.create(parent.getContext(), mPanelConfig, mIconSize, mPadding, false, mListener);
        }
    }
}
