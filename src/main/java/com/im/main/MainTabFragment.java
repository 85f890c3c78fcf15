package com.im.main;

/**
 * A page of the home screen's pager under the name some tabs extend; the tab behaviour is
 * BaseMainFragment's.
 */
public abstract class MainTabFragment extends BaseMainFragment {
}
