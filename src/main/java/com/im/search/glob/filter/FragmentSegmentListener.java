package com.im.search.glob.filter;

import com.im.common.widget.segment.SegmentSelectionHelper;
import com.im.common.widget.segment.Segmenter;

/**
 * 基于 [Fragment] 的分段选择监听器，将选中事件委托到 [GlobFileSearchFragment.handleSegmentSelected]。
 */
public final class FragmentSegmentListener implements Segmenter.OnSegmentSelectedListener {
    public final GlobFileSearchFragment fragment;

    public FragmentSegmentListener(GlobFileSearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Unselection is passed to SegmentSelectionHelper with this listener; only a selection
     * reaches the fragment.
     */
    @Override
    public void onSegmentUnselected(Segmenter.SegmentItem item) {
        SegmentSelectionHelper.notifyUnselected(this, item);
    }

    @Override
    public final void onSegmentSelected(Segmenter.SegmentItem item) {
        GlobFileSearchFragment.handleSegmentSelected(fragment, item);
    }
}
