/*
 * Maps a search tab type to its fragment. Types 1, 2, 4, 5 and 6 pass the type to the
 * GlobFileSearchFragment constructor, while types 0, 3 and 7 set it through withType. Any other
 * value gets a DefaultSearchFragment with no type set, so its base type stays 0.
 */
package com.im.search.glob;

import com.im.search.glob.filter.GlobFileSearchFragment;

public class GlobalSearchFragmentFactory {

    public static GlobalSearchBaseFragment createFragment(int type) {
        GlobalSearchBaseFragment fragment;
        switch (type) {
            case 0:
                fragment = new GlobalSearchChatsFragment().withType(type);
                break;
            case 1:
                fragment = new GlobFileSearchFragment(type);
                break;
            case 2:
                fragment = new GlobFileSearchFragment(type);
                break;
            case 3:
                fragment = new NoteSearchFragment().withType(type);
                break;
            case 4:
                fragment = new GlobFileSearchFragment(type);
                break;
            case 5:
                fragment = new GlobFileSearchFragment(type);
                break;
            case 6:
                fragment = new GlobFileSearchFragment(type);
                break;
            case 7:
                fragment = new FileSearchFragment().withType(type);
                break;
            default:
                fragment = new DefaultSearchFragment();
                break;
        }
        return fragment;
    }
}
