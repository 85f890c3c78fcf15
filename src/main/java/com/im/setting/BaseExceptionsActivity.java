/*
 * Builds a shared exceptions screen on top of BaseUI. onCreate inflates the layout and binds the
 * views, then creates the add row. When the subclass allows, it also creates a delete-all row and
 * a toolbar edit button, and it forwards every search edit to the subclass. Subclasses answer the
 * abstract hooks and decide where the header rows appear, while the helpers keep the item list and
 * toggle the header.
 */
package com.im.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.widget.SwipeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A searchable list of exceptions: an "add" row on top, an optional "delete all" row below, an
 * edit button in the toolbar and a delete bar for the rows selected in edit mode. Subclasses fill
 * the list and keep {@link #items}, the full list that a search filters.
 */
public abstract class BaseExceptionsActivity<T> extends BaseUI {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.search_edit)
    protected EditText searchEdit;
    @BindView(R.id.delete_ll)
    protected View deleteLl;

    protected View headerView;
    protected View deleteAllView;
    protected TextView titleRightView;
    protected Drawable emptyView;
    protected final SwipeManager searchHelper = new SwipeManager();
    /**
     * Replaced wholesale by setItems but changed in place by insertItem, so a reference taken
     * earlier goes stale after setItems.
     */
    protected List<T> items = new ArrayList<>();
    /**
     * Set only in onCreate; calling setAddText before that point throws a NullPointerException.
     */
    private TextView addText;

    protected abstract void onAddClick();

    protected abstract boolean isDeleteAllEnabled();

    protected abstract void deleteAll();

    protected abstract void onSearchTextChanged(Editable text);

    protected abstract void editItem(View view);

    protected boolean isEditEnabled() {
        return true;
    }

    /**
     * isDeleteAllEnabled and isEditEnabled run inside a subclass's super.onCreate call, before any
     * code that follows that call in the subclass's own onCreate, so they must not rely on state
     * set there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exceptions);
        // Must follow setContentView, because ButterKnife looks up the bound views in the content
        // just set.
        ButterKnife.bind(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = ContextCompat.getDrawable(this, R.drawable.no_result);

        addText = createRow(R.string.add);
        addText.setOnClickListener(v -> onAddClick());
        // The add and delete-all rows are created but not attached to any parent here; the
        // subclass places them.
        headerView = addText;
        if (isDeleteAllEnabled()) {
            // When delete-all is disabled, deleteAllView stays null, as titleRightView does when
            // editing is off.
            deleteAllView = createRow(R.string.setting_exceptions_delete_all);
            deleteAllView.setOnClickListener(v -> deleteAll());
        }
        if (isEditEnabled()) {
            titleRightView = createRow(R.string.browse_edit_image);
            titleRightView.setOnClickListener(this::editItem);
            ((ViewGroup) findViewById(R.id.common_toolbar_right)).addView(titleRightView);
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires after every change, including text set from code, and passes on the live
            // Editable.
            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s);
            }
        });
    }

    private TextView createRow(@StringRes int text) {
        TextView row = new TextView(this);
        // Full width and wrapped height, with the dp_16 dimension as padding on all four sides.
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        return row;
    }

    protected void setAddText(@StringRes int text) {
        addText.setText(text);
    }

    /** The full list keeps its own copy, so the rows that a search shows do not change it. */
    protected void setItems(List<T> list) {
        items = new ArrayList<>(list);
    }

    /**
     * The index must lie between 0 and the list's size, else ArrayList throws
     * IndexOutOfBoundsException.
     */
    protected void insertItem(int index, T item) {
        items.add(index, item);
    }

    protected void showHeader() {
        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the row's space, unlike INVISIBLE.
     */
    protected void hideHeader() {
        headerView.setVisibility(View.GONE);
    }
}
