package com.im.chat.group.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves fragments from a list the caller owns. getItem only returns entries from that list and
 * never builds new ones.
 */
public class GroupFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private int baseId;

    public GroupFragmentPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);

    }


    // fragments are kept, so nothing is destroyed here
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }

    // given a position, returns a unique id, for the fragment in this position
    @Override
    public long getItemId(int position) {
        // For example, baseId 100 and position 2 give 102. FragmentPagerAdapter tags fragments
        // with this id, so a new baseId gives new tags.
        return baseId + position;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // if an item is already initialized in the viewPage, we return the same fragment instance
        // from the list fragments. this will prevent FragmentPagerAdapter from creating a new fragment instance.
        if (fragments.get(position).isAdded()) {
            return fragments.get(position);
        }

        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every page count as changed on notifyDataSetChanged, so each one
        // goes through instantiateItem again.
        return POSITION_NONE;
    }

    public void setBaseId(int baseId) {
        this.baseId = baseId;
    }
}
