package com.zenlenix.customAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; subclasses read the pages from fragmentList.
 */
public abstract class CustomPagerAdapter extends FragmentPagerAdapter {

    protected List<Fragment> fragmentList;

    public CustomPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentList = fragments;
    }
}
