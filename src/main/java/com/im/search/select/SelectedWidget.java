/*
 * Shows the chosen selector entries as a horizontal strip of head images beside a search box. The
 * full selection is kept in selectList, with its keys in selectedKeys so that each key is added
 * only once. While the search box has focus, the strip is "stacked": the adapter holds at most the
 * last seven items, drawn overlapping through negative left margins, and losing focus restores the
 * full list. In an empty search box, backspace first dims the last item and a second backspace
 * removes it, using the same click callback the strip items use. Removals made through removeItem
 * with notification are reported to the OnRemoveListener.
 */
package com.im.search.select;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.view.HorizontalRecyclerView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.view.DelEditText;
import com.im.search.select.bean.ISelectorViewData;
import com.im.search.select.bean.SearchResultData;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectedWidget extends RelativeLayout {

    private final Context context;
    /**
     * The full ordered selection. While stacked, the adapter may hold only its last maxCount
     * entries.
     */
    private final List<ISelectorViewData> selectList = new ArrayList<>();
    /**
     * Keys of the entries in selectList. addItem and addItems use them to reject duplicates, and
     * containsItem reads them.
     */
    private final Set<String> selectedKeys = new HashSet<>();
    private HorizontalRecyclerView selectRecycler;
    private SelectedAdapter adapter;
    private DelEditText searchView;
    private LinearLayoutManager layoutManager;
    /**
     * Mirrors the search box focus. It is written last in setFocusedState, so repeated focus
     * events with the same value are ignored.
     */
    private boolean focused;
    /**
     * The most rows the adapter keeps while stacked.
     */
    private final int maxCount = 7;
    /**
     * Set by the backspace path so that onItemClick removes the item even while focused, instead
     * of only closing the search. The next onItemClick clears it.
     */
    private boolean suppressCallback;
    private static final int itemSpacing = ApplicationUtil.getDimensionInt(R.dimen.dp_10);
    /**
     * The strip height, read on the first layout of the search area. Every item holder uses it for
     * card size and corner radius. It is static, so all widgets share it.
     */
    private static int itemSize;
    private LinearLayout searchLayout;
    /**
     * Zero until the first layout pass of the search area. Once it is nonzero, the one-time
     * measuring in the layout listener is skipped.
     */
    private int searchLayoutHeight;
    private ImageView searchImage;
    /**
     * Pixel width of the hint text plus the search box's right padding. The box is hidden when the
     * search area minus the icon is not wider than this.
     */
    private int hintWidth;
    /**
     * Width of the search icon plus its left and right margins, set on the first layout.
     */
    private int imageWidth;
    private OnRemoveListener removeListener;
    /**
     * Cleared when the widget is detached from its window.
     */
    private final Map<String, Drawable> drawableCache = new HashMap<>();

    public SelectedWidget(Context context) {
        this(context, null);
    }

    public SelectedWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Intercepts backspace key events and manages deletion logic for the search input field.
    private boolean onDeleteKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of backspace is handled. Key-up and other keys return false, so the
        // field processes them normally.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Check if search input is empty
            String text = searchView.getText().toString();
            // Two-step deletion applies only when the box is empty and something is selected. With
            // text present, backspace edits the text as usual.
            if (text.length() <= 0 && getCount() > 0) {
                // Check if deletion is pending confirmation
                if (adapter.isDeletePending()) {
                    // Cancel pending deletion
                    adapter.setDeletePending(false);
                    // Perform actual deletion
                    suppressCallback = true;
                    // suppressCallback is set first so onItemClick skips its focused branch (clear
                    // focus, hide keyboard) and removes the last entry of selectList instead.
                    itemClickCallback.onCallBack(getSelectList().get(getCount() - 1));
                } else {
                    // Mark item for potential deletion
                    adapter.setDeletePending(true);
                    // Rebinding the last row makes onBindViewHolder draw it at 0.4 alpha as the
                    // deletion candidate.
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
                // Returning true consumes the key, so the field does not also handle it.
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Used as the click listener of the search area. It shows the box (the layout width check may
     * have hidden it) and focuses it before asking the input method for the keyboard.
     */
    private void showSearchInput(View v) {
        searchView.setVisibility(View.VISIBLE);
        searchView.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchView, 0);
    }

    /**
     * Shared by taps on strip items and by the backspace path in onDeleteKey.
     */
    CallbackUtils.Callback2<ISelectorViewData> itemClickCallback = data -> {
        onItemClick(data);
    };

    private void onItemClick(ISelectorViewData data) {
        // While the box is focused, a tap on a head only closes the search: focus is dropped
        // (which unstacks through setFocusedState), any query is cleared and the keyboard is
        // hidden. Nothing is removed in that case.
        if (focused && !suppressCallback) {
            searchView.clearFocus();
            if (!TextUtils.isEmpty(getSearchText())) {
                setSearchText(null);
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        } else {
            // Consumes the one-shot flag set by backspace so that later taps behave normally.
            suppressCallback = false;
            if (data != null) {
                removeItem(data, true);
            }
        }
    }

    public interface OnRemoveListener {
        void onRemove(ISelectorViewData data);
    }

    /**
     * 更新搜索区左边距
     */
    private void updateSearchMargin() {
        // A selection gets a gap of itemSpacing before the search area, and an empty selection
        // gets none. Layout params are only reassigned when the value actually changes.
        if (selectList != null) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
            if (selectList.size() > 0) {
                if (margin.leftMargin != itemSpacing) {
                    margin.leftMargin = itemSpacing;
                    searchLayout.setLayoutParams(margin);
                }
            } else {
                if (margin.leftMargin != 0) {
                    margin.leftMargin = 0;
                    searchLayout.setLayoutParams(margin);
                }
            }
        }
    }

    public void removeItem(ISelectorViewData data, boolean isNotify) {
        // indexOfItem matches on key and type within the adapter rows, which may be only the
        // stacked tail of selectList.
        int index = adapter.indexOfItem(data);
        if (index != -1) {
            ISelectorViewData lastItem = null;
            // While stacked with more than seven items, removing a visible row pulls in the entry
            // just before the window. Example: with 10 items the window is indices 3 to 9, so
            // lastItem is selectList.get(10 - 7 - 1), index 2, which keeps seven rows shown.
            if (focused && selectList.size() > maxCount) {
                lastItem = selectList.get(selectList.size() - maxCount - 1);
            }
            adapter.removeItemAt(index, lastItem);
        }
        // The selection and key set are updated even when the item has no adapter row (index -1),
        // such as an entry outside the stacked window.
        selectList.remove(data);
        selectedKeys.remove(data.getKey());
        updateSearchMargin();
        if (isNotify) {
            if (removeListener != null) {
                removeListener.onRemove(data);
            }
        }
    }

    public int getCount() {
        return selectList.size();
    }

    public String getSearchText() {
        return searchView.getText().toString();
    }

    public List<ISelectorViewData> getSelectList() {
        return selectList;
    }

    /** 添加选择的item */
    public void addItem(@NonNull ISelectorViewData newItem) {
        // A key already selected is ignored, so re-selecting an entry changes nothing.
        if (selectedKeys.contains(newItem.getKey())) {
            return;
        }
        selectList.add(newItem);
        selectedKeys.add(newItem.getKey());
        // A stacked strip keeps at most seven rows, so its oldest visible row is dropped before
        // the new one is appended. selectList still keeps every entry.
        if (focused && adapter.getItemCount() >= maxCount) {
            adapter.removeItemAt(0, null);
        }
        adapter.appendItem(newItem);
        // An unfocused strip scrolls to reveal the new last item. A stacked strip shows only its
        // tail and is not scrolled.
        if (!focused) {
            selectRecycler.scrollToPosition(adapter.getItemCount() - 1);
        }
        updateSearchMargin();
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setSearchText(String text) {
        searchView.setText(text);
    }

    public void setTextChangedListener(TextWatcher watcher) {
        // Watchers are added alongside existing ones rather than replacing them. A null watcher is
        // ignored.
        if (watcher != null && searchView != null) {
            searchView.addTextChangedListener(watcher);
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_contact_select_area_widget, this);
        searchView = contentView.findViewById(R.id.searchView);
        String hint = searchView.getHint().toString();
        TextPaint textPaint = searchView.getPaint();
        Rect bounds = new Rect();
        textPaint.getTextBounds(hint, 0, hint.length(), bounds);
        // Measured with the box's own paint, so hintWidth is the pixel width of the hint text plus
        // the right padding.
        hintWidth = bounds.right - bounds.left + searchView.getPaddingRight();
        selectRecycler = contentView.findViewById(R.id.contact_select_area);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        selectRecycler.setLayoutManager(layoutManager);
        // Item and layout animations are off, so the margin changes made during rebinding show
        // without animation.
        selectRecycler.setItemAnimator(null);
        selectRecycler.setLayoutAnimation(null);
        // The adapter gets the same callback that onDeleteKey invokes, so taps and backspace
        // deletions share one removal path.
        adapter = new SelectedAdapter(itemClickCallback);
        selectRecycler.setAdapter(adapter);
        // Needs searchView to be assigned already, because it attaches the focus and key listeners
        // to it.
        initListeners();

        searchImage = findViewById(R.id.searchImage);
        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(this::showSearchInput);
        searchLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once, on the first layout. It records the area height, limits the strip
                // width, sets the icon margin, computes imageWidth and stores itemSize for the
                // item holders.
                if (searchLayoutHeight == 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
                    searchLayoutHeight = layoutParams.height;
                    // Leaves room to the right of the strip for a search area as wide as it is
                    // tall, plus the itemSpacing gap.
                    selectRecycler.setMaxWidth(right - layoutParams.height - itemSpacing - left);
                    layoutParams = (ViewGroup.MarginLayoutParams) searchImage.getLayoutParams();
                    layoutParams.leftMargin = BaseAndroidUtilities.dp(9.5f);
                    imageWidth = layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin;
                    searchImage.setLayoutParams(layoutParams);
                    itemSize = selectRecycler.getLayoutParams().height;
                }
                // When the search area is exactly as wide as it is tall, it is a square and gets
                // the circle background. Otherwise it gets the panel background.
                if (searchLayoutHeight == (right - left)) {
                    searchLayout.setBackgroundResource(R.drawable.bg_search_panel_circle);
                } else {
                    searchLayout.setBackgroundResource(R.drawable.bg_search_panel);
                }

                // Example: width 300, imageWidth 40 and hintWidth 200 give 260 > 200, so the box
                // is shown. At width 230, 190 is not more than 200, so the box is hidden.
                if ((right - left - imageWidth) > hintWidth) {
                    searchView.setVisibility(VISIBLE);
                } else {
                    searchView.setVisibility(GONE);
                }
            }
        });
    }

    private void initListeners() {
        // Focus changes on the search box drive stacking and unstacking of the strip.
        searchView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusedState(hasFocus);
            }
        });
        searchView.setOnKeyListener(this::onDeleteKey);
    }

    // Appends the given items to the adapter's dataset, or shows the last maxCount when stacked.
    private void updateAdapter(List<ISelectorViewData> data) {
        // Runs 100 ms after addItems. When stacked with more than seven entries, the rows are
        // replaced with the last seven of selectList rather than appended, so the window stays
        // capped.
        if (focused && selectList.size() > maxCount) {
            adapter.setData2(selectList.subList(selectList.size() - maxCount, selectList.size()));
        } else {
            adapter.appendData(data);
        }
    }

    /** 切换聚焦状态 */
    private void setFocusedState(boolean isFocused) {
        if (focused == isFocused) {
            return;
        }
        adapter.setStacked(isFocused);
        // The dataset changes only above seven entries. Gaining focus keeps the last seven, and
        // losing focus restores the whole list scrolled to its end. With fewer entries, only
        // margins change, so a full rebind is enough.
        if (selectList.size() > maxCount) {
            if (isFocused) {
                adapter.setData2(selectList.subList(selectList.size() - maxCount, selectList.size()));
            } else {
                adapter.setData2(selectList);
                selectRecycler.scrollToPosition(adapter.getItemCount() - 1);
            }
        } else {
            if (selectRecycler.isLayoutRequested()) {
                selectRecycler.scrollBy(0, 1);
                selectRecycler.scrollBy(0, -1);
            }
            adapter.notifyDataSetChanged();
        }
        focused = isFocused;
    }

    public SelectedWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Views and listeners are created before the detach listener is attached.
        initViews();

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (drawableCache != null) {
                    drawableCache.clear();
                }
            }
        });
    }


    /**
     * Holds the strip rows. deletePending dims the last row, and stacked switches onBindViewHolder
     * to overlapping margins.
     */
    private static class SelectedAdapter extends BaseRecyclerAdapter<ISelectorViewData> {

        CallbackUtils.Callback2<ISelectorViewData> clickCallback;
        boolean deletePending;
        private boolean stacked;

        public SelectedAdapter(CallbackUtils.Callback2<ISelectorViewData> callback) {
            this.clickCallback = callback;
        }

        public void setStacked(boolean stacked) {
            this.stacked = stacked;
        }

        // Removes deletion-pending state and triggers UI update if necessary.
        private void cancelDeletePending() {
            // Any add or remove clears a pending deletion and rebinds the last row so it is no
            // longer dimmed.
            if (data.size() > 0 && isDeletePending()) {
                setDeletePending(false);
                notifyItemChanged(data.size() - 1);
            }
        }

        // Sets the left margin of the given view.
        private void applyLeftMargin(View view, int position, int newMargin) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            margin.leftMargin = newMargin;
            view.setLayoutParams(margin);
        }

        /** 追加item */
        public void appendItem(ISelectorViewData newItem) {
            cancelDeletePending();
            data.add(newItem);
            // The first item triggers a full dataset change, and later ones a single insert at the
            // end.
            if (data.size() == 1) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(data.size() - 1);
            }
        }

        /** 获取item在列表的索引 */
        public int indexOfItem(ISelectorViewData item) {
            int index = 0;
            for (ISelectorViewData checkItem : data) {
                // An entry must match both key and type. The first match's index is returned, or
                // -1 when there is none.
                if (TextUtils.equals(checkItem.getKey(), item.getKey()) && checkItem.getType() == item.getType()) {
                    return index;
                }
                index++;
            }
            return -1;
        }

        public boolean isDeletePending() {
            return deletePending;
        }

        @NonNull
        @Override
        public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every view type gets the same head-image holder.
            return new SelectedItemHolder(parent.getContext(), clickCallback);
        }

        /** 移除item */
        public void removeItemAt(int index, ISelectorViewData topItem) {
            cancelDeletePending();
            data.remove(index);
            // Without topItem, this is a plain removal. When stacked, rows from index onward are
            // rebound because their overlap margin depends on position.
            if (topItem == null) {
                notifyItemRemoved(index);
                if (stacked) {
                    for (int a = index; a < data.size(); a++) {
                        notifyItemChanged(a);
                    }
                }
            } else {
                // topItem refills the stacked window at the front, so the row count stays the
                // same. Rows 0 to index shift by one and are rebound. Example: removing index 3
                // rebinds rows 0 to 3, while rows 4 to 6 keep their positions.
                data.add(0, topItem);
                for (int a = 0; a < index + 1; a++) {
                    notifyItemChanged(a);
                }
            }
            setDeletePending(false);
        }

        public void setDeletePending(boolean deletePending) {
            this.deletePending = deletePending;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
            super.onBindViewHolder(holder, position);
            // Only the last row is dimmed, and only while a deletion is pending.
            if (holder instanceof SelectedItemHolder) {
                ((SelectedItemHolder) holder).setDimmed(deletePending && position == data.size() - 1);
                if (data.size() <= 0 || position >= data.size()) {
                    return;
                }
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                // Stacked rows after the first get a negative left margin of (80 - position
                // squared) percent of the row width plus its right margin, so later rows overlap
                // less.
                if (stacked) {
                    if (position == 0) {
                        if (margin.leftMargin != 0) {
                            margin.leftMargin = 0;
                            holder.itemView.setLayoutParams(margin);
                        }
                    } else {
                        // Example: width 40 and right margin 6 give 46. Position 1 gives -46 * 79
                        // * 0.01, truncated to -36. Position 6 gives -46 * 44 * 0.01, truncated to
                        // -20.
                        float coefficient = (80 - position * position);
                        float product = -(margin.width + margin.rightMargin) * coefficient * 0.01f;
                        if (margin.leftMargin != (int) product) {
                            margin.leftMargin = (int) product;
                            holder.itemView.setLayoutParams(margin);
                        }
                    }
                } else {
                    // Unstacked rows have any leftover overlap margin reset to 0.
                    if (margin.leftMargin != 0) {
                        if (position == 0) {
                            margin.leftMargin = 0;
                            holder.itemView.setLayoutParams(margin);
                        } else {
                            applyLeftMargin(holder.itemView, margin.leftMargin, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * One strip item: a white card wrapping a head image. Tapping it passes the holder's current
     * item to the shared click callback.
     */
    private static class SelectedItemHolder extends BaseViewHolder2<ISelectorViewData> {

        HeadImageView headView;
        CallbackUtils.Callback2<ISelectorViewData> clickCallback;

        public SelectedItemHolder(Context context, CallbackUtils.Callback2<ISelectorViewData> clickCallban) {
            super(createItemView(context));
            this.clickCallback = clickCallban;
            itemView.setOnClickListener(v -> {
                onItemViewClick(clickCallban, v);
            });
        }

        // Creates the card-wrapped head image view.
        private static ViewGroup createItemView(Context context) {
            // Reads the static itemSize, so a card's size and radius come from the strip height
            // recorded on the first layout. A radius of half the size makes the card round.
            CardView parent = new CardView(context);
            parent.setRadius(itemSize * 0.5f);
            parent.setCardElevation(0f);
            parent.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));

            LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
            layoutParams.setMargins(0, 0, BaseAndroidUtilities.dp(6f), 0);
            parent.setLayoutParams(layoutParams);

            HeadImageView headImageView = new HeadImageView(context);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int p = BaseAndroidUtilities.dp(1.5f);
            frameParams.setMargins(p, p, p, p);
            frameParams.gravity = Gravity.CENTER;
            headImageView.setLayoutParams(frameParams);
            parent.addView(headImageView);
            return parent;
        }

        private void onItemViewClick(CallbackUtils.Callback2<ISelectorViewData> clickCallbank, View view) {
            clickCallbank.onCallBack(data);
        }

        @Override
        public void bindData(int position, ISelectorViewData data) {
            // Search results whose head is square get a corner radius of one eighth of itemSize
            // instead of one half. Example: itemSize 40 gives a radius of 5 instead of 20.
            boolean isDarkTheme = data instanceof SearchResultData ? ((SearchResultData) data).getData().isSquareHead() : false;
            CardView parent = (CardView) headView.getParent();
            parent.setRadius(isDarkTheme ? itemSize * 0.125f : itemSize * 0.5f);
            data.loadHead(headView);
        }

        @Override
        public void initView(View view) {
            ViewGroup viewGroup = (ViewGroup) view;
            // The head image is the card's only child, added in createItemView.
            headView = (HeadImageView) viewGroup.getChildAt(0);
        }

        public void setDimmed(boolean isDimmed) {
            headView.setAlpha(isDimmed ? 0.4f : 1.0f);
        }
    }

    public boolean containsItem(ISelectorViewData item) {
        // Checks by key only, unlike indexOfItem, which also compares type.
        return selectedKeys.contains(item.getKey());
    }

    public void addItems(List<ISelectorViewData> items) {
        List<ISelectorViewData> added = new ArrayList<>();
        // Keys are added as the loop runs, so duplicates within items are skipped as well as ones
        // already selected.
        for (ISelectorViewData item : items) {
            if (selectedKeys.contains(item.getKey())) {
                continue;
            }
            selectList.add(item);
            selectedKeys.add(item.getKey());
            added.add(item);
        }
        // selectList and the keys change at once, but the adapter gets only the newly added items,
        // 100 ms later on the main thread.
        ApplicationUtil.postToMainDelayed(() -> updateAdapter(added), 100L);
    }

    public void clearAll() {
        // Empties the rows, the selection and the query without calling the remove listener.
        adapter.setData2(new ArrayList<>());
        if (selectList != null) {
            selectList.clear();
            selectedKeys.clear();
        }
        if (searchView != null) {
            searchView.setText("");
        }
    }

    public void collapseSearch() {
        // Hides the strip and gives the search area a fixed 16dp left margin. A later
        // updateSearchMargin call can replace that margin.
        selectRecycler.setVisibility(GONE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
        layoutParams.leftMargin = (int) getContext().getResources().getDimension(R.dimen.dp_16);
        searchLayout.setLayoutParams(layoutParams);
    }
}
