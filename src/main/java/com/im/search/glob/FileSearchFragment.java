/*
 * Hosts a ManualDownloadView that fills the whole fragment and forwards each search's input text
 * and filter to it. The view reports a result count back through onLoadFinished, which drives the
 * base fragment's empty state. The view is created in onCreateView, its listener is attached in
 * onViewCreated, and it is refreshed on every resume.
 */
package com.im.search.glob;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.common.filetransfer.manual.ManualDownloadView;
import com.im.search.model.SearchFilter;

import kotlin.Unit;

public class FileSearchFragment extends GlobalSearchBaseFragment {

    private ManualDownloadView downloadView;

    private void loadSearchResults(String inputText, SearchFilter filter) {
        // Searches issued before onCreateView has run are dropped, not queued.
        if (downloadView != null) {
            downloadView.search(inputText, filter);
        }
    }

    /**
     * Returns null where Kotlin expects Unit; a count of 0 passes true to updateEmptyView and any
     * other count passes false.
     */
    private Unit onLoadFinished(Integer integer) {
        LogUtils.debug("TAG", "onViewCreated: " + integer);
        updateEmptyView(integer == 0);
        return null;
    }

    @Override
    public void performSearch() {
        String inputText = getInputText();
        SearchFilter filter = getCurrentFilter();
        loadSearchResults(inputText, filter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        downloadView = new ManualDownloadView(inflater.getContext());
        frameLayout.addView(downloadView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        downloadView.refresh();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadView.setLoadFinishListener(this::onLoadFinished);
    }
}
