/*
 * Shows a note search field over a results view. initSearch forwards each text change from
 * SearchLayout to NoteSearchView, closes the activity when the field loses focus and, when a
 * result is picked, hides the keyboard and writes that entry into the field. Focus and the
 * keyboard are requested 100 ms after setup.
 */
package com.im.notebook.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.connection.ManagerRegistry;
import com.dorlalor.im.R;
import com.im.common.activity.BaseUI;
import com.im.main.CurrentUser;
import com.im.notebook.ui.view.NoteSearchView;
import com.im.notebook.ui.view.SearchLayout;

/**
 * Search screen for notes, hosting a {@link NoteSearchView}.
 */
public class NoteSearchActivity extends BaseUI {
    private SearchLayout searchLayout;
    private NoteSearchView searchView;

    private void initSearch() {
        this.searchLayout = (SearchLayout) findViewById(R.id.search_layout);
        this.searchView = (NoteSearchView) findViewById(R.id.search_view);
        this.searchView.setItemSelectedListener(this::onItemSelected);
        this.searchLayout.setStateChangeListener(new SearchLayout.StateChangeListener() {
            @Override
            public void onFocused() {
            }

            @Override
            public void onUnfocused() {
                finish();
            }

            @Override
            public void onSearchTextChanged(String text) {
                NoteSearchActivity.this.searchView.setSearchText(text);
            }
        });
        // The 100 ms delay defers the focus request and the soft keyboard until after the current
        // setup has run.
        this.searchLayout.postDelayed(()-> focusSearch(), 100);
    }

    private void onItemSelected(String element) {
        setSoftInputVisible(false);
        this.searchLayout.setText(element);
    }

    private void focusSearch() {
        this.searchLayout.requestSearchFocus();
        setSoftInputVisible(true);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, NoteSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        transactionAllowed = ManagerRegistry.INSTANCE.isScreenLocked();
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.activity_note_search);

        // With the screen locked, the fixed account 1 is used instead of the signed-in user.
        accountId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1L : CurrentUser.getUserId();

        initSearch();
    }

}
