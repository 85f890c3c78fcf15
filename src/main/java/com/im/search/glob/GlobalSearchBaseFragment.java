/*
 * Base class for the tabs of the global search screen, which reach the shared search input, search
 * type, filter state and saved filters through a GlobalSearchHost. onAttach picks the host, so
 * every host-backed method needs the fragment to be attached first. When the context is not a
 * host, a fallback host stands in that reports no input, type -1 and an empty filter. Subclasses
 * override the empty hooks (search, loading, filters, back) and can use updateEmptyView to show a
 * "no result" placeholder inside their own root view.
 */
package com.im.search.glob;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.common.view.EmptyView;
import com.im.main.CurrentUser;
import com.im.search.glob.filter.SavedFilterManager;
import com.im.search.model.SearchFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class GlobalSearchBaseFragment extends Fragment {

    /**
     * Set only in onAttach; the getters that read it fail with a NullPointerException if called
     * earlier.
     */
    private GlobalSearchHost host;
    private EmptyView emptyView;
    private int type;

    /**
     * Created lazily and attached to this fragment's root view the first time it is needed, then
     * started hidden so that only updateEmptyView decides when it shows.
     */
    private EmptyView getEmptyView() {
        if (emptyView != null) {
            return emptyView;
        }
        emptyView = EmptyView.addTo(getContainerView()).setIconRes(R.drawable.no_result).setTitleRes(R.string.no_search_result);
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * Returns false so the touch still reaches the view after the keyboard is hidden.
     */
    private static boolean onTouchHideKeyboard(View view, MotionEvent motionEvent) {
        KeyboardUtils.hideSoftInput(view.getWindowToken());
        return false;
    }

    @Deprecated
    protected Conversation getConversation2() {
        // The input layout is only read when the host says input is available, because the
        // fallback host returns null for it.
        if (!isInputAvailable()) {
            return null;
        }
        return getInputLayout().getConversation();
    }

    protected int getSearchType() {
        return host.getSearchType();
    }

    public ViewGroup getContainerView() {
        return (ViewGroup) getView();
    }

    protected String getInputText() {
        if (!isInputAvailable()) {
            return "";
        }
        return getInputLayout().getInput();
    }

    public abstract void performSearch();

    protected GlobSearchInputLayout getInputLayout() {
        return host.getInputLayout();
    }

    public void onLoadingChanged(boolean loading) {
    }

    public String getSearchName() {
        return "";
    }

    public boolean isSearchable() {
        return false;
    }

    public SavedFilterManager getFilterManager() {
        return host.getSavedFilters();
    }

    /**
     * Works on a copy, so clearing lists here leaves the host's filter untouched. Type 0 keeps
     * both lists; any other type drops the message types; types 6 and 7 also drop the mentioned
     * users. For example, type 3 keeps the mentioned users, while type 6 clears both lists.
     */
    protected SearchFilter getCurrentFilter() {
        SearchFilter filter = host.getSearchFilter().copy();
        if (type != 0) {
            filter.setMessageTypes(new ArrayList<>());
        }
        if (type == 7 || type == 6) {
            filter.setMentioneds(new ArrayList<>());
        }
        return filter;
    }

    public void refreshData() {
    }

    /**
     * Returns a new empty map on each call unless a subclass overrides it.
     */
    public Map<String, MultiItemBean<BaseShow>> getShowCache() {
        return new HashMap<>();
    }

    /**
     * Does nothing without host input or once the view is gone, since the placeholder is attached
     * to getView(). The hint quotes the current input and is blank when the input is empty.
     */
    public void updateEmptyView(boolean isNoResult) {
        if (!host.isInputAvailable() || getView() == null) {
            return;
        }
        getEmptyView().setVisibility(isNoResult ? View.VISIBLE : View.GONE);
        getEmptyView().setHint(TextUtils.isEmpty(getInputText()) ? "" : ApplicationUtil.getResStringFormatted(R.string.no_search_result_hint, getInputText()));
        getEmptyView().setOnTouchListener((view, event) -> onTouchHideKeyboard(view, event));
    }

    public boolean isInputAvailable() {
        return host.isInputAvailable();
    }

    public void onViewReady(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view so a later view gets its own placeholder rather than one attached
        // to the destroyed layout.
        emptyView = null;
    }

    public void onFilterApplied(@NonNull SearchFilter appliedFilter) {
    }

    public void onFilterRemoved(@NonNull SearchFilter removedFilter) {
    }

    public void applyFilter(SearchFilter newFilter) {
        host.applySearchFilter(newFilter);
    }

    public boolean handleBack(boolean isResultShowing) {
        return false;
    }

    /**
     * Returns this so the factory can chain it right after the constructor; the value feeds
     * getCurrentFilter.
     */
    public GlobalSearchBaseFragment withType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity serves as the host when it implements the interface.
        if (getContext() instanceof GlobalSearchHost) {
            host = (GlobalSearchHost) getContext();
            return;
        }
        // Fallback host when not attached to a search activity
        host = new GlobalSearchHost() {
            @Override
            public void applySearchFilter(SearchFilter newFilter) {
                SearchFilterHelper.applyHostFilter(this, newFilter);
            }

            @Override
            public SavedFilterManager getSavedFilters() {
                // Builds a new manager for the current user on each call, so no saved-filter state
                // is kept between calls.
                return new SavedFilterManager(CurrentUser.getUserId());
            }

            @Override
            public SearchFilter getSearchFilter() {
                return new SearchFilter();
            }

            @Override
            public int getSearchType() {
                // With type -1 and isInputAvailable false, getInputText returns "" and
                // updateEmptyView returns early.
                return -1;
            }

            @Override
            public boolean isInputAvailable() {
                return false;
            }

            @Override
            public GlobSearchInputLayout getInputLayout() {
                return null;
            }
        };
    }
}
