/*
 * Supplies the pages and tab titles for a swipeable tab strip of plan lists, with one page per row
 * of a list of string rows. Each row gives its tab title at index 1 and the string passed to the
 * page fragment at index 5. When the service id is "8", the first two pages use the StarLine
 * fragment variants. Every other page is a BrowsePlansFragment. Positions above 7 yield a null
 * fragment and a null title, even when the list has more rows.
 */
package com.teltelin.quicpay.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.teltelin.quicpay.ui.fragments.BrowseChangePlansStarLineFragment;
import com.teltelin.quicpay.ui.fragments.BrowsePlansFragment;
import com.teltelin.quicpay.ui.fragments.BrowsePlansStarLineFragment;

import java.util.List;

public class PlansTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Compared with equals in getItem for positions 0 and 1, so it must be non-null before those
     * pages are built.
     */
    String service_id;
    /**
     * Each inner list must hold at least six entries, since index 5 is read for every page; its
     * size sets the page count.
     */
    List<List<String>> frgmentlist;
    TabLayout  tabLayout;
    public PlansTabAdapter(@NonNull FragmentManager fm, TabLayout tabLayout, List<List<String>> frgmentlist, String service_id) {
        super(fm);
        this.tabLayout = tabLayout;
        this.frgmentlist = frgmentlist;
        this.service_id = service_id;

    }

    // Overriding method getItem
    @Override
    public Fragment getItem(int pos) {
        // Returning the current tabs
        return pos == 0 ? service_id.equals("8")?new BrowsePlansStarLineFragment(frgmentlist.get(pos).get(5)):new BrowsePlansFragment(frgmentlist.get(pos).get(5)): pos == 1 ? service_id.equals("8")?new BrowseChangePlansStarLineFragment(frgmentlist.get(pos).get(5)):new BrowsePlansFragment(frgmentlist.get(pos).get(5))
                :pos == 2 ?new BrowsePlansFragment(frgmentlist.get(pos).get(5)):pos == 3 ? new BrowsePlansFragment(frgmentlist.get(pos).get(5))
                :pos == 4 ? new BrowsePlansFragment(frgmentlist.get(pos).get(5)):pos == 5 ? new BrowsePlansFragment(frgmentlist.get(pos).get(5))
                         :pos == 6 ?new BrowsePlansFragment(frgmentlist.get(pos).get(5)):pos == 7 ?new BrowsePlansFragment(frgmentlist.get(pos).get(5)): null;
    }

    // Overriding method getCount
    @Override
    public int getCount() {
        // Returning the count of the tabs

        return frgmentlist.size();
    }

    /**
     * Every branch for positions 0 to 7 reads index 1 of that position's row, so the title is
     * simply that entry, and any other position gives null.
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        // Generating titles for the tabs
        return position == 0
                ? frgmentlist.get(position).get(1)
                :position == 1
                ? frgmentlist.get(position).get(1)
                :position == 2
                ? frgmentlist.get(position).get(1)
                :position == 3
                ? frgmentlist.get(position).get(1)
                :position == 4
                ? frgmentlist.get(position).get(1)
                :position == 5
                ? frgmentlist.get(position).get(1)
                :position == 6
                ? frgmentlist.get(position).get(1):position == 7
                ? frgmentlist.get(position).get(1)
                : null;
    }

}
