/*
 * Picks contacts from a set of conversation folders, shown as a tab indicator over a ViewPager
 * with one FolderSearchFragment per folder. init loads the folders from the current user's
 * FolderManager, using every folder when tabs are shown and only "All" otherwise, and builds one
 * tab item per folder. setFilter must run before any page exists, because pages read the filter,
 * the selector and the multi-selection flag when they are created. Later refreshes and mode
 * changes are pushed to the pages still alive, which the pager adapter tracks by position.
 */
package com.im.search;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.recent.folder.FolderManager;
import com.im.chat.recent.folder.FolderMenu;
import com.im.chat.recent.ConversationHelper;
import com.im.main.CurrentUser;
import com.im.search.model.FilterParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFolderView extends LinearLayout {
    private FolderManager folder;
    private ViewPager viewPager;
    private SelectFolderPagerAdapter pagerAdapter;
    private DefaultIconIndicator indicator;

    private boolean multiSelection;
    private FilterParam filterParam;
    private ContactSelector selectCallback;

    private List<FolderMenu> folders = new ArrayList<>();
    private final List<DefaultIconIndicator.IconItem> tabItems = new ArrayList<>();

    public SelectFolderView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.white);
        View view = LayoutInflater.from(context).inflate(R.layout.select_folder_layout, this);
        indicator = view.findViewById(R.id.indicator_layout);
        folder = ConversationHelper.getFolderManager(CurrentUser.getUserId());
        indicator.setShowIcon(folder.isIconOnly());
        viewPager = view.findViewById(com.dorlalor.im.R.id.view_pager);
        // The pager adapter is created only inside a FragmentActivity; in any other context
        // pagerAdapter stays null, so setFilter attaches no adapter and the refresh and mode
        // methods need a FragmentActivity host.
        if (getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getContext();
            pagerAdapter = new SelectFolderPagerAdapter(activity.getSupportFragmentManager());
            indicator.setViewPager(viewPager);
        }
        if (folder.shouldShowTab()) {
            folders = folder.getAllFolders();
        } else {
            folders.add(folder.getFolder("All"));
        }
        // The tab bar is hidden when there is at most one folder.
        indicator.setVisibility(folders.size() <= 1 ? GONE : VISIBLE);
        for (int i = 0; i < folders.size(); i++) {
            FolderMenu f = folders.get(i);
            // Each tab's index equals its pager position, so tab i shows folders.get(i).
            tabItems.add(new DefaultIconIndicator.IconItem(i, f.getTitle(), f.getFolder().getIconDrawableRes()));
        }
    }

    /**
     * The filter and selector are stored before the adapter is attached, because getItem reads
     * both when it builds each page; tabs start at index 0.
     */
    public void setFilter(@NonNull FilterParam filterParam, @NonNull ContactSelector selectCallback) {
        this.filterParam = filterParam;
        this.selectCallback = selectCallback;
        indicator.setTabs(0, tabItems);
        viewPager.setAdapter(pagerAdapter);
    }

    public void dispatchRefresh() {
        pagerAdapter.refreshAll();
    }

    /**
     * The flag is kept for pages created later and also pushed to pages that already exist.
     */
    public void setMultiSelection(boolean multiSelection) {
        this.multiSelection = multiSelection;
        pagerAdapter.applyMultiSelection(multiSelection);
    }

    public SelectFolderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectFolderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public class SelectFolderPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps pager position to the live fragment. destroyItem removes entries, so refreshAll and
         * applyMultiSelection reach only pages that currently exist.
         */
        private final Map<Integer, FolderSearchFragment> fragments;

        public SelectFolderPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<>();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter records no page state for its host to restore.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Each new page gets the current selection mode, filter and selector before it is
            // registered and returned.
            FolderSearchFragment fragment = FolderSearchFragment.newInstance(folders.get(position));
            fragment.setSelectMode(multiSelection);
            fragment.applyFilter(filterParam, selectCallback);
            fragments.put(position, fragment);
            return fragment;
        }

        public void refreshAll() {
            for (FolderSearchFragment value : fragments.values()) {
                if (value != null) {
                    value.refreshSelection();
                }
            }
        }

        public void applyMultiSelection(boolean multiSelection) {
            for (FolderSearchFragment value : fragments.values()) {
                if (value != null) {
                    value.setSelectMode(multiSelection);
                }
            }
        }
    }
}
