/*
 * Placeholder search page that keeps HistoryFileFragment's input text and filter accessors but
 * only logs each search request and shows a single divider view as its whole body.
 */
package com.im.search.glob;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.HistoryFileFragment;
import com.im.common.util.ViewUtils;

public class DefaultSearchFragment extends HistoryFileFragment {
    @Override
    public void performSearch() {
        LogUtils.debug("DefaultFragment", "onInputChange:" + getInputText() + "|" + getCurrentFilter());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page body is only this divider, so nothing the search logs ever appears on screen.
        return ViewUtils.createDividerView(getContext(), -1);
    }
}
