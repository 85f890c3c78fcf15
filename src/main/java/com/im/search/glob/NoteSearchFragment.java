/*
 * Hosts a NoteSearchView as the whole fragment and pushes the current input text into it; the
 * filter is not used. The view is configured in onViewCreated, then gets its load listener and the
 * initial text in onActivityCreated, and its reported count drives the empty state. skipNextResume
 * suppresses the refresh on the first resume after the view is created, because the initial text
 * was just applied.
 */
package com.im.search.glob;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.notebook.ui.view.NoteSearchView;

public class NoteSearchFragment extends GlobalSearchBaseFragment {

    private NoteSearchView noteSearchView;
    private boolean skipNextResume;

    private void applySearchText(String inputText) {
        if (noteSearchView != null) {
            noteSearchView.setSearchText(inputText);
        }
    }

    private void onLoadFinished(int count) {
        updateEmptyView(count == 0);
    }

    @Override
    public void performSearch() {
        String inputText = getInputText();
        applySearchText(inputText);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noteSearchView.setLoadFinishListener(this::onLoadFinished);
        applySearchText(getInputText());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the container's context, so the fragment must be added to a parent container.
        return new NoteSearchView(container.getContext());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after onViewCreated is skipped; every later resume reloads the
        // list.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            if (noteSearchView != null) {
                noteSearchView.refreshList();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noteSearchView = (NoteSearchView) view;
        noteSearchView.setShowDefaultPage(true);
        noteSearchView.setOnlyNote(true);
        skipNextResume = true;
    }
}
