/*
 * Serves a fixed list of BaseSelectFragment pages to a pager. The page count comes from the
 * fragment list, and titles are matched to pages by index.
 */
package com.manager.explorer.pop.app.filetransfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import controlfile.BaseSelectFragment;

import java.util.List;

/**
 * The pages of a file picker: one BaseSelectFragment per tab, titled in the same order.
 */
public class FileTransferPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseSelectFragment> fragments;
    private final List<String> titles;

    public FileTransferPagerAdapter(FragmentManager fm, List<BaseSelectFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title list may be shorter than the fragment list; a page past its end gets a null
        // title.
        return position < titles.size() ? titles.get(position) : null;
    }
}
